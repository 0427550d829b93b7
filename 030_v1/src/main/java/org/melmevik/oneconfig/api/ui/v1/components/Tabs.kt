/*
 * Keeps two deprecated OneConfig composables working as thin adapters over their design-ui
 * replacements. Each takes OneConfig option types, converts them through the toKit extensions from
 * the internal compat package, and makes the design-ui call its whole body, adding no state or
 * layout of its own. Both need the ExperimentalOneConfigUiApi opt-in, and their ReplaceWith
 * expressions let callers migrate by swapping the call and its import.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import kotlin.ReplaceWith
import org.melmevik.design.ui.components.SegmentedChips as DesignSegmentedChips
import org.melmevik.design.ui.components.TabRow as DesignTabRow
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit

/**
 * Tab-style selector. Forwards to the design-ui [DesignTabRow], converting the tabs and the
 * OneConfig option types to their kit counterparts.
 */
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.TabRow. This will be removed in a later release.",
    replaceWith = ReplaceWith("TabRow(tabs = tabs, selected = selected, onSelect = onSelect, modifier = modifier, style = style, size = size, fill = fill, enabled = enabled, interactionSource = interactionSource, tooltipPlacement = tooltipPlacement, sound = sound, onDeselect = onDeselect, track = track, underlineWidth = underlineWidth, badgePlacement = badgePlacement, activation = activation, underlineThickness = underlineThickness, slide = slide)", "org.melmevik.design.ui.components.TabRow"),
)
/**
 * Arguments go by position, so their order must match DesignTabRow's parameter list. Several
 * neighbours share a type (fill, enabled, track and slide are Boolean; underlineWidth and
 * underlineThickness are Dp?), so a reordering there would still compile but swap behaviour. Tab
 * items are mapped into a new list on every call. A null sound stays null through the safe call,
 * and the lambdas, interaction source and Dp values pass through unchanged.
 */
@Suppress("DEPRECATION")
@ExperimentalOneConfigUiApi
@Composable
fun <T> TabRow(
    tabs: List<TabItem<T>>,
    selected: T,
    onSelect: (T) -> Unit,
    modifier: Modifier = Modifier,
    style: TabStyle = TabStyle.Pill,
    size: ControlSize = ControlSize.Regular,
    fill: Boolean = true,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
    tooltipPlacement: TooltipPlacement = TooltipDefaults.placement,
    sound: UiSound? = UiSound.Click,
    onDeselect: ((T) -> Unit)? = null,
    track: Boolean = true,
    underlineWidth: Dp? = null,
    badgePlacement: TabBadgePlacement = TabBadgePlacement.Inline,
    activation: TabActivation = TabActivation.Automatic,
    underlineThickness: Dp? = null,
    slide: Boolean = false,
) = DesignTabRow(
    tabs.map { it.toKit() },
    selected,
    onSelect,
    modifier,
    style.toKit(),
    size.toKit(),
    fill,
    enabled,
    interactionSource,
    tooltipPlacement.toKit(),
    sound?.toKit(),
    onDeselect,
    track,
    underlineWidth,
    badgePlacement.toKit(),
    activation.toKit(),
    underlineThickness,
    slide,
)

/**
 * A single-choice row of chips. Forwards to the design-ui [DesignSegmentedChips], converting
 * [size] to its kit counterpart.
 */
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.SegmentedChips. This will be removed in a later release.",
    replaceWith = ReplaceWith("SegmentedChips(options = options, selected = selected, onSelect = onSelect, modifier = modifier, label = label, enabled = enabled, size = size)", "org.melmevik.design.ui.components.SegmentedChips"),
)
/**
 * Only size needs converting, since options, label and the callbacks already have types the
 * design-ui call accepts. The default ChipDefaults.size is a OneConfig ControlSize and is
 * converted like an explicit one. These arguments also go by position.
 */
@Suppress("DEPRECATION")
@ExperimentalOneConfigUiApi
@Composable
fun <T> SegmentedChips(
    options: List<T>,
    selected: T,
    onSelect: (T) -> Unit,
    modifier: Modifier = Modifier,
    label: (T) -> String = { it.toString() },
    enabled: Boolean = true,
    size: ControlSize = ChipDefaults.size,
) = DesignSegmentedChips(options, selected, onSelect, modifier, label, enabled, size.toKit())
