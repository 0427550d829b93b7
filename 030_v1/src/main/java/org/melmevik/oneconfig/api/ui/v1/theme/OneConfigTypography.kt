/*
 * Holds a theme's text styles as seventeen TextStyle properties, set directly or built from a font
 * family. The family constructor builds a PolyTypography for that family and hands it to the
 * private constructor, which copies each of its styles into the matching property. The class is
 * open, so callers may subclass it.
 */
package org.melmevik.oneconfig.api.ui.v1.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import org.melmevik.design.ui.theme.PolyTypography
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * The text styles of a [OneConfigUITheme]; the styles built from a family are those of
 * [PolyTypography] for the same family.
 */
@ExperimentalOneConfigUiApi
@Deprecated("Moved to design-ui as org.melmevik.design.ui.theme.PolyTypography. This will be removed in a later release.", ReplaceWith("PolyTypography", "org.melmevik.design.ui.theme.PolyTypography"))
public open class OneConfigTypography(
    public val title: TextStyle,
    public val heading: TextStyle,
    public val body: TextStyle,
    public val label: TextStyle,
    public val small: TextStyle,
    public val caption: TextStyle,
    public val eyebrow: TextStyle,
    public val mono: TextStyle,
    public val titleSmall: TextStyle,
    public val titleLarge: TextStyle,
    public val display: TextStyle,
    public val bodyMedium: TextStyle,
    public val smallMedium: TextStyle,
    public val headingMedium: TextStyle,
    public val captionMedium: TextStyle,
    public val titleMedium: TextStyle,
    public val labelRegular: TextStyle,
) {
    /**
     * The styles are passed by position, so they must follow the primary constructor's parameter
     * order exactly. Every parameter is a TextStyle, so if two were swapped, the code would still
     * compile but would give the wrong style to a property.
     */
    private constructor(kit: PolyTypography) : this(
        kit.title, kit.heading, kit.body, kit.label, kit.small, kit.caption, kit.eyebrow, kit.mono,
        kit.titleSmall, kit.titleLarge, kit.display, kit.bodyMedium, kit.smallMedium, kit.headingMedium,
        kit.captionMedium, kit.titleMedium, kit.labelRegular,
    )

    /** The type scale set in [fontFamily]. */
    public constructor(fontFamily: FontFamily) : this(PolyTypography(fontFamily))
}
