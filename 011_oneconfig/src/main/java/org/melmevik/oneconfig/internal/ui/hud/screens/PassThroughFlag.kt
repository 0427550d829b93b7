package org.melmevik.oneconfig.internal.ui.hud.screens

// Passes its Boolean parameter through unchanged.
internal suspend fun passThroughFlag(value: Boolean): Boolean = value
