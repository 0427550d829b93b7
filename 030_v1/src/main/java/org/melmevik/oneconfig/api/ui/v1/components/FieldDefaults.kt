package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import kotlin.Deprecated
import kotlin.ReplaceWith
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit

/**
 * The shared styling tokens for text fields. Every value forwards to the design-ui [FieldDefaults].
 *
 * @property fill the field fill at rest.
 * @property searchFill the fill a search field uses.
 * @property border the border at rest.
 * @property hoverBorder the border while hovered.
 * @property focusBorder the border while focused.
 * @property errorBorder the border while invalid.
 * @property shape the field shape.
 * @property contentSpacing the spacing between the field's contents.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.FieldDefaults. " +
        "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "FieldDefaults",
        "org.melmevik.design.ui.components.FieldDefaults",
    ),
)
@ExperimentalOneConfigUiApi
object FieldDefaults {
    val fill: Color @Composable get() = org.melmevik.design.ui.components.FieldDefaults.fill
    val searchFill: Color @Composable get() = org.melmevik.design.ui.components.FieldDefaults.searchFill
    val border: Color @Composable get() = org.melmevik.design.ui.components.FieldDefaults.border
    val hoverBorder: Color @Composable get() = org.melmevik.design.ui.components.FieldDefaults.hoverBorder
    val focusBorder: Color @Composable get() = org.melmevik.design.ui.components.FieldDefaults.focusBorder
    val errorBorder: Color @Composable get() = org.melmevik.design.ui.components.FieldDefaults.errorBorder
    val shape: Shape @Composable get() = org.melmevik.design.ui.components.FieldDefaults.shape

    /**
     * The old FieldState is converted with toKit before delegating, so every FieldState entry
     * needs a design-ui counterpart.
     */
    @Composable
    fun borderColor(state: FieldState): Color = org.melmevik.design.ui.components.FieldDefaults.borderColor(state.toKit())
    val contentSpacing: Dp get() = org.melmevik.design.ui.components.FieldDefaults.contentSpacing
    fun horizontalPadding(size: ControlSize): Dp = org.melmevik.design.ui.components.FieldDefaults.horizontalPadding(size.toKit())
}
