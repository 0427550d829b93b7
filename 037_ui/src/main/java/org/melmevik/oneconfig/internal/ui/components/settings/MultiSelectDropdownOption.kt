/*
 * Renders a settings dropdown whose trigger button opens a popup list and writes the user's choice
 * back into `data.prop`. In radio mode the property holds an `Int` index and picking an item
 * closes the popup. In checkable mode it holds a `BooleanArray` and each toggle writes a fresh
 * array while the popup stays open. Local state (`checkedStates`, `radioIdx`) is seeded once from
 * the property per `prop` instance, then kept in step by writing both the state and the property
 * on every change. The two private row composables draw the items and differ only in their
 * indicator and in how selection colours the background.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.internal.ui.api.settings.MultiSelectDropdownOptionData
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.fadingEdges
import org.melmevik.oneconfig.internal.ui.components.onClick
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.accent
import org.melmevik.oneconfig.internal.ui.themes.concentric

/**
 * Inner padding of the popup column, also passed to `concentric` so item shapes are derived from
 * the same inset.
 */
private val MenuPadding = 4.dp
/**
 * A composable getter, so the shape is re-read from the current theme on each use and can only be
 * read inside composition.
 */
private val dropdownShape @Composable get() = LocalTheme.current.sideBarNavigationEntryShape
/**
 * Item shape derived from the dropdown shape and `MenuPadding` via `concentric`.
 */
private val itemShape @Composable get() = dropdownShape.concentric(MenuPadding)

/**
 * A dropdown settings entry that supports two modes in a single implementation:
 *
 * **Plain mode** – radio selection. Backed by a `Property<Int>` storing the
 * zero-based index of the currently selected option. Pass `checkable = false`.
 *
 * **Checkable mode** – multiple selection. Backed by a `Property<BooleanArray>` storing
 * which options are enabled. A checkbox is shown next to each item.
 * Pass `checkable = true`.
 */
