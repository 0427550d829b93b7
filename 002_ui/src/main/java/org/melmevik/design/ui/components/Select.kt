package org.melmevik.design.ui.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorProducer
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow

import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.A11y
import org.melmevik.design.ui.a11y.A11yRole
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.theme.PolyTheme

/**
 * Alpha of the accent tint composited over the field fill while the menu is open.
 */
private val EXPANDED_TINT_ALPHA = 0.2f

/**
 * A themed single-choice dropdown. Clicking the field opens a [TriggeredDropdownMenu] listing
 * [options], with [selected] marked. The field shows the label of [selected], or [placeholder]
 * (or the localized "Select") when [selected] is not among [options].
 *
 * @param selected The current value; must be one of [options] to show a selection.
 * @param options The values to choose between, in display order.
 * @param onSelect Called with the chosen value when the user picks an option.
 * @param modifier Applied to the field, so the select can fill a container or take a `weight`.
 * @param label How an option (and the current value) reads — defaults to its string form.
 * @param enabled When `false` the field is dimmed, closes its menu and takes no input.
 * @param placeholder Shown when nothing is selected; defaults to the localized "Select".
 * @param size The control's size tier — height, type and icon size scale with it.
 * @param interactionSource Optional shared [MutableInteractionSource] for hover/press.
 * @param styledLabel When supplied, the options and the current value are rendered as the returned
 *   [androidx.compose.ui.text.AnnotatedString] instead of plain [label].
 * @param contentDescription When supplied, leads the spoken label in place of [leadingLabel]; the
 *   spoken label also reads the current value and the open state.
 * @param placement Where the menu opens relative to the field.
 * @param leadingLabel Optional text shown before the value inside the field. Defaults to `null`.
 * @param valueAlignment [SelectValueAlignment.Start] (default) puts the value at the start and the
 *   chevron at the end; [SelectValueAlignment.End] keeps the value beside the chevron at the end.
 * @param openStyle How the field and its label look while the menu is open — see
 *   [SelectOpenStyle].
 * @param popupSounds Whether the menu plays its popup sounds; defaults to [LocalPopupSounds].
 */
@ExperimentalDesignUiApi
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
) {
    // The open state is local to this call and starts closed each time the select enters
    // composition.
    var expanded by remember { mutableStateOf(false) }
    val trigger = rememberPopupTrigger()
    // Membership uses equals. A selected value not in options shows the placeholder, muted, and
    // marks no row; duplicate equal options all show as selected.
    val hasSelection = selected in options
    val chosen = if (hasSelection) label(selected) else null
    // Fallback order: the selected value's label, then the caller's placeholder, then the
    // localized "Select". An empty label still counts as a selection.
    val title = chosen ?: placeholder ?: localized("oneconfig.ui.select.placeholder", "Select")
    // The styled title is built only for a real selection, so the placeholder always renders as
    // plain text.
    val styledTitle = if (hasSelection && styledLabel != null) styledLabel(selected) else null

    SelectField(
        text = title,
        styled = styledTitle,
        muted = chosen == null,
        expanded = expanded,
        onExpandedChange = { expanded = it },
        modifier = modifier,
        enabled = enabled,
        size = size,
        trigger = trigger,
        interactionSource = interactionSource,
        contentDescription = contentDescription,
        leadingLabel = leadingLabel,
        valueAlignment = valueAlignment,
        openStyle = openStyle,
    ) {
        // The popupSounds value is provided only around the menu. Its default reads
        // LocalPopupSounds, so by default the surrounding setting passes through unchanged.
        CompositionLocalProvider(LocalPopupSounds provides popupSounds) {
            if (styledLabel == null) {
                val pickables = options.map { value ->
                    MenuAction(label(value), { onSelect(value) }, checked = value == selected)
                }
                // This path hands the options to the menu as MenuAction entries; the styled path
                // below builds the rows itself so it can pass styledText.
                TriggeredDropdownMenu(
                    expanded = expanded,
                    onDismiss = { expanded = false },
                    entries = pickables,
                    trigger = trigger,
                    placement = placement,
                    matchAnchorWidth = true,
                )
            } else {
                TriggeredDropdownMenu(
                    expanded = expanded,
                    onDismiss = { expanded = false },
                    trigger = trigger,
                    placement = placement,
                    matchAnchorWidth = true,
                ) {
                    // This branch closes the menu itself before reporting the pick.
                    options.forEach { value ->
                        MenuItemRow(
                            label = label(value),
                            onClick = {
                                expanded = false
                                onSelect(value)
                            },
                            size = MenuItemSize.Compact,
                            selected = value == selected,
                            radio = true,
                            styledLabel = styledLabel(value),
                        )
                    }
                }
            }
        }
    }
}

