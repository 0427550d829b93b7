package org.melmevik.oneconfig.internal.ui.hud.screens

/** A part of the HUD editor's settings panel, as the guided tour names the one it points at. */
enum class StudioCategory { Style, Settings, Layout }