@Composable
fun MultiSelectDropdownOption(data: MultiSelectDropdownOptionData) {
    val theme = LocalTheme.current
    val prop = data.prop
    // Prefers `optionLabels`, then `options` as a list, and falls back to an empty list. It is
    // recomputed only when the `prop` instance changes.
    val options = remember(prop) { data.optionLabels ?: data.options?.toList() ?: emptyList() }
    // Keyed on `prop`, so the property is read once per instance and later outside writes are not
    // picked up. A stored `BooleanArray` is copied rather than shared. An `Array<*>` is mapped to
    // one slot per option, true only where the element equals `true`. For example, `[true, false]`
    // with 3 options gives `[true, false, false]`. Any other value gives all false.
    var checkedStates by remember(prop) {
        mutableStateOf(
            if (data.checkable) {
                when (val v = data.prop.get()) {
                    is BooleanArray -> v.copyOf()
                    is Array<*> -> BooleanArray(options.size) { v.getOrNull(it) == true }
                    else -> BooleanArray(options.size)
                }
            } else BooleanArray(0)
        )
    }
    // -1 means nothing is selected. It is used in checkable mode and when the stored value is not
    // an `Int`.
    var radioIdx by remember(prop) {
        mutableStateOf(if (!data.checkable) (data.prop.get() as? Int) ?: -1 else -1)
    }
    // Not keyed on `prop`, so the open or closed state survives a property swap.
    var expanded by remember { mutableStateOf(false) }
    // Measured button height in pixels, used to place the popup below the button. It stays 0 until
    // the first layout pass.
    var buttonHeightPx by remember { mutableStateOf(0) }

    val buttonInteractionSource = rememberInteractionSource()
    val isHovered by buttonInteractionSource.collectIsHoveredAsState()

    val borderColor by animateColorAsState(if (expanded) accent else theme.borderColor)
    val buttonTextColor by animateColorAsState(if (isHovered || expanded) theme.textColor else theme.textColorSecondary)
    val buttonBgColor by animateColorAsState(
        if (expanded) accent.copy(alpha = 0.2f).compositeOver(theme.componentBackground)
        else theme.componentBackground
    )
    // The "up" icon is turned 180° while closed so it points down, and back to 0° when open.
    val chevronRotation by animateFloatAsState(if (expanded) 0f else 180f)

    // ── Trigger label ──────────────────────────────────────────────────────────
    val triggerLabel: Any = if (!data.checkable) {
        // Any index outside the option list, such as -1, shows a dash instead of throwing.
        if (radioIdx in options.indices) options[radioIdx] else "—"
    } else {
        val count = checkedStates.count { it }
        // Branches are checked in order, so with no options a count of 0 reads "None selected".
        // With 2 of 5 checked the label is "2 / 5 selected".
        when (count) {
            0 -> "None selected"
            options.size -> "All selected"
            else -> "$count / ${options.size} selected"
        }
    }

    // The popup is declared inside this Box so it is positioned relative to it.
    Box {
        // ── Trigger button ─────────────────────────────────────────────────────
        Row(
            modifier = Modifier
                .width(LocalOptionWidth.current)
                .height(32.dp)
                .onSizeChanged { buttonHeightPx = it.height }
                .background(buttonBgColor, dropdownShape)
                .border(width = 1.dp, color = borderColor, shape = dropdownShape)
                .onClick(buttonInteractionSource) { expanded = !expanded }
                .hoverable(buttonInteractionSource)
                .pointerHoverIcon(PointerIcon.Hand)
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A weight with `fill = false` lets the label shrink and ellipsize to leave room for
            // the chevron, without stretching when it is short.
            Text(
                text = triggerLabel,
                modifier = Modifier.weight(1f, false).padding(end = 8.dp),
                color = buttonTextColor,
                fontSize = 13.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Icon(
                icon = "up",
                tint = buttonTextColor,
                modifier = Modifier.rotate(chevronRotation)
            )
        }

        // ── Dropdown popup ─────────────────────────────────────────────────────
        if (expanded) {
            // Offset is the button height plus 10 px, so the menu opens just under the trigger.
            // Being focusable makes outside clicks and back presses go to `onDismissRequest`,
            // which closes it.
            Popup(
                alignment = Alignment.TopStart,
                offset = IntOffset(0, buttonHeightPx + 10),
                onDismissRequest = { expanded = false },
                properties = PopupProperties(focusable = true)
            ) {
                // This is only composed while `expanded` is true, so `visible` is true whenever it
                // runs. The fade-in plays each time the popup appears.
                AnimatedVisibility(
                    visible = expanded,
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                    val scrollState = rememberScrollState()
                    // Clipping before scrolling keeps scrolled items inside the rounded shape. The
                    // list is capped at 280 dp, and `fadingEdges` reads the same scroll state as
                    // `verticalScroll`.
                    Column(
                        modifier = Modifier
                            .width(LocalOptionWidth.current)
                            .clip(dropdownShape)
                            .background(theme.componentBackground, dropdownShape)
                            .border(width = 1.dp, color = theme.borderColor, shape = dropdownShape)
                            .heightIn(max = 280.dp)
                            .fadingEdges(scrollState, theme.componentBackground)
                            .verticalScroll(scrollState)
                            .padding(MenuPadding),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // Each option gets one row, and its index is what gets stored or toggled.
                        options.forEachIndexed { index, option ->
                            if (data.checkable) {
                                // The copy is widened to at least `options.size`, so the index is
                                // in range even if the stored array was shorter. For example,
                                // toggling index 3 of a 2-long array yields a 4-long array with
                                // slot 3 true. Assigning a new array, rather than mutating in
                                // place, is what triggers recomposition. The same array is then
                                // handed to the property. The popup stays open for further
                                // toggles.
                                CheckableListItem(
                                    label = option,
                                    icon = data.icon,
                                    checked = checkedStates.getOrNull(index) ?: false,
                                    onToggle = {
                                        val newArray = checkedStates.copyOf(maxOf(checkedStates.size, options.size))
                                        newArray[index] = !newArray[index]
                                        checkedStates = newArray
                                        (data.prop as Property<Any>).set(newArray)
                                    }
                                )
                            } else {
                                // Updates local state and the property together, then closes the
                                // popup.
                                PlainListItem(
                                    label = option,
                                    icon = data.icon,
                                    selected = radioIdx == index,
                                    onSelect = {
                                        radioIdx = index
                                        (data.prop as Property<Any>).set(index)
                                        expanded = false
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

// ── List item variants ─────────────────────────────────────────────────────────

@Composable
private fun CheckableListItem(
    label: Any,
    icon: String?,
    checked: Boolean,
    onToggle: () -> Unit
) {
    val theme = LocalTheme.current
    val interactionSource = rememberInteractionSource()
    val isHovered by interactionSource.collectIsHoveredAsState()

    // When not hovered it fades to a fully transparent version of the same colour, so the
    // animation only changes alpha.
    val bgColor by animateColorAsState(
        if (isHovered) theme.modCardBackground
        else theme.modCardBackground.copy(alpha = 0f)
    )
    val textColor by animateColorAsState(
        if (isHovered) theme.textColor else theme.textColorSecondary
    )

    // Clicking anywhere on the row runs `onToggle`. Clip comes before background so both follow
    // `itemShape`.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(itemShape)
            .background(bgColor, itemShape)
            .onClick(interactionSource, onToggle)
            .hoverable(interactionSource)
            .pointerHoverIcon(PointerIcon.Hand)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Receives the same `onToggle` as the surrounding row.
        CheckboxIndicator(checked, onToggle)

        // The icon slot is skipped for both null and empty names.
        if (!icon.isNullOrEmpty()) {
            Icon(
                icon = icon,
                tint = textColor,
                modifier = Modifier.size(16.dp)
            )
        }
        Text(text = label, color = textColor, fontSize = 13.sp)
    }
}

/**
 * Unlike the checkable row, this has no indicator and shows selection by background colour alone.
 */
@Composable
private fun PlainListItem(
    label: Any,
    icon: String?,
    selected: Boolean,
    onSelect: () -> Unit
) {
    val theme = LocalTheme.current
    val interactionSource = rememberInteractionSource()
    val isHovered by interactionSource.collectIsHoveredAsState()

    // `selected` is checked first, so a selected item keeps the accent colour even while hovered.
    val bgColor by animateColorAsState(
        when {
            selected -> accent
            isHovered -> theme.modCardBackground
            else -> theme.modCardBackground.copy(alpha = 0f)
        }
    )
    // Selected items keep the primary text colour whether or not they are hovered.
    val textColor by animateColorAsState(
        if (selected || isHovered) theme.textColor else theme.textColorSecondary
    )

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(itemShape)
            .background(bgColor, itemShape)
            .onClick(interactionSource, onSelect)
            .hoverable(interactionSource)
            .pointerHoverIcon(PointerIcon.Hand)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (!icon.isNullOrEmpty()) {
            Icon(
                icon = icon,
                tint = textColor,
                modifier = Modifier.size(16.dp)
            )
        }
        Text(text = label, color = textColor, fontSize = 13.sp)
    }
}
