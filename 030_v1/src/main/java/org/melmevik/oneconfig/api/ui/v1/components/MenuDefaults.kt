/*
 * Exposes menu defaults by reading the sizes, shapes and colors from
 * org.melmevik.design.ui.components.MenuDefaults on each access, so callers see whatever that
 * object returns at that moment. The toOld and toKit converters carry values between this
 * package's MenuItemSize and ControlStyle types and the design-ui ones. The shape getters and
 * contentColor are composable, so they can only be read during composition.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toOld

/** @see org.melmevik.design.ui.components.MenuDefaults */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.MenuDefaults. This will be removed in a later release.",
    replaceWith = ReplaceWith("MenuDefaults", "org.melmevik.design.ui.components.MenuDefaults"),
)
@ExperimentalOneConfigUiApi
object MenuDefaults {
    /**
     * Converted with toOld so callers get this package's MenuItemSize rather than the design-ui
     * type.
     */
    val size: MenuItemSize
        get() = org.melmevik.design.ui.components.MenuDefaults.size.toOld()
    val minWidth: Dp get() = org.melmevik.design.ui.components.MenuDefaults.minWidth
    val maxWidth: Dp get() = org.melmevik.design.ui.components.MenuDefaults.maxWidth
    val contentPadding: Dp get() = org.melmevik.design.ui.components.MenuDefaults.contentPadding
    val itemSpacing: Dp get() = org.melmevik.design.ui.components.MenuDefaults.itemSpacing
    val tooltipMaxWidth: Dp get() = org.melmevik.design.ui.components.MenuDefaults.tooltipMaxWidth
    val submenuGap: Dp get() = org.melmevik.design.ui.components.MenuDefaults.submenuGap
    val anchorGap: Dp get() = org.melmevik.design.ui.components.MenuDefaults.anchorGap

    /**
     * Compile-time constants: callers inline these values, and they do not follow the design-ui
     * object.
     */
    const val HOVER_ALPHA: Float = 0.1f
    const val SUBMENU_DELAY_MILLIS: Long = 200L
    const val TYPE_AHEAD_RESET_MILLIS: Long = 700L

    val shape: Shape
        @Composable get() = org.melmevik.design.ui.components.MenuDefaults.shape

    val itemShape: Shape
        @Composable get() = org.melmevik.design.ui.components.MenuDefaults.itemShape

    @Composable
    fun contentColor(style: ControlStyle): Color = org.melmevik.design.ui.components.MenuDefaults.contentColor(style.toKit())
}
