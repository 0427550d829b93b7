package org.melmevik.oneconfig.internal.ui.hud.screens.sections

/** One on/off pill with an icon and a label. */
class ModifierToggle(
    val icon: String,
    val label: String,
    val selected: Boolean,
    val onToggle: () -> Unit
)
