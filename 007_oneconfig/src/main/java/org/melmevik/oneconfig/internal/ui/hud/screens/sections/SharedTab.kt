package org.melmevik.oneconfig.internal.ui.hud.screens.sections

/** The tabs that group the shared sections. */
enum class SharedTab { Layout, Style, Settings }
