package org.melmevik.oneconfig.api.hud.v1

import org.melmevik.compose.render.PolyColor
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Immutable style for HUD rendering.
 *
 * All colors are [PolyColor]s.
 */
@ExperimentalOneConfigUiApi
data class HudStyle(
    /** The font of the text. */
    val font: Font = Font.Minecraft,

    /** The color of the text. */
    val textColor: PolyColor = PolyColor(0xFFFFFFFF.toInt()),

    /** Whether to show a drop shadow under the text. */
    val shadow: Boolean = false,

    /** The color of the drop shadow. Defaults to semi-transparent black. */
    val shadowColor: PolyColor = PolyColor(0x40000000),

    /** Whether to draw a background rectangle behind the text. */
    val background: Boolean = true,

    /** The color of the background. Defaults to semi-transparent black. */
    val backgroundColor: PolyColor = PolyColor(0x80000000.toInt()),

    /** Whether to draw a border around the background rectangle. */
    val border: Boolean = false,

    /** The color of the border. */
    val borderColor: PolyColor = PolyColor(0xFF000000.toInt()),

    /** The thickness of the border. */
    val borderSize: Float = 1f,

    /**
     * Corner radius (rounded corners).
     * 0f = sharp corners.
     */
    val radius: Float = 4f,

    /**
     * The general padding (inner spacing) of the background rect.
     * The direction-specific paddings are separate, nullable values.
     */
    val padding: Float = 4f,

    /** A scale multiplier. */
    val scale: Float = 1f,

    /** A multiplier applied to the text size. */
    val textScale: Float = 1f,

    /** The weight (thickness) of the text, if available. */
    val textWeight: Weight = Weight.Regular,

    val caseType: Int = 0,
    /** Whether the text should be bold. */
    val textBold: Boolean = false,
    val textItalic: Boolean = false,
    val textUnderline: Boolean = false,

    val shadowOffsetX: Float = 2f,
    val shadowOffsetY: Float = 2f,

    val paddingTop: Float? = null,
    val paddingBottom: Float? = null,
    val paddingLeft: Float? = null,
    val paddingRight: Float? = null,

    val useGuiScale: Boolean = true,
    val fontFamily: String = "",
) {
    /** Overload without [fontFamily]; uses an empty font family. */
    @Deprecated("Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
    constructor(
        font: Font = Font.Minecraft,
        textColor: PolyColor = PolyColor(0xFFFFFFFF.toInt()),
        shadow: Boolean = false,
        shadowColor: PolyColor = PolyColor(0x40000000),
        background: Boolean = true,
        backgroundColor: PolyColor = PolyColor(0x80000000.toInt()),
        border: Boolean = false,
        borderColor: PolyColor = PolyColor(0xFF000000.toInt()),
        borderSize: Float = 1f,
        radius: Float = 4f,
        padding: Float = 4f,
        scale: Float = 1f,
        textScale: Float = 1f,
        textWeight: Weight = Weight.Regular,
        caseType: Int = 0,
        textBold: Boolean = false,
        textItalic: Boolean = false,
        textUnderline: Boolean = false,
        shadowOffsetX: Float = 2f,
        shadowOffsetY: Float = 2f,
        paddingTop: Float? = null,
        paddingBottom: Float? = null,
        paddingLeft: Float? = null,
        paddingRight: Float? = null,
        useGuiScale: Boolean = true,
    ) : this(
        font, textColor, shadow, shadowColor, background, backgroundColor, border, borderColor,
        borderSize, radius, padding, scale, textScale, textWeight, caseType, textBold, textItalic,
        textUnderline, shadowOffsetX, shadowOffsetY, paddingTop, paddingBottom, paddingLeft, paddingRight,
        useGuiScale, "",
    )

    /** Copy overload without [fontFamily]; keeps this style's font family. */
    @Deprecated("Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
    fun copy(
        font: Font = this.font,
        textColor: PolyColor = this.textColor,
        shadow: Boolean = this.shadow,
        shadowColor: PolyColor = this.shadowColor,
        background: Boolean = this.background,
        backgroundColor: PolyColor = this.backgroundColor,
        border: Boolean = this.border,
        borderColor: PolyColor = this.borderColor,
        borderSize: Float = this.borderSize,
        radius: Float = this.radius,
        padding: Float = this.padding,
        scale: Float = this.scale,
        textScale: Float = this.textScale,
        textWeight: Weight = this.textWeight,
        caseType: Int = this.caseType,
        textBold: Boolean = this.textBold,
        textItalic: Boolean = this.textItalic,
        textUnderline: Boolean = this.textUnderline,
        shadowOffsetX: Float = this.shadowOffsetX,
        shadowOffsetY: Float = this.shadowOffsetY,
        paddingTop: Float? = this.paddingTop,
        paddingBottom: Float? = this.paddingBottom,
        paddingLeft: Float? = this.paddingLeft,
        paddingRight: Float? = this.paddingRight,
        useGuiScale: Boolean = this.useGuiScale,
    ): HudStyle = HudStyle(
        font, textColor, shadow, shadowColor, background, backgroundColor, border, borderColor,
        borderSize, radius, padding, scale, textScale, textWeight, caseType, textBold, textItalic,
        textUnderline, shadowOffsetX, shadowOffsetY, paddingTop, paddingBottom, paddingLeft, paddingRight,
        useGuiScale, fontFamily,
    )
}
