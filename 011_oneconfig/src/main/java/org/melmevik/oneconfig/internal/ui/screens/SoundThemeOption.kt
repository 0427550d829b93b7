package org.melmevik.oneconfig.internal.ui.screens

/** One card of the sound theme picker: [value] is the number ThemeConfig.soundTheme stores. */
data class SoundThemeOption(val value: Int, val key: String, val title: String, val caption: String)
