package org.melmevik.design.ui.theme

import androidx.compose.ui.graphics.Color

/** A theme built from a source palette, its contrast and its accent. */
private class AdaptedTheme(
    /** The palette this was built from. */
    val source: PolyThemeData,
    /** The contrast it was built under. */
    val contrast: UiContrast,
    /** The accent it was built under. */
    val accent: Color,
    /** The style it was built under. */
    val style: ThemeStyle,
    /** Whether it was light. */
    val light: Boolean,
    /** The focus ring colour it was built under. */
    val ring: Color,
    /** The theme itself. */
    val theme: UiTheme,
) {
    /** Whether this was built from those inputs. */
    fun matches(source: PolyThemeData, contrast: UiContrast, accent: Color): Boolean =
        this.source === source && this.contrast == contrast && this.accent == accent &&
            style == source.style && light == source.isLight && ring == source.focusRingColor
}
