/*
 * Holds the seventeen text styles a theme uses and builds them in one of three ways: from explicit
 * styles, as a copy of another instance's styles, or from a single font family. The font-family
 * constructor passes each style through the companion's style builder, which reads size, line
 * height and default weight from a type-scale role. Every style except mono takes that family;
 * mono always uses the monospaced family. titleLarge reads the DISPLAY_SM role, not a title role.
 */
package org.melmevik.design.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import org.melmevik.design.tokens.TypeRole
import org.melmevik.design.tokens.TypeScale
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.internal.themes.MonoFamily

/**
 * The text styles of a theme. The styles built from a family follow the type scale of the design
 * tokens; the `…Medium` styles are their base style at medium weight, [labelRegular] is [label]
 * at regular weight, and [mono] is body text in the monospaced family.
 */
@ExperimentalDesignUiApi
public open class PolyTypography(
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
    /** The same styles as [other]. */
    public constructor(other: PolyTypography) : this(
        other.title, other.heading, other.body, other.label, other.small, other.caption, other.eyebrow, other.mono,
        other.titleSmall, other.titleLarge, other.display, other.bodyMedium, other.smallMedium, other.headingMedium,
        other.captionMedium, other.titleMedium, other.labelRegular,
    )

    /** The type scale set in [fontFamily]. */
    public constructor(fontFamily: FontFamily) : this(
        title = style(fontFamily, TypeScale.TITLE),
        heading = style(fontFamily, TypeScale.HEADING),
        body = style(fontFamily, TypeScale.BODY),
        label = style(fontFamily, TypeScale.CONTROL),
        small = style(fontFamily, TypeScale.SMALL),
        caption = style(fontFamily, TypeScale.CAPTION),
        eyebrow = style(fontFamily, TypeScale.CAPTION, SEMIBOLD),
        mono = style(MonoFamily, TypeScale.BODY),
        titleSmall = style(fontFamily, TypeScale.TITLE_SM),
        titleLarge = style(fontFamily, TypeScale.DISPLAY_SM),
        display = style(fontFamily, TypeScale.DISPLAY),
        bodyMedium = style(fontFamily, TypeScale.BODY, MEDIUM),
        smallMedium = style(fontFamily, TypeScale.SMALL, MEDIUM),
        headingMedium = style(fontFamily, TypeScale.HEADING, MEDIUM),
        captionMedium = style(fontFamily, TypeScale.CAPTION, MEDIUM),
        titleMedium = style(fontFamily, TypeScale.TITLE, MEDIUM),
        labelRegular = style(fontFamily, TypeScale.CONTROL, REGULAR),
    )

    /**
     * The companion is private, so these weights and the style builder serve only this class, in
     * particular the font-family constructor.
     */
    private companion object {
        // These are standard font weight numbers on the 1 to 1000 scale that FontWeight takes.
        // They override a role's own weight for the Medium, Regular and eyebrow variants.
        const val REGULAR = 400
        const val MEDIUM = 500
        const val SEMIBOLD = 600

        // The role's sizes become sp units, and the weight falls back to the role's own weight
        // unless a constant is passed. For example, a role of size 14 and line height 20 gives
        // 14.sp over 20.sp, and with MEDIUM passed it gives FontWeight(500).
        fun style(family: FontFamily, role: TypeRole, weight: Int = role.fontWeight): TextStyle = TextStyle(
            fontFamily = family,
            fontSize = role.fontSize.sp,
            lineHeight = role.lineHeight.sp,
            fontWeight = FontWeight(weight),
        )
    }
}
