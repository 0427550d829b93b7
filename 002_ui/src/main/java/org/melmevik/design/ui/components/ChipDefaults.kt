package org.melmevik.design.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.theme.PolyTheme

/**
 * Default values for chips.
 */
@ExperimentalDesignUiApi
object ChipDefaults {

    val shape: Shape
        @Composable get() = PolyTheme.current.shapes.field

    /** Default chip size. */
    val size = ControlSize.Regular

    /** Accent tint alpha for a hovered chip. */
    @JvmField
    val HOVER_ACCENT_ALPHA = 0.5f

    /** Framed indication for chips. */
    val indication = ControlDefaults.Framed

    /** Spacing between a chip's content items. */
    fun contentSpacing(size: ControlSize): Dp = when (size) {
        // These whens have no else, so adding a ControlSize value needs a branch in each.
        ControlSize.Compact -> 6.dp
        ControlSize.Regular, ControlSize.Large -> 10.dp
        ControlSize.ExtraLarge -> 12.dp
    }

    /** Horizontal content inset. */
    fun horizontalPadding(size: ControlSize): Dp = when (size) {
        ControlSize.Compact -> 10.dp
        ControlSize.Regular, ControlSize.Large -> 12.dp
        // ExtraLarge takes the shared control metrics, so changing those also resizes ExtraLarge
        // chips.
        ControlSize.ExtraLarge -> ControlDefaults.metrics(size).horizontalPadding
    }

    /** Chip label size. */
    fun fontSize(size: ControlSize): TextUnit = when (size) {
        ControlSize.Compact -> 13.sp
        // Regular and Large chips share one label size; Large does not grow the text.
        ControlSize.Regular, ControlSize.Large -> 14.sp
        ControlSize.ExtraLarge -> ControlDefaults.metrics(size).fontSize
    }

    /** Size of a chip's icon. */
    fun iconSize(size: ControlSize): Dp = when (size) {
        ControlSize.Compact -> 14.dp
        ControlSize.Regular, ControlSize.Large -> 16.dp
        ControlSize.ExtraLarge -> ControlDefaults.metrics(size).iconSize
    }

    /** Resting chip fill. */
    val fill: Color
        @Composable get() = PolyTheme.current.chipBackground

    /** The content colour for the given selected state. */
    @Composable
    fun contentColor(selected: Boolean): Color =
        if (selected) PolyTheme.current.accentTextColor else PolyTheme.current.textColor
}