/**
 * A themed multi-choice dropdown — the counterpart to the single-choice [Select]. The field's
 * label summarizes the selection: the chosen labels comma-joined while up to
 * [SelectDefaults.MAX_NAMED] are chosen, a count ("3 selected") beyond that, and a muted
 * "None" when nothing is chosen. The menu lists every [options] value, checked when it is in
 * [selected]; choosing one toggles it.
 *
 * @param selected The currently chosen values; values absent from [options] are simply ignored.
 * @param options The values to choose between, in display order.
 * @param onChange Called with the new full selection set whenever a value is toggled.
 * @param modifier Applied to the field, so it can fill a container or take a `weight`.
 * @param label How an option reads in the menu and in the summary — defaults to its string form.
 * @param enabled When `false` the field is dimmed, closes its menu and takes no input.
 * @param interactionSource Optional shared [MutableInteractionSource] for hover/press.
 * @param styledLabel When supplied, each selected option's [androidx.compose.ui.text.AnnotatedString]
 *   is rendered in the field summary instead of plain [label] while the summary names the values.
 *   The menu rows render each option in its styled text too.
 * @param contentDescription When supplied, read before the summary and the open state in the
 *   spoken label.
 * @param popupSounds Whether the menu plays its popup sounds; defaults to [LocalPopupSounds].
 */
@ExperimentalDesignUiApi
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
) = MultiSelectContent(
    selected, options, onChange, modifier, label, enabled, interactionSource, styledLabel,
    selectAll = false, contentDescription, popupSounds,
)

/**
 * Overload of [MultiSelect] that, when [selectAll] is set and there is more than one option, pins a
 * "Select all" item above [options], separated by a divider. Once every option is selected the item
 * reads "Deselect all" and removes them all; otherwise it adds them all.
 */
@ExperimentalDesignUiApi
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
) = MultiSelectContent(
    selected, options, onChange, modifier, label, enabled, interactionSource, styledLabel,
    selectAll, contentDescription, popupSounds,
)

/**
 * Shared body of the two [MultiSelect] overloads. [selectAll] gates the pinned select-all item; the
 * overload without it passes `false`.
 */
