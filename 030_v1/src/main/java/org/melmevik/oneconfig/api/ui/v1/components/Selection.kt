/*
 * Deprecated v1 selection helpers that forward every call to the same-named design-ui functions.
 * Each wrapper keeps the old parameter types and converts styles, A11yRole, UiSound and
 * ControlIndication values with toKit. The rest (Boolean flags, labels, shapes, callbacks,
 * interaction sources) passes through unchanged. Nullable inputs are converted with ?. so a null
 * stays null on the kit side. Because the converted arguments have kit types, the unqualified
 * calls resolve to the imported design-ui overloads rather than back to these wrappers.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import org.melmevik.design.ui.components.cardSelection
import org.melmevik.design.ui.components.itemSelection
import org.melmevik.design.ui.components.selectableCard
import org.melmevik.design.ui.components.selectableRow
import org.melmevik.design.ui.components.selectableSwatch
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.a11y.A11yRole
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit

/**
 * Selectable row. Delegates to the kit wrapper
 * (`org.melmevik.design.ui.components.selectableRow`); without a [style] the row uses the
 * underlay indication and no hover border.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.selectableRow. This will be removed in a later release.",
    replaceWith = ReplaceWith("this.selectableRow(selected = selected, onClick = onClick, label = label, shape = shape, enabled = enabled, style = style, role = role, sound = sound, recipe = recipe, hoverBorder = hoverBorder, interactionSource = interactionSource)", "org.melmevik.design.ui.components.selectableRow"),
)
/**
 * Defaults are evaluated left to right, so recipe and hoverBorder can read style. Passing any
 * style switches to ControlDefaults.pressOnly with a hover border; for example, style =
 * SelectionDefaults.itemStyle yields pressOnly and hoverBorder = true. Explicit recipe or
 * hoverBorder arguments override that coupling, so a styled row can still use the underlay. role
 * defaults to Option.
 */
@ExperimentalOneConfigUiApi
fun Modifier.selectableRow(
    selected: Boolean,
    onClick: () -> Unit,
    label: String,
    shape: Shape? = null,
    enabled: Boolean = true,
    style: ItemSelectionStyle? = null,
    role: A11yRole = A11yRole.Option,
    sound: UiSound? = UiSound.Click,
    recipe: ControlIndication = if (style == null) ControlDefaults.underlay else ControlDefaults.pressOnly,
    hoverBorder: Boolean = style != null,
    interactionSource: MutableInteractionSource? = null,
): Modifier = selectableRow(selected, onClick, label, shape, enabled, style?.toKit(), role.toKit(), sound?.toKit(), recipe.toKit(), hoverBorder, interactionSource)

/**
 * Selectable card tile. Delegates to the kit wrapper
 * (`org.melmevik.design.ui.components.selectableCard`).
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.selectableCard. This will be removed in a later release.",
    replaceWith = ReplaceWith("this.selectableCard(selected = selected, onClick = onClick, label = label, shape = shape, enabled = enabled, style = style, role = role, sound = sound, recipe = recipe, interactionSource = interactionSource)", "org.melmevik.design.ui.components.selectableCard"),
)
/**
 * Unlike the row, recipe here is nullable, and a null is forwarded as null. The default style
 * comes from the SelectionDefaults.card getter, which converts the kit default to the old type on
 * each access, so by default the style goes from kit to old and back to kit.
 */
@ExperimentalOneConfigUiApi
fun Modifier.selectableCard(
    selected: Boolean,
    onClick: () -> Unit,
    label: String,
    shape: Shape? = null,
    enabled: Boolean = true,
    style: CardSelectionStyle = SelectionDefaults.card,
    role: A11yRole = A11yRole.Option,
    sound: UiSound? = UiSound.Click,
    recipe: ControlIndication? = ControlDefaults.underlay,
    interactionSource: MutableInteractionSource? = null,
): Modifier = selectableCard(selected, onClick, label, shape, enabled, style.toKit(), role.toKit(), sound?.toKit(), recipe?.toKit(), interactionSource)

/**
 * Selectable colour swatch, styled with [SelectionDefaults.swatch] by default.
 * Delegates to the kit wrapper (`org.melmevik.design.ui.components.selectableSwatch`).
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.selectableSwatch. This will be removed in a later release.",
    replaceWith = ReplaceWith("this.selectableSwatch(selected = selected, onClick = onClick, label = label, circle = circle, enabled = enabled, style = style, role = role, sound = sound)", "org.melmevik.design.ui.components.selectableSwatch"),
)
/**
 * Defaults to the RadioButton role instead of Option and exposes no shape, recipe or interaction
 * source; the circle flag and style are the only visual choices passed down.
 */
@ExperimentalOneConfigUiApi
fun Modifier.selectableSwatch(
    selected: Boolean,
    onClick: () -> Unit,
    label: String,
    circle: Boolean = true,
    enabled: Boolean = true,
    style: CardSelectionStyle = SelectionDefaults.swatch,
    role: A11yRole = A11yRole.RadioButton,
    sound: UiSound? = UiSound.Click,
): Modifier = selectableSwatch(selected, onClick, label, circle, enabled, style.toKit(), role.toKit(), sound?.toKit())

/** Card selection treatment. Delegates to the kit wrapper (`org.melmevik.design.ui.components.cardSelection`). */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.cardSelection. This will be removed in a later release.",
    replaceWith = ReplaceWith("this.cardSelection(selected = selected, shape = shape, style = style)", "org.melmevik.design.ui.components.cardSelection"),
)
/**
 * Takes no onClick, label or role, so it only forwards the selected state, the shape and the
 * converted style.
 */
@ExperimentalOneConfigUiApi
fun Modifier.cardSelection(
    selected: Boolean,
    shape: Shape? = null,
    style: CardSelectionStyle = SelectionDefaults.card,
): Modifier = cardSelection(selected, shape, style.toKit())

/**
 * Selection treatment for list item containers. Delegates to the kit wrapper
 * (`org.melmevik.design.ui.components.itemSelection`).
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.itemSelection. This will be removed in a later release.",
    replaceWith = ReplaceWith("this.itemSelection(selected = selected, style = style, shape = shape, hovered = hovered)", "org.melmevik.design.ui.components.itemSelection"),
)
/**
 * style has no default and must be supplied; hovered is whatever the caller passes (false when
 * omitted), and shape is forwarded without conversion.
 */
@ExperimentalOneConfigUiApi
fun Modifier.itemSelection(
    selected: Boolean,
    style: ItemSelectionStyle,
    shape: Shape? = null,
    hovered: Boolean = false,
): Modifier = itemSelection(selected, style.toKit(), shape, hovered)

/**
 * Selection bar showing [count] with a clear action and custom [actions].
 * Delegates to the kit wrapper (`org.melmevik.design.ui.components.SelectionBar`).
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.SelectionBar. This will be removed in a later release.",
    replaceWith = ReplaceWith("SelectionBar(count = count, onClear = onClear, modifier = modifier, actions = actions)", "org.melmevik.design.ui.components.SelectionBar"),
)
/**
 * All four arguments already match the kit signature, so nothing is converted before forwarding.
 */
@ExperimentalOneConfigUiApi
@Composable
fun SelectionBar(
    count: Int,
    onClear: () -> Unit,
    modifier: Modifier = Modifier,
    actions: @Composable RowScope.() -> Unit,
) {
    // The qualified name is required: its parameters have the same types as this function, so an
    // unqualified SelectionBar call would resolve to this wrapper itself and recurse.
    org.melmevik.design.ui.components.SelectionBar(
        count = count,
        onClear = onClear,
        modifier = modifier,
        actions = actions,
    )
}
