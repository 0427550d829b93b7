/*
 * Exposes design-ui's icon button defaults through the v1 types. Style and size arguments are
 * converted with toKit before each call, and results whose v1 type differs are converted back with
 * toOld. Shape, Dp and Color results pass through unconverted.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toOld

/**
 * @see org.melmevik.design.ui.components.IconButtonDefaults
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.IconButtonDefaults. " +
            "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        expression = "IconButtonDefaults",
        imports = ["org.melmevik.design.ui.components.IconButtonDefaults"],
    ),
)
@ExperimentalOneConfigUiApi
object IconButtonDefaults {
    /**
     * These are custom getters, so each read fetches and converts the design-ui default again, and
     * nothing is cached in this object.
     */
    val style: IconButtonStyle get() = org.melmevik.design.ui.components.IconButtonDefaults.style.toOld()
    val size: ControlSize get() = org.melmevik.design.ui.components.IconButtonDefaults.size.toOld()
    val tooltipPlacement: TooltipPlacement get() = org.melmevik.design.ui.components.IconButtonDefaults.tooltipPlacement.toOld()

    @Composable
    fun shape(style: IconButtonStyle): Shape = org.melmevik.design.ui.components.IconButtonDefaults.shape(style.toKit())

    fun iconSize(size: ControlSize): Dp = org.melmevik.design.ui.components.IconButtonDefaults.iconSize(size.toKit())

    /**
     * selected and danger pass through unchanged. Only the style is converted going in, and the
     * ControlIndication is converted coming out.
     */
    fun indication(style: IconButtonStyle, selected: Boolean = false, danger: Boolean = false): ControlIndication =
        org.melmevik.design.ui.components.IconButtonDefaults.indication(style.toKit(), selected, danger).toOld()

    @Composable
    fun contentColor(
        style: IconButtonStyle,
        hovered: Boolean,
        selected: Boolean = false,
        danger: Boolean = false,
        restTint: Color = Color.Unspecified,
        dangerColor: Color = Color.Unspecified,
    ): Color = org.melmevik.design.ui.components.IconButtonDefaults.contentColor(style.toKit(), hovered, selected, danger, restTint, dangerColor)

    /**
     * These are defined here rather than delegated. As const val they are inlined into calling
     * code at compile time, so a changed value reaches callers only after they recompile.
     */
    const val DANGER_HOVER_ALPHA: Float = 0.15f
    const val DANGER_BORDER_ALPHA: Float = 0.5f
}
