package org.melmevik.design.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.internal.themes.resolvedStatus
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.design.ui.theme.concentric

/**
 * Default styling for [Menu] and its popup builders.
 */
@ExperimentalDesignUiApi
object MenuDefaults {
    /** The default row size. */
    val size = MenuItemSize.Compact
    /** Default menu popup min width. */
    val minWidth = 170.dp
    /** Default menu popup max width. */
    val maxWidth = 280.dp
    /** Default padding between the popup edge and the first/last item. */
    val contentPadding = 4.dp
    /** Default fixed gap between adjacent menu items. */
    val itemSpacing = 2.dp
    /** Default menu popup shape, taken from the active theme. */
    val shape: Shape
        /**
         * Read from the current theme on each access, so it follows theme changes.
         */
        @Composable get() = PolyTheme.current.popupShape
    /** Shape for item pills, concentric with the popup shape inset by [contentPadding]. */
    val itemShape: Shape
        /**
         * Inset by the popup padding so item corners stay concentric with the popup's corners.
         */
        @Composable get() = PolyTheme.current.popupShape.concentric(contentPadding)
    /** Maximum tooltip width. */
    val tooltipMaxWidth = 320.dp
    /** Default delay (ms) before a hovered row opens its submenu. */
    const val SUBMENU_DELAY_MILLIS = 200L
    /** Idle gap (ms) after which type-ahead resets to single-key matching. */
    const val TYPE_AHEAD_RESET_MILLIS = 700L
    /** Low-alpha hover tint. */
    const val HOVER_ALPHA = 0.10f
    /** Gap between a submenu and the row that opened it. */
    val submenuGap = 2.dp
    /** Gap between a menu and the widget it anchors to. */
    val anchorGap = 6.dp

    /** Foreground color for an item of the given style; danger styles use the theme's danger text, falling back to its error color. */
    @Composable
    @ReadOnlyComposable
    fun contentColor(style: ControlStyle): Color {
        val theme = PolyTheme.current
        return when (style) {
            // Both danger styles share one foreground color.
            ControlStyle.Danger, ControlStyle.DangerFilled -> {
                val status = theme.resolvedStatus
                // Falls back to the theme's error color when no resolved status or danger text
                // exists.
                status?.danger?.text ?: theme.error
            }
            else -> theme.textColor
        }
    }
}
