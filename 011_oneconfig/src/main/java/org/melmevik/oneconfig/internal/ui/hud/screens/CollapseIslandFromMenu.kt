package org.melmevik.oneconfig.internal.ui.hud.screens

/** Reference to collapseIsland. */
internal val collapseIslandFromMenu: () -> Unit = ::collapseIsland
