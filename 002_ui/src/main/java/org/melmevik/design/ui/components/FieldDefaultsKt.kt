package org.melmevik.design.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.Motion

/**
 * Draw the glass frame for a field / read-only display: a tinted-glass surface with a state-driven
 * hairline border, the border colour animated between states.
 *
 * @param hoverPull Opt a field into the whole-control "hover pull" interaction. Off by default.
 *   Disabled fields never pull.
 * @param enabled Whether the field is enabled. A disabled field renders at rest, though an
 *   [FieldState.Invalid] input keeps its error border, since the error belongs to the value, not
 *   the interaction flags.
 * @param glass Whether the fill/border surface is drawn at all.
 */
@ExperimentalDesignUiApi
@Composable
fun Modifier.fieldFrame(
    state: FieldState,
    fill: Color = FieldDefaults.fill,
    shape: Shape? = FieldDefaults.shape,
    glass: Boolean = true,
    hoverPull: Boolean = false,
    enabled: Boolean = true,
): Modifier {
    // A disabled field shows its value but won't light up like a live control — unless invalid,
    // since the error border belongs to the value.
    val effective = if (!enabled && state != FieldState.Invalid) FieldState.Rest else state
    // Animating from the effective state, not the raw one, means disabling a focused field fades
    // its border back to rest instead of snapping.
    val border by Motion.animateColorAsState(FieldDefaults.borderColor(effective), Motion.colorSpec(), "fieldBorder")
    // Settle fill changes rather than snapping them; the caller passes a literal colour every frame,
    // so animate in the modifier.
    val shownFill by Motion.animateColorAsState(fill, Motion.colorSpec(), "fieldFill")
    // The colours are passed as lambdas, so the current animated value is read whenever glassFrame
    // invokes them. Gating hoverPull on enabled enforces "disabled fields never pull", even if a
    // caller asks for it.
    return glassFrame(shape ?: FieldDefaults.shape, { shownFill }, { border }, hover = hoverPull && enabled, glass = glass)
}
