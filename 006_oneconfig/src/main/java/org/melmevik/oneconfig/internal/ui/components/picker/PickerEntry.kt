package org.melmevik.oneconfig.internal.ui.components.picker

/** One entry of a [TilePicker]: its id (what a selection holds) and the name shown for it. */
interface PickerEntry {
    val id: String
    val displayName: String
}
