/*
 * Deprecated composable wrappers that keep legacy Select and MultiSelect call sites compiling by
 * forwarding every argument to the matching components in org.melmevik.design.ui.components.
 * Select passes size, placement, valueAlignment and openStyle through toKit() before forwarding,
 * while its other arguments and all MultiSelect arguments go across unchanged. Each wrapper
 * returns whatever its design-ui target returns and keeps no state of its own. The ReplaceWith
 * hints name every argument, so an IDE rewrite produces a call to the new component with the same
 * values.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit

/**
 * Legacy [Select] component.
 *
 * This is now an alias for the component moved to [org.melmevik.design.ui.components.Select].
 *
 * @see [org.melmevik.design.ui.components.Select]
 */
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.Select. This will be removed in a later release.",
    replaceWith = ReplaceWith("Select(selected = selected, options = options, onSelect = onSelect, modifier = modifier, label = label, enabled = enabled, placeholder = placeholder, size = size, interactionSource = interactionSource, styledLabel = styledLabel, contentDescription = contentDescription, placement = placement, leadingLabel = leadingLabel, valueAlignment = valueAlignment, openStyle = openStyle, popupSounds = popupSounds)", "org.melmevik.design.ui.components.Select")
)
/**
 * Arguments go to the design-ui Select by position, so this order must match its parameter list.
 * placeholder, contentDescription and leadingLabel are all String?, so a reordering there would
 * still compile and silently swap them. popupSounds defaults to LocalPopupSounds at the point of
 * composition.
 */
@ExperimentalOneConfigUiApi
@Composable
fun <T> Select(
    selected: T,
    options: List<T>,
    onSelect: (T) -> Unit,
    modifier: Modifier = Modifier,
    label: (T) -> String = { it.toString() },
    enabled: Boolean = true,
    placeholder: String? = null,
    size: ControlSize = ControlSize.Regular,
    interactionSource: MutableInteractionSource? = null,
    styledLabel: ((T) -> AnnotatedString)? = null,
    contentDescription: String? = null,
    placement: Placement = Placement.BelowStart,
    leadingLabel: String? = null,
    valueAlignment: SelectValueAlignment = SelectValueAlignment.Start,
    openStyle: SelectOpenStyle = SelectOpenStyle.Tint,
    popupSounds: Boolean = LocalPopupSounds.current,
) = org.melmevik.design.ui.components.Select(selected, options, onSelect, modifier, label, enabled, placeholder, size.toKit(), interactionSource, styledLabel, contentDescription, placement.toKit(), leadingLabel, valueAlignment.toKit(), openStyle.toKit(), popupSounds)

/**
 * Legacy [MultiSelect] component.
 *
 * This is now an alias for the component moved to [org.melmevik.design.ui.components.MultiSelect].
 *
 * @see [org.melmevik.design.ui.components.MultiSelect]
 */
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.MultiSelect. This will be removed in a later release.",
    replaceWith = ReplaceWith("MultiSelect(selected = selected, options = options, onChange = onChange, modifier = modifier, label = label, enabled = enabled, interactionSource = interactionSource, styledLabel = styledLabel, contentDescription = contentDescription, popupSounds = popupSounds)", "org.melmevik.design.ui.components.MultiSelect")
)
/**
 * Forwards all ten arguments by position with no conversion, so this parameter order has to track
 * the design-ui MultiSelect overload that lacks selectAll. The popupSounds default is read from
 * LocalPopupSounds at the caller's point of composition, so a caller inside a provider that sets
 * it gets that value unless it passes its own.
 */
@ExperimentalOneConfigUiApi
@Composable
fun <T> MultiSelect(
    selected: Set<T>,
    options: List<T>,
    onChange: (Set<T>) -> Unit,
    modifier: Modifier = Modifier,
    label: (T) -> String = { it.toString() },
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
    styledLabel: ((T) -> AnnotatedString)? = null,
    contentDescription: String? = null,
    popupSounds: Boolean = LocalPopupSounds.current,
) = org.melmevik.design.ui.components.MultiSelect(selected, options, onChange, modifier, label, enabled, interactionSource, styledLabel, contentDescription, popupSounds)

/**
 * Legacy [MultiSelect] component.
 *
 * This is now an alias for the component moved to [org.melmevik.design.ui.components.MultiSelect].
 *
 * @see [org.melmevik.design.ui.components.MultiSelect]
 */
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.MultiSelect. This will be removed in a later release.",
    replaceWith = ReplaceWith("MultiSelect(selected = selected, options = options, onChange = onChange, modifier = modifier, label = label, enabled = enabled, interactionSource = interactionSource, styledLabel = styledLabel, selectAll = selectAll, contentDescription = contentDescription, popupSounds = popupSounds)", "org.melmevik.design.ui.components.MultiSelect")
)
/**
 * Differs from the overload above only by the required selectAll. It has no default and comes
 * after parameters that do, so a caller must either name it, as in MultiSelect(s, opts, onChange,
 * selectAll = true), or spell out every earlier argument. A call that supplies selectAll resolves
 * to this overload, while a call that omits it resolves to the one above. selectAll is forwarded
 * ninth, between styledLabel and contentDescription.
 */
@ExperimentalOneConfigUiApi
@Composable
fun <T> MultiSelect(
    selected: Set<T>,
    options: List<T>,
    onChange: (Set<T>) -> Unit,
    modifier: Modifier = Modifier,
    label: (T) -> String = { it.toString() },
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
    styledLabel: ((T) -> AnnotatedString)? = null,
    selectAll: Boolean,
    contentDescription: String? = null,
    popupSounds: Boolean = LocalPopupSounds.current,
) = org.melmevik.design.ui.components.MultiSelect(selected, options, onChange, modifier, label, enabled, interactionSource, styledLabel, selectAll, contentDescription, popupSounds)
