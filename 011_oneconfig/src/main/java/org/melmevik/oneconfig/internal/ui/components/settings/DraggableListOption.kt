/*
 * Shows a configuration property's string list as a scrollable column of rows that can be
 * reordered, with an optional checkbox on each row. Two remembered states, both reset when the
 * property changes, hold what is shown: the ordered entries, each tagged with a stable integer id,
 * and the ids of the checked rows. Drags, Alt+arrow keys and context-menu actions all rearrange
 * the entry list. Keyboard and menu moves, checkbox toggles and the end of a drag each call the
 * shared save, which writes the values back to the property. Each row is placed at its index times
 * a fixed stride, inside a box whose height is computed from the row count.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.animation.core.snap
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import org.melmevik.design.ui.a11y.A11yRole
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.components.MenuAction
import org.melmevik.design.ui.components.MenuEntry
import org.melmevik.design.ui.components.contextMenu
import org.melmevik.design.ui.components.rememberReorderState
import org.melmevik.design.ui.components.reorderHandle
import org.melmevik.design.ui.components.reorderItem
import org.melmevik.design.ui.components.ScrollContainer
import org.melmevik.design.ui.components.Checkbox
import org.melmevik.design.ui.internal.components.Icon
import org.melmevik.design.ui.internal.components.animatedFrame
import org.melmevik.design.ui.components.rememberInteractionSource
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.design.ui.internal.themes.accent
import org.melmevik.design.ui.internal.themes.animateAccentColorAsState
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.internal.ui.api.settings.DraggableListOptionData
import org.melmevik.oneconfig.internal.ui.api.shown
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.asRenderText
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.design.ui.a11y.a11y

// compact list rows (32dp), checkable (multi-select) rows a touch taller (40dp)
private val PlainListItemHeight = 32.dp
private val CheckableListItemHeight = 40.dp
/**
 * Gap between rows, added to the row height to form the stride that places each row and sizes the
 * content box.
 */
private val ListItemSpacing = 14.dp

/** Choice-list container: the theme's field shape. */
@Composable private fun listContainerShape(): Shape = LocalTheme.current.shapes.field

/** Draggable item shape: the theme's field shape. */
@Composable private fun listItemShape(): Shape = LocalTheme.current.shapes.field

/**
 * An ordered, drag-to-reorder list. The order (and which entries are enabled) is the prop's value:
 * keyboard/context-menu reorders persist as they happen, a drag commits once on drop. Disabled
 * (checkable-off) entries are excluded from the stored value.
 */
