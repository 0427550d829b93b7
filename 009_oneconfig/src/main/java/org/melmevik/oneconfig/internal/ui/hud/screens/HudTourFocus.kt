package org.melmevik.oneconfig.internal.ui.hud.screens

/** The part of the HUD Designer that the tour is currently focused on. */
enum class HudTourFocus { None, Library, Hud, AnchorMenu, Panel }
