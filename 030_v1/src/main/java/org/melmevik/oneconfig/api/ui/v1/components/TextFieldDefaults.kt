package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme

/**
 * Shared visual constants for text-entry fields.
 */
@ExperimentalOneConfigUiApi
object TextFieldDefaults {
    /** Default control size. */
    val size: ControlSize = ControlSize.Regular

    /** The shared resting fill — the theme `modCardBackground`. */
    @get:Composable
    val fill: Color
        get() = OneConfigTheme.current.modCardBackground

    /** The shared resting outline. */
    @get:Composable
    val border: Color
        get() = FieldDefaults.border

    /** The hover outline. */
    @get:Composable
    val hoverBorder: Color
        get() = FieldDefaults.hoverBorder

    /** The focused outline. */
    @get:Composable
    val focusBorder: Color
        get() = FieldDefaults.focusBorder

    /** The error outline. */
    @get:Composable
    val errorBorder: Color
        get() = FieldDefaults.errorBorder

    /** Field text size at [size]. */
    fun fontSize(size: ControlSize): TextUnit = ControlDefaults.metrics(size).fontSize

    /** Trailing/indicator icon size at [size]. */
    fun iconSize(size: ControlSize): Dp = ControlDefaults.metrics(size).iconSize

    /** The horizontal text inset. */
    val horizontalPadding: Dp = FieldDefaults.horizontalPadding(ControlSize.Regular)

    /** The default trailing-content gap. */
    val contentSpacing: Dp = FieldDefaults.contentSpacing

    /** The field shape. */
    @get:Composable
    val shape: Shape
        get() = FieldDefaults.shape
}