@Composable
private fun <T> MultiSelectContent(
    selected: Set<T>,
    options: List<T>,
    onChange: (Set<T>) -> Unit,
    modifier: Modifier,
    label: (T) -> String,
    enabled: Boolean,
    interactionSource: MutableInteractionSource?,
    styledLabel: ((T) -> AnnotatedString)?,
    selectAll: Boolean,
    contentDescription: String?,
    popupSounds: Boolean,
) {
    var expanded by remember { mutableStateOf(false) }
    val trigger = rememberPopupTrigger()

    // The summary keeps the options' own order (not the order they were picked) so the field
    // reads the same no matter how the set was built up.
    val picked = options.filter { it in selected }
    // Null means nothing is picked, and the field then shows a muted "None". Up to MAX_NAMED picks
    // are named, otherwise counted. If MAX_NAMED is 2, options [A, B, C] with {C, A} read "A, C",
    // and with {A, B, C} read "3 selected".
    val summary = when {
        picked.isEmpty() -> null
        // Joined in options order, through label, so the summary doesn't depend on how the set was
        // built.
        picked.size <= SelectDefaults.MAX_NAMED -> picked.joinToString(", ", transform = label)
        else -> localized("oneconfig.ui.select.count", "${picked.size} selected", picked.size)
    }
    // With styled options and a readable few picked, render the summary in each option's own style
    // (joined with a plain separator) instead of the plain summary — otherwise it is null and the
    // field falls back to [summary]. A count summary ("3 selected") isn't a set of option values, so
    // it stays plain.
    val styledSummary =
        if (styledLabel != null && picked.isNotEmpty() && picked.size <= SelectDefaults.MAX_NAMED) {
            // Only the option labels carry their styles; the ", " separators are plain text.
            buildAnnotatedString {
                picked.forEachIndexed { index, value ->
                    if (index > 0) append(", ")
                    append(styledLabel(value))
                }
            }
        } else {
            null
        }

    // Muting follows the plain summary, so the styled summary is never muted: it exists only when
    // summary is non-null.
    SelectField(
        text = summary ?: localized("oneconfig.ui.select.none", "None"),
        styled = styledSummary,
        muted = summary == null,
        expanded = expanded,
        onExpandedChange = { expanded = it },
        modifier = modifier,
        enabled = enabled,
        size = ControlSize.Regular,
        trigger = trigger,
        interactionSource = interactionSource,
        contentDescription = contentDescription,
    ) {
        CompositionLocalProvider(LocalPopupSounds provides popupSounds) {
            TriggeredDropdownMenu(
                expanded = expanded,
                onDismiss = { expanded = false },
                trigger = trigger,
                matchAnchorWidth = true,
            ) {
                // The pinned select-all item sits above the options, separated by a divider. It adds
                // every option, or removes them all once all are selected.
                if (selectAll && options.size > 1) {
                    // picked is drawn from options, so its size matches options.size only when
                    // every option is chosen. Values in selected that are not options don't count
                    // toward "all".
                    val allOn = picked.size == options.size
                    MenuItemRow(
                        label = if (allOn) localized("oneconfig.option.multi_select.deselect_all", "Deselect all")
                        else localized("oneconfig.menu.text.select_all", "Select all"),
                        onClick = {
                            val next = if (allOn) selected - options.toSet()
                            else selected + options
                            onChange(next)
                        },
                    )
                    // The divider is emitted only together with the select-all item, so a list of
                    // one option has neither.
                    Divider(Modifier.padding(vertical = MenuDefaults.itemSpacing))
                }
                options.forEach { value ->
                    val checked = value in selected
                    // checked is captured for this composition, and the click toggles against it.
                    // With options [A, B] and selected {A}, clicking A sends {} and clicking B
                    // sends {A, B}.
                    MenuItemRow(
                        label = label(value),
                        onClick = {
                            onChange(if (checked) selected - value else selected + value)
                        },
                        checked = checked,
                        styledLabel = styledLabel?.invoke(value),
                    )
                }
            }
        }
    }
}

/**
 * The field shared by [Select] and [MultiSelect]: the framed value, a chevron that turns with the
 * open state, and the caller-built [menu]. It closes the menu when disabled, announces the
 * expand/collapse state, and opens the menu on Down.
 *
 * @param text The visible summary (placeholder, value, or count).
 * @param styled When non-null, the summary rendered as styled text instead of plain [text].
 * @param muted Whether [text] is the placeholder/None summary (drawn in the muted text color).
 * @param enabled When `false` the field is dimmed, closes its menu and takes no input.
 */
