package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.AnnotatedString
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme

/**
 * A group of mutually-exclusive choices, all visible at once. Forwards to the design-ui
 * [org.melmevik.design.ui.components.RadioGroup].
 *
 * ```kt
 * var choice by remember { mutableStateOf(options.first()) }
 * RadioGroup(
 *     selected = choice,
 *     options = options,
 *     onSelect = { choice = it },
 * )
 * ```
 *
 * @param selected The currently selected option.
 * @param options The mutually-exclusive options, all shown.
 * @param onSelect Called with the picked option.
 * @param modifier Applied to the group container.
 * @param label Maps an option to its button text.
 * @param orientation How the buttons are laid out.
 * @param enabled Whether the group responds to input.
 * @param interactionSource A shared source for the group's interaction, or null for a private one.
 * @param styledLabel Maps an option to a styled label, or null for none.
 * @param fillWidth Whether the group fills the available width.
 * @param shape The group's shape.
 * @param icon An icon glyph per option, or null for none.
 * @param activation How the group responds while keyboard focus walks it.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.RadioGroup. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "RadioGroup(selected = selected, options = options, onSelect = onSelect, modifier = modifier, label = label, orientation = orientation, enabled = enabled, interactionSource = interactionSource, styledLabel = styledLabel, fillWidth = fillWidth, shape = shape, icon = icon, activation = activation)",
        "org.melmevik.design.ui.components.RadioGroup",
    ),
)
/**
 * Every argument except activation is passed through as is. Activation goes through toKit()
 * because this package's TabActivation is a different type from the one design-ui expects, and a
 * null value is handed to that conversion too. The shape default is read from
 * OneConfigTheme.current at each call, so it follows the OneConfig theme rather than any design-ui
 * default. Options are taken by value, so selected should be one of options for a button to show
 * as chosen.
 */
@ExperimentalOneConfigUiApi
@Composable
public fun <T> RadioGroup(
    selected: T,
    options: List<T>,
    onSelect: (T) -> Unit,
    modifier: Modifier = Modifier,
    label: ((T) -> String)? = { it.toString() },
    orientation: Orientation? = Orientation.Vertical,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
    styledLabel: ((T) -> AnnotatedString)? = null,
    fillWidth: Boolean = false,
    shape: Shape? = OneConfigTheme.current.shapes.field,
    icon: ((T) -> String?)? = null,
    activation: TabActivation = TabActivation.Automatic,
) =
    org.melmevik.design.ui.components.RadioGroup(
        selected = selected,
        options = options,
        onSelect = onSelect,
        modifier = modifier,
        label = label,
        orientation = orientation,
        enabled = enabled,
        interactionSource = interactionSource,
        styledLabel = styledLabel,
        fillWidth = fillWidth,
        shape = shape,
        icon = icon,
        activation = activation.toKit(),
    )
