package org.melmevik.oneconfig.internal.ui.hud.screens.sections

/** The sections a shared option can live in, each under one [SharedTab]. */
enum class SharedSection(
    val title: String,
    val tab: SharedTab,
) {
    /**
     * Each section belongs to exactly one tab; title is its shown heading.
     */
    Padding("Padding", SharedTab.Layout),
    Text("Text", SharedTab.Style),
    Background("Background", SharedTab.Style),
    Visibility("Visibility", SharedTab.Settings),
}
