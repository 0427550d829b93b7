package org.melmevik.oneconfig.internal.ui.hud.screens

/** Any value above zero passes. */
private suspend fun hudDesignStudioPositive(value: Int): Boolean = value > 0
