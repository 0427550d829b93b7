package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme

/** Theme-derived styling for chips. */
@ExperimentalOneConfigUiApi
object ChipDefaults {
    /** The default chip size. */
    val size: ControlSize = ControlSize.Regular
    /** Alpha of the accent fill on hover. */
    const val HOVER_ACCENT_ALPHA = 0.5f
    /**
     * A composable getter because it reads the current theme; chips reuse the field shape rather
     * than a chip-specific one.
     */
    val shape: Shape @Composable get() = OneConfigTheme.current.shapes.field
    /** The default chip indication, the framed treatment. */
    val indication: ControlIndication = ControlDefaults.framed

    /** The spacing between a chip's contents, scaled by [size]. */
    fun contentSpacing(size: ControlSize): Dp = when (size) {
        ControlSize.Compact -> 6.dp
        // Regular and Large share one value, so a chip does not grow between these two sizes.
        ControlSize.Regular, ControlSize.Large -> 10.dp
        ControlSize.ExtraLarge -> 12.dp
    }

    /** The horizontal label padding, scaled by [size]. */
    fun horizontalPadding(size: ControlSize): Dp = when (size) {
        ControlSize.Compact -> 10.dp
        ControlSize.Regular, ControlSize.Large -> 12.dp
        // Only ExtraLarge defers to the shared control metrics; the smaller sizes keep
        // chip-specific values.
        ControlSize.ExtraLarge -> ControlDefaults.metrics(size).horizontalPadding
    }

    /** The label font size, scaled by [size]. */
    fun fontSize(size: ControlSize): TextUnit = when (size) {
        ControlSize.Compact -> 13.sp
        ControlSize.Regular, ControlSize.Large -> 14.sp
        ControlSize.ExtraLarge -> ControlDefaults.metrics(size).fontSize
    }

    /** The icon size, scaled by [size]. */
    fun iconSize(size: ControlSize): Dp = when (size) {
        ControlSize.Compact -> 14.dp
        ControlSize.Regular, ControlSize.Large -> 16.dp
        ControlSize.ExtraLarge -> ControlDefaults.metrics(size).iconSize
    }

    /** The theme's chip background fill. */
    val fill: Color @Composable get() = OneConfigTheme.current.chipBackground

    /** Content color: theme accent text when [selected], otherwise the theme's text color. */
    @Composable
    fun contentColor(selected: Boolean): Color {
        // Selection changes only the content color here; the fill stays the same.
        return if (selected) OneConfigTheme.current.accentTextColor else OneConfigTheme.current.textColor
    }
}