@Composable
fun DraggableListOption(data: DraggableListOptionData) {
    val theme = LocalTheme.current
    // Needed to convert the dp stride into pixels for the offset arithmetic on each row.
    val density = LocalDensity.current
    // all possible choices, captured once so a "hide" (uncheck) is reversible from the same list
    val allOptions = remember(data.prop) { data.options?.toList() ?: propValueList(data.prop) }
    // Maps a stored value to its display label; rows, screen-reader text and fallbacks use the raw
    // value when no label exists.
    val optionLabels = data.optionLabels
    // A one-element array works as a mutable counter inside remember, so every entry built for
    // this property gets a distinct id.
    val idGen = remember(data.prop) { intArrayOf(0) }
    val items = remember(data.prop) {
        val stored = propValueList(data.prop)
        // checkable: stored order first, then any unchecked (hidden) entries appended; non-checkable: stored, or all options if nothing is stored
        val initial = if (data.checkable) {
            val storedSet = stored.toSet()
            // Example: stored [B, A] with options [A, B, C] gives entries [B, A, C], so the
            // unchecked C sits after the stored ones.
            stored + allOptions.filter { it !in storedSet }
        } else {
            stored.ifEmpty { allOptions }
        }
        // Ids, not values or positions, identify rows for keys, drag tracking and checked state,
        // so they survive reordering.
        mutableStateOf(initial.map { ListRowEntry(idGen[0]++, it) })
    }
    val enabledIds = remember(data.prop) {
        // Plain lists never read this set, so it stays empty for them.
        mutableStateOf(if (!data.checkable) emptySet<Int>() else {
            val storedSet = propValueList(data.prop).toSet()
            // Checked state is decided by value: every entry whose string appears in the stored
            // list starts checked, including repeated values.
            items.value.filter { it.value in storedSet }.map { it.id }.toSet()
        })
    }
    val itemHeight = if (data.checkable) CheckableListItemHeight else PlainListItemHeight
    val strideDp = itemHeight + ListItemSpacing
    // Example: a checkable row is 40dp plus a 14dp gap, a 54dp stride, so the row at index 2 sits
    // 108dp down.
    val stridePx = with(density) { strideDp.toPx() }
    // Rows need this explicit height because they are placed by offset rather than by layout flow.
    // coerceAtLeast keeps an empty list at zero instead of subtracting one gap. Three checkable
    // rows give 3×40 + 2×14 = 148dp.
    val contentHeight = itemHeight * items.value.size + ListItemSpacing * (items.value.size - 1).coerceAtLeast(0)

    // Checkable lists save only the enabled entries, in the current display order; plain lists
    // save every entry. A property holding a List gets a List, any other an Array.
    val save = {
        val ordered = items.value
        val selected = if (data.checkable) ordered.filter { it.id in enabledIds.value } else ordered
        val values = selected.map { it.value }
        @Suppress("UNCHECKED_CAST")
        (data.prop as Property<Any>).set(if (data.prop.get() is List<*>) values else values.toTypedArray())
    }
    // Returns whether a move happened, so the same lambda serves as the key handler's consumed
    // flag. Unknown ids or moves past either end do nothing and skip the save.
    val moveBy = { id: Int, delta: Int ->
        val index = items.value.indexOfFirst { it.id == id }
        val target = index + delta
        if (index >= 0 && target in items.value.indices) {
            // Example: [B, A, C] moving C by -1 removes index 2 and inserts at 1, giving [B, C,
            // A].
            val next = items.value.toMutableList().also { list -> list.add(target, list.removeAt(index)) }
            items.value = next
            save()
            true
        } else false
    }
    // The index is looked up when the menu opens, so the enabled flags match the current order; an
    // id no longer present yields an empty menu.
    val contextEntries = { item: ListRowEntry<String> ->
        val index = items.value.indexOfFirst { it.id == item.id }
        if (index < 0) emptyList<MenuEntry>() else listOf<MenuEntry>(
            MenuAction(translated("oneconfig.list.move_up", "Move up"), { moveBy(item.id, -1) }, "up", enabled = index > 0,
                shortcutHint = translated("oneconfig.list.move_up.shortcut", "Alt+Up")),
            MenuAction(translated("oneconfig.list.move_down", "Move down"), { moveBy(item.id, 1) }, "down", enabled = index < items.value.lastIndex,
                shortcutHint = translated("oneconfig.list.move_down.shortcut", "Alt+Down")),
        )
    }

    // onMove only rearranges state during a drag; saving waits for onDragEnd, so a drag writes the
    // property once.
    val reorder = rememberReorderState(
        orientation = Orientation.Vertical,
        onMove = { from, to ->
            if (from in items.value.indices && to in items.value.indices) {
                // Indices outside the current list are ignored rather than thrown on.
                items.value = items.value.toMutableList().also { list -> list.add(to, list.removeAt(from)) }
            }
        },
        onDragEnd = { save() },
    )

    Box(
        modifier = Modifier
            .width(LocalOptionWidth.current)
            .clip(listContainerShape())
            .background(theme.componentBackground, listContainerShape())
            .border(1.dp, theme.borderColor, listContainerShape())
            .padding(15.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // The scrollbar is requested only when content exceeds the 280dp height cap, which gives
        // the state a non-zero maxValue.
        val scrollState = rememberScrollState()
        ScrollContainer(scrollState, Modifier.fillMaxWidth().heightIn(max = 280.dp),
            scrollbar = scrollState.maxValue > 0) {
            Box(Modifier.fillMaxWidth().height(contentHeight)) {
                // key(item.id) keeps each row's remembered hover source and animations with its
                // entry, not its position, after reorders.
                items.value.forEachIndexed { index, item ->
                    key(item.id) {
                        // Compared with the id, because the reorder state is keyed by entry id.
                        val isDragging = reorder.draggingKey == item.id
                        val itemInteraction = rememberInteractionSource()
                        val isHovered by itemInteraction.collectIsHoveredAsState()
                        // The slot this row belongs in for its current index.
                        val baseOffset = index * stridePx
                        // animate the row's vertical offset only (keyboard/context reorders); the dragged row snaps
                        val animatedOffset by Motion.animateFloatAsState(baseOffset, if (isDragging) snap() else spring(), "listEntryOffset")
                        // the grabbed row fills with the accent; every other row hovers secondary → primary
                        val containerColor by animateAccentColorAsState(isDragging, if (isDragging) accent else theme.componentBackground)
                        // Text and icons brighten while the row is dragged or hovered.
                        val contentColor by Motion.animateColorAsState(
                            if (isDragging || isHovered) theme.textColor else theme.textColorSecondary,
                        )
                        // The offset puts the row in its new slot at once. The translation then
                        // draws it back toward the animated value, so a keyboard or menu move
                        // appears to glide. The index passed to reorderItem is the row's current
                        // position.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .offset { IntOffset(0, baseOffset.roundToInt()) }
                                .height(itemHeight)
                                .reorderItem(reorder, item.id, index, false)
                                // shift the row by the animated offset relative to its laid-out position
                                .graphicsLayer { translationY = animatedOffset - baseOffset }
                                .clip(listItemShape())
                                .graphicsLayer { }
                                .animatedFrame(listItemShape(), fill = { containerColor }, accentAlpha = null, border = { theme.borderColor })
                                .hoverable(itemInteraction)
                                .contextMenu { contextEntries(item) }
                                .onPreviewKeyEvent { event ->
                                    if (event.type != KeyEventType.KeyDown || !event.isAltPressed) return@onPreviewKeyEvent false
                                    // Only Alt+Up and Alt+Down are handled. At the list's ends
                                    // moveBy returns false, so the event is not consumed and
                                    // continues to other handlers.
                                    when (event.key) {
                                        Key.DirectionUp -> moveBy(item.id, -1)
                                        Key.DirectionDown -> moveBy(item.id, 1)
                                        else -> false
                                    }
                                }
                                .a11y((optionLabels[item.value] ?: item.value).asRenderText(), A11yRole.Option, null, null, listItemShape(), true)
                                .focusable(interactionSource = itemInteraction)
                                .padding(horizontal = 12.dp, vertical = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(15.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The grip icon carries the reorder handle modifier bound to this
                            // row's id, with a hand cursor on hover.
                            Icon(
                                name = "dots-grid",
                                modifier = Modifier
                                    .size(16.dp)
                                    .pointerHoverIcon(PointerIcon.Hand)
                                    .reorderHandle(reorder, item.id),
                                tintProducer = { contentColor },
                            )
                            if (data.checkable) {
                                // Read at composition, so the toggle below flips from the state
                                // this row was drawn with.
                                val checked = item.id in enabledIds.value
                                Checkbox(checked, {
                                    enabledIds.value = if (checked) enabledIds.value - item.id else enabledIds.value + item.id
                                    // Saving after each toggle writes the checked entries in
                                    // display order; unchecking every row stores an empty list or
                                    // array.
                                    save()
                                })
                            }
                            // The same optional icon is drawn on every row; an empty name is
                            // treated as no icon.
                            data.icon?.takeIf { it.isNotEmpty() }?.let {
                                Icon(name = it, modifier = Modifier.size(16.dp), tintProducer = { contentColor })
                            }
                            // weight(1f, false) lets a long label shrink and ellipsize on one line
                            // without stretching short labels across the row.
                            Text(optionLabels[item.value] ?: item.value, Modifier.weight(1f, false),
                                color = Color.Unspecified,
                                fontSize = theme.typography.label.fontSize, maxLines = 1, overflow = TextOverflow.Ellipsis,
                                colorProducer = { contentColor },
                            )
                        }
                    }
                }
            }
        }
    }
}

/** Current values of a list prop (a `Property<Array<String>>`), tolerant of collection or array storage. */
private fun propValueList(prop: Property<*>): List<String> = when (val value = shown(prop)) {
    is Array<*> -> value.filterIsInstance<String>()
    is Iterable<*> -> value.filterIsInstance<String>()
    else -> emptyList()
}