@Composable
private fun SelectField(
    text: String,
    styled: AnnotatedString?,
    muted: Boolean,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    modifier: Modifier,
    enabled: Boolean,
    size: ControlSize,
    trigger: PopupTrigger,
    interactionSource: MutableInteractionSource?,
    contentDescription: String?,
    leadingLabel: String? = null,
    valueAlignment: SelectValueAlignment = SelectValueAlignment.Start,
    openStyle: SelectOpenStyle = SelectOpenStyle.Tint,
    menu: @Composable () -> Unit,
) {
    // A select that turns disabled closes its menu.
    LaunchedEffect(enabled) {
        // The effect also runs on the first composition. A select that starts disabled just writes
        // false to a menu that is already closed.
        if (!enabled) {
            onExpandedChange(false)
        }
    }

    // The expand/collapse state is announced whenever it changes, except in keyboard mode. The
    // last spoken state keeps the same state from being announced twice.
    val spokenLabel = if (expanded) localized("oneconfig.ui.select.expanded", "expanded")
    else localized("oneconfig.ui.select.collapsed", "collapsed")
    // Seeding with the current state means the first composition announces nothing; only a later
    // change of expanded is spoken.
    var lastSpoken by remember { mutableStateOf(expanded) }
    LaunchedEffect(expanded) {
        if (expanded != lastSpoken) {
            // lastSpoken is updated even in keyboard mode, so leaving keyboard mode doesn't replay
            // a change that was already skipped.
            lastSpoken = expanded
            if (!A11y.keyboardMode) {
                // spokenLabel was computed from the same expanded value that launched this effect,
                // so the announcement matches the new state.
                A11y.announce(spokenLabel)
            }
        }
    }

    val t = PolyTheme.current
    val accent = PolyTheme.accent
    val shape = FieldDefaults.shape
    // A caller-supplied source lets hover and press be shared with other components; otherwise a
    // private one is remembered here.
    val interaction = interactionSource ?: remember { MutableInteractionSource() }
    val hovered by interaction.collectIsHoveredAsState()
    val fieldFill = FieldDefaults.fill

    // While open, the Accent style fills the field with the accent; otherwise a tint of the
    // accent is composited over the field fill.
    val accentState = expanded && openStyle == SelectOpenStyle.Accent
    // Accent replaces the fill outright. Tint composites the accent at EXPANDED_TINT_ALPHA over
    // the field fill, and a closed field keeps the plain fill.
    val fill = if (accentState) accent
    else if (expanded) accent.copy(alpha = EXPANDED_TINT_ALPHA).compositeOver(fieldFill)
    else fieldFill

    // The order of cases matters: the accent text color wins over muted, and muted wins over
    // hover, so a placeholder stays muted while hovered.
    val valueColor by Motion.animateColorAsState(
        when {
            accentState -> t.accentTextColor
            muted -> t.mutedText
            // Idle, unhovered values use the secondary text color.
            !hovered && !expanded -> t.textColorSecondary
            else -> t.textColor
        }, Motion.colorSpec(),
    )
    // The leading label switches color instantly, while the value color animates.
    val labelColor = if (accentState) t.accentTextColor else t.mutedText
    // The "up" icon is turned 180° while closed and back to 0° while open.
    val chevronDegrees by Motion.animateFloatAsState(if (expanded) 0f else 180f)
    val m = ControlDefaults.metrics(size)

    // propagateMinConstraints passes the caller's minimum size through to the Row, so a
    // fillMaxWidth or weight on modifier stretches the framed field itself.
    Box(modifier, propagateMinConstraints = true) {
        // Spoken label: the description (or the leading label), the value and the open state.
        val a11yLabel = listOfNotNull(contentDescription ?: leadingLabel, text, spokenLabel).joinToString(", ")

        // Down opens the closed menu from the keyboard.
        val control = Modifier
            .popupTrigger(trigger)
            .onKeyEvent { event ->
                if (enabled && !expanded && event.type == KeyEventType.KeyDown && event.key == Key.DirectionDown) {
                    // This fires only on KeyDown, only while enabled and closed, so holding or
                    // releasing the key doesn't reopen or close the menu.
                    onExpandedChange(true)
                    // Returning true consumes the key; every other key falls through to the other
                    // handlers.
                    true
                } else {
                    false
                }
            }
            .defaultMinSize(minWidth = SelectDefaults.minWidth)
            .graphicsLayer { alpha = if (enabled) 1f else t.disabledAlpha }
            .heightIn(min = size.height)
            .fieldFrame(
                state = FieldState.of(false, expanded),
                fill = fill,
                shape = shape,
                hoverPull = true,
                enabled = enabled,
            )
            .control(
                label = a11yLabel,
                onClick = { onExpandedChange(!expanded) },
                role = A11yRole.Option,
                enabled = enabled,
                shape = shape,
                interactionSource = interaction,
                recipe = ControlDefaults.PressOnly,
            )
            .padding(horizontal = SelectDefaults.horizontalPadding)

        // End arrangement applies only in value-end mode without a leading label. With a label,
        // SpaceBetween keeps the label at the start and the value with its chevron at the end.
        Row(
            modifier = control,
            horizontalArrangement = if (valueAlignment == SelectValueAlignment.End && leadingLabel == null)
                Arrangement.End else Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Value and leading label share the body style, with the font size taken from the
            // control's size tier.
            val leadingStyle = t.typography.body.copy(fontSize = ButtonDefaults.fontSize(size))

            if (valueAlignment == SelectValueAlignment.End) {
                // Value-end mode: the optional leading label, then the value and the chevron together
                // in one weighted slot.
                if (leadingLabel != null) {
                    // The label is unweighted, so the Row measures it first at its full width. It
                    // clips rather than ellipsizes, and the weighted value shrinks instead.
                    Text(
                        text = leadingLabel,
                        modifier = Modifier.padding(end = ButtonDefaults.contentSpacing),
                        color = labelColor, style = leadingStyle,
                        maxLines = 1, overflow = TextOverflow.Clip,
                        softWrap = false,
                    )
                }
                // The weighted slot holds the value and its chevron.
                Row(
                    modifier = Modifier.weight(1f, fill = false),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight with fill = false lets the value take only the width it needs, so the
                    // chevron sits right after it and the value ellipsizes only when space runs
                    // out.
                    SelectValueText(
                        text = text, styled = styled,
                        modifier = Modifier.weight(1f, fill = false).padding(end = ButtonDefaults.contentSpacing),
                        style = leadingStyle, color = { valueColor },
                    )
                    // The chevron is unweighted, so it is measured before the value and is never
                    // squeezed.
                    Icon(
                        "up",
                        null,
                        Modifier.size(m.iconSize).graphicsLayer { rotationZ = chevronDegrees },
                        tintProducer = { valueColor },
                    )
                }
            } else if (leadingLabel != null) {
                // The combined row: the [leadingLabel] in its own color, then the value
                // (placeholder / value / count) in its state color, sharing one weighted slot.
                Row(
                    modifier = Modifier.weight(1f, fill = false).padding(end = ButtonDefaults.contentSpacing),
                    horizontalArrangement = Arrangement.spacedBy(SelectDefaults.leadingLabelSpacing),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Same rule as the value-end label: it keeps its width and the value beside it
                    // absorbs any shortage.
                    Text(
                        text = leadingLabel, color = labelColor, style = leadingStyle,
                        maxLines = 1, overflow = TextOverflow.Clip,
                        softWrap = false,
                    )
                    SelectValueText(
                        text = text, styled = styled, modifier = Modifier.weight(1f, fill = false),
                        style = leadingStyle, color = { valueColor },
                    )
                }
            } else {
                // The value alone, ellipsized before the chevron.
                SelectValueText(
                    text = text, styled = styled,
                    modifier = Modifier.weight(1f, fill = false).padding(end = ButtonDefaults.contentSpacing),
                    style = leadingStyle, color = { valueColor },
                )
            }

            // Start-aligned mode trails the chevron after the value; value-end mode already drew
            // it beside the value.
            if (valueAlignment == SelectValueAlignment.Start) {
                Icon(
                    "up",
                    null,
                    Modifier.size(m.iconSize).graphicsLayer { rotationZ = chevronDegrees },
                    tintProducer = { valueColor },
                )
            }
        }
        // The menu is composed inside the same Box, after the Row.
        menu()
    }
}

/**
 * The field's value text, rendered as styled text when [styled] is non-null and otherwise as
 * plain [text], both ellipsized at one line and drawn with [color].
 */
@Composable
private fun SelectValueText(
    text: String,
    styled: AnnotatedString?,
    modifier: Modifier,
    style: TextStyle,
    color: ColorProducer,
) {
    // Both branches leave the fixed color Unspecified so that color supplies it, letting styled
    // and plain values follow the same animated state color.
    if (styled != null) {
        Text(
            text = styled,
            modifier = modifier,
            color = Color.Unspecified,
            style = style,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            colorProducer = color,
        )
    } else {
        Text(
            text = text,
            modifier = modifier,
            color = Color.Unspecified,
            style = style,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            colorProducer = color,
        )
    }
}
