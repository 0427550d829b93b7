/*
 * Three merge settings, each paired with a display title string.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

enum class MergeMode(val title: String) {
    Off("Off"),
    Normal("Normal"),
    Diagonal("Diagonal")
}
