package org.melmevik.design.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.theme.PolyTheme

/**
 * Token-derived defaults for [PolyField] and its siblings. Anything with a sensible default lives
 * here so a single override is possible and call sites stay clean.
 */
@ExperimentalDesignUiApi
object FieldDefaults {

    /** Gap between field content and the caption / error text. */
    val contentSpacing: Dp = 10.dp

    /** Resting fill behind a field — the shared surface tone for every input kind. */
    val fill: Color @Composable get() = PolyTheme.current.componentBackground
    /** Fill for search surfaces. */
    val searchFill: Color @Composable get() = PolyTheme.current.chipBackground
    /** Resting border (the hairline outline). */
    val border: Color @Composable get() = PolyTheme.current.borderColor
    /** Lifted border on hover. */
    val hoverBorder: Color @Composable get() = PolyTheme.current.textColorSecondary
    /** Accent border while focused. */
    val focusBorder: Color @Composable get() = PolyTheme.accent
    /** Border / icon colour for an invalid field — the theme's error colour. */
    val errorBorder: Color @Composable get() = PolyTheme.current.error

    /** Corner shape — the field shape ([Shapes.field]). */
    val shape: Shape @Composable get() = PolyTheme.current.shapes.field

    /** Horizontal padding for a field's inner content at the given [size]. */
    fun horizontalPadding(size: ControlSize): Dp = when (size) {
        // Compact, Regular and Large share one inset, and only ExtraLarge widens. The when has no
        // else branch, so a new ControlSize value won't compile until it is given a padding here.
        ControlSize.Compact, ControlSize.Regular, ControlSize.Large -> 12.dp
        ControlSize.ExtraLarge -> 16.dp
    }

    /** The border colour for a [FieldState]. */
    @Composable
    fun borderColor(state: FieldState): Color = when (state) {
        // Each state maps to exactly one token, and there is no else branch, so a new FieldState
        // member must be mapped here before this compiles. Precedence between states is settled in
        // FieldState.of, not here.
        FieldState.Rest -> border
        FieldState.Hovered -> hoverBorder
        FieldState.Focused -> focusBorder
        FieldState.Invalid -> errorBorder
    }
}
