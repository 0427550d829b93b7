/*
 * Three merge choices, each carrying the display title shown for it.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

internal enum class MergeMode(val title: String) {
    Off("Off"),
    Normal("Normal"),
    Diagonal("Diagonal")
}
