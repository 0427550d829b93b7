/*
 * Three shadow settings, each paired with a display title string.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

enum class ShadowMode(val title: String) {
    Off("Off"),
    Normal("Normal"),
    Full("Full")
}
