package org.melmevik.design.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.theme.PolyTheme

/**
 * Token-resolving defaults for the text fields. Values are read from the ambient [PolyTheme],
 * mostly through [FieldDefaults].
 */
@ExperimentalDesignUiApi
object TextFieldDefaults {
    /** The default field size. */
    val size: ControlSize = ControlSize.Regular

    /** Horizontal field padding for a regular-sized field. */
    val horizontalPadding: Dp = FieldDefaults.horizontalPadding(ControlSize.Regular)

    /** Gap between a field's content elements. */
    val contentSpacing: Dp = FieldDefaults.contentSpacing

    /** Field fill — the theme's mod card background. */
    val fill: Color
        @Composable @JvmName("getFill") get() = PolyTheme.current.modCardBackground

    /** Field border. */
    val border: Color
        /**
         * This delegates to FieldDefaults, so text fields share border colours with the other
         * field types.
         */
        @Composable @JvmName("getBorder") get() = FieldDefaults.border

    /** Field border while hovered. */
    val hoverBorder: Color
        @Composable @JvmName("getHoverBorder") get() = FieldDefaults.hoverBorder

    /** Field border while focused. */
    val focusBorder: Color
        @Composable @JvmName("getFocusBorder") get() = FieldDefaults.focusBorder

    /** Field border when the field is in an error state. */
    val errorBorder: Color
        @Composable @JvmName("getErrorBorder") get() = FieldDefaults.errorBorder

    /** Shape of the field. */
    val shape: Shape
        /**
         * The shape also comes from FieldDefaults, keeping text fields consistent with other
         * fields.
         */
        @Composable @JvmName("getShape") get() = FieldDefaults.shape

    /** The font size for [size]. */
    fun fontSize(size: ControlSize): TextUnit = ControlDefaults.metrics(size).fontSize

    /** The icon size for [size]. */
    fun iconSize(size: ControlSize): Dp = ControlDefaults.metrics(size).iconSize
}
