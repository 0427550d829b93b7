package org.melmevik.oneconfig.internal.ui.hud.screens

// Returns the negation of its Boolean parameter.
internal suspend fun negatedFlag(value: Boolean): Boolean = !value
