package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toOld
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigUITheme

/** Hover and press indication settings for a control. */
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.ControlIndication. This will be removed in a later release.", ReplaceWith("ControlIndication", "org.melmevik.design.ui.components.ControlIndication"))
@ExperimentalOneConfigUiApi
@Immutable
class ControlIndication(
    /** Explicit hover alpha, or null to use the theme default. */
    val hoverAlpha: Float? = null,
    /** Explicit pressed alpha, or null to use the theme default. */
    val pressedAlpha: Float? = null,
    /** Tone of the overlay colour. */
    val tone: OverlayTone = OverlayTone.Auto,
    /** Layer the overlay is drawn on. */
    val layer: OverlayLayer = OverlayLayer.Over,
    /** Whether hover draws a border. */
    val hoverBorder: Boolean = false,
    /** Width of the hover border when [hoverBorder] is true. */
    val borderWidth: Dp = 1.dp,
) {
    /**
     * Each call builds a kit instance with toKit and resolves against the kit form of the theme,
     * so the result follows the kit rules, not logic in this class.
     */
    fun hoverAlpha(theme: OneConfigUITheme): Float = toKit().hoverAlpha(theme.toKit())

    /**
     * Same delegation as the hover getter. The [pressedAlpha] field may be null, but this result
     * is a non-null Float.
     */
    fun pressedAlpha(theme: OneConfigUITheme): Float = toKit().pressedAlpha(theme.toKit())

    /**
     * Also computed by the kit type, so the colour can differ for each theme passed in.
     */
    fun toneColor(theme: OneConfigUITheme): Color = toKit().toneColor(theme.toKit())

    /** Returns a copy with the given fields replaced, built through the kit type. */
    fun copy(
        hoverAlpha: Float? = this.hoverAlpha,
        pressedAlpha: Float? = this.pressedAlpha,
        tone: OverlayTone = this.tone,
        layer: OverlayLayer = this.layer,
        hoverBorder: Boolean = this.hoverBorder,
        borderWidth: Dp = this.borderWidth,
    ): ControlIndication =
        toKit().copy(hoverAlpha = hoverAlpha, pressedAlpha = pressedAlpha, tone = tone.toKit(), layer = layer.toKit(), hoverBorder = hoverBorder, borderWidth = borderWidth).toOld()
}
