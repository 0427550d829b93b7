package org.melmevik.oneconfig.api.hud.v1

/**
 * The weight (thickness) of a [Hud]'s text, for fonts that have it. [HudFonts.weightOf] maps each to a CSS weight.
 */
enum class Weight {
    Thin,
    Regular,
    Medium,
    Bold,
    Black,
}
