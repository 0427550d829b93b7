package org.melmevik.oneconfig.internal.ui.hud.screens

/** Reference to collapseIsland. */
internal val collapseIslandAction: () -> Unit = ::collapseIsland
