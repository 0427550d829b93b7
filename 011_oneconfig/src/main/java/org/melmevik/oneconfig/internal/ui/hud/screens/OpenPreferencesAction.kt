package org.melmevik.oneconfig.internal.ui.hud.screens

/** Reference to openPreferencesPage. */
internal val openPreferencesAction: () -> Unit = ::openPreferencesPage
