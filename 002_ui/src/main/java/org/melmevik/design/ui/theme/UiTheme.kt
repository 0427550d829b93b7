package org.melmevik.design.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Dp
import org.melmevik.design.tokens.Contrast
import org.melmevik.design.tokens.Scheme
import org.melmevik.design.tokens.Style
import org.melmevik.design.tokens.Theme
import org.melmevik.design.tokens.Themes
import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * The melmevik design-system runtime theme for Compose UI.
 *
 * `UiTheme` is derived from the design tokens ([Theme], built by [Themes]).
 *
 * Coverage:
 *  - text/background/border colors
 *  - accent colors
 *  - state colors
 *  - status palette
 *  - scrim + drop shadows ([UiShadows])
 *  - ring width, radius scale, font family
 */
@ExperimentalDesignUiApi
@Immutable
public class UiTheme(
    public val name: String,
    /** `true` for a light theme. */
    public val isLight: Boolean,
    public val style: ThemeStyle,
    public val contrast: UiContrast,
    public val translucent: Boolean,
    public val backgrounds: UiBackgrounds,
    public val text: UiTextColors,
    public val borders: UiBorders,
    public val accent: UiAccent,
    public val status: UiStatusPalette,
    public val states: UiStateColors,

    /** Dimming overlay colour. */
    public val scrim: Color,
    public val shadows: UiShadows,
    public val ringWidth: Dp,

    /** Scale factor for corner radii. */
    public val radiusScale: Float,

    /** The resolved typeface. */
    public val fontFamily: FontFamily,
) {

    @ExperimentalDesignUiApi
    public companion object {
        /**
         * Resolve the design-system theme for the requested scheme, style and
         * contrast. Convenience wrapper over [from] of [Themes.of].
         */
        @JvmStatic
        public fun of(
            scheme: Scheme,
            style: Style,
            contrast: Contrast,
        ): UiTheme = from(Themes.of(scheme, style, contrast))

        /** Maps a token [Theme] to its Compose-side [UiTheme]. */
        @JvmStatic
        public fun from(theme: Theme): UiTheme = tokenTheme(theme)
    }
}
