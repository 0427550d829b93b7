package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.internal.ui.api.settings.DraggableListOptionData
import org.melmevik.oneconfig.internal.ui.components.fadingEdges
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.sound.UiSoundEvent
import org.melmevik.oneconfig.internal.ui.sound.UiSounds
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.accent
import kotlin.math.roundToInt

// List option renderer with drag reordering via a grip handle and optional per-item checkboxes.
// Two layouts: plain (32dp rows) and checkable (40dp rows with a checkbox). Rows are placed by
// offset inside a fixed-height box so the other rows can slide out of the dragged row's way.
// A drop writes the list back to the property. Each row is keyed by a stable id, not its index.

private val PlainListItemHeight: Dp = 32.dp
private val CheckableListItemHeight: Dp = 40.dp
private val ListItemSpacing: Dp = 14.dp

@Composable
private fun listContainerShape(): Shape = LocalTheme.current.sideBarNavigationEntryShape

@Composable
private fun listItemShape(): Shape = LocalTheme.current.sideBarNavigationEntryShape

@Composable
fun DraggableListOption(data: DraggableListOptionData) {
    val theme = LocalTheme.current
    val density = LocalDensity.current

    // All selectable options: the explicit option list, or else the property's current values.
    // Refreshed only when the property itself changes.
    val prop = data.prop
    val allOptions: List<String> = remember(prop) { data.options?.toList() ?: propValueList(data.prop) }
    val optionLabels = data.optionLabels

    // Stable per-row id source, stored in a one-element array so incrementing it never goes
    // through the snapshot state system.
    val idGen = remember(prop) { intArrayOf(0) }

    // Per row: a stable id (composition key) and its value. Index = position on screen; ids never
    // shift with index. Checkable lists show the enabled values first, then the remaining options.
    var items by remember(prop) {
        val ordered = propValueList(data.prop)
        val list = if (data.checkable) {
            val enabled = ordered.toSet()
            // Enabled values keep their saved order. Options not in the property are appended
            // after them, unchecked.
            ordered + allOptions.filter { it !in enabled }
        } else ordered.ifEmpty { allOptions }
        // Ids come from a counter that restarts at 0 for each property, so ids are unique within
        // one list even when values repeat.
        mutableStateOf(list.map { ListEntry(idGen[0]++, it) })
    }
    // Enabled item ids (keyed to the current property); always empty for plain lists.
    var enabledIds by remember(prop) {
        // Matches by value, so if a value appears in several rows, every one of those rows starts
        // checked.
        mutableStateOf(
            if (!data.checkable) emptySet()
            else propValueList(data.prop).let { e ->
                items.filter { it.value in e }.map { it.id }.toSet()
            }
        )
    }

    // Drag state: index of the dragged row (-1 = not dragging), its accumulated offset relative to
    // the drag origin, and the last target index we ticked on.
    var draggingIndex by remember { mutableStateOf(-1) }
    var dragAccum by remember { mutableStateOf(0f) }
    var lastTickIndex by remember { mutableStateOf(-1) }

    val itemHeight = if (data.checkable) CheckableListItemHeight else PlainListItemHeight
    // Distance from one row's top to the next, so row i sits at i * stridePx.
    val stridePx = with(density) { (itemHeight + ListItemSpacing).toPx() }
    // Index the dragged row would drop into; -1 while not dragging.
    val rawTargetIndex =
        if (draggingIndex == -1) -1
        else (draggingIndex + (dragAccum / stridePx).roundToInt()).coerceIn(0, items.lastIndex)

    // Row heights plus the gaps between rows. For 3 checkable rows that is 40*3 + 14*2 = 148dp.
    // coerceAtLeast keeps an empty list at 0dp rather than -14dp.
    val contentHeight: Dp = itemHeight * items.size + ListItemSpacing * (items.size - 1).coerceAtLeast(0)

    // Ticks when the snap target index changes. The offset is clamped so the dragged row stays
    // between the first and last positions of the list.
    val barDragState = rememberDraggableState { delta ->
        if (draggingIndex == -1) return@rememberDraggableState
        // Clamp so the dragged row's top stays between slot 0 and the last slot. With 4 rows,
        // draggingIndex 1 and a 46px stride, dragAccum stays within -46..92.
        dragAccum = (dragAccum + delta).coerceIn(-draggingIndex * stridePx, (items.lastIndex - draggingIndex) * stridePx)
        // Same formula as rawTargetIndex, recomputed from the freshly clamped dragAccum. It rounds
        // to the nearest slot: 70px / 46px ≈ 1.52 rounds to 2, so row 1 targets slot 3.
        val target = (draggingIndex + (dragAccum / stridePx).roundToInt()).coerceIn(0, items.lastIndex)
        if (target != lastTickIndex) {
            lastTickIndex = target
            UiSounds.play(UiSoundEvent.SLIDER_TICK)
        }
    }

    // Container: option width, themed background and border, 15dp padding.
    Box(
        Modifier
            .width(LocalOptionWidth.current)
            .clip(listContainerShape())
            .background(theme.componentBackground, listContainerShape())
            .border(1.dp, theme.borderColor, listContainerShape())
            .padding(15.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Bounded internal scroll: 280dp cap with fading edges.
        val listScroll = rememberScrollState()
        Box(
            Modifier
                .fillMaxWidth()
                .heightIn(max = 280.dp)
                .fadingEdges(listScroll, theme.componentBackground)
                .verticalScroll(listScroll),
        ) {
        // Sized to the full list; rows are positioned by offset below.
        Box(Modifier.fillMaxWidth().height(contentHeight)) {
            items.forEachIndexed { index, item ->
                // Keyed to the row's stable id so each row keeps its own composition across
                // reorders and toggles.
                key(item.id) {
                // Compares positions, not ids. After a reorder, the same row is matched at its new
                // index.
                val isDraggingThis = draggingIndex == index
                // Per-row interaction source; only hover is observed.
                val interactionSource = rememberInteractionSource()
                val isHovered by interactionSource.collectIsHoveredAsState()

                // Pure position slide: only the row's Y offset animates; its size never changes.
                // The dragged row follows the finger directly.
                val baseY = index * stridePx
                val targetY = when {
                    isDraggingThis -> baseY + dragAccum
                    draggingIndex == -1 -> baseY
                    // Dragging down: rows after the origin, up to and including the target, move
                    // up one stride into the vacated slot.
                    rawTargetIndex > draggingIndex && index in (draggingIndex + 1)..rawTargetIndex -> baseY - stridePx
                    // Dragging up: rows from the target up to just before the origin move down one
                    // stride.
                    rawTargetIndex < draggingIndex && index in rawTargetIndex until draggingIndex -> baseY + stridePx
                    else -> baseY
                }
                val slideAnim by animateFloatAsState(targetY)
                // The dragged row uses the raw target so it tracks the pointer without animation
                // lag. The other rows ease to their slot.
                val offsetY = if (isDraggingThis) targetY else slideAnim

                // Dragged row: accent fill; other rows use the component background. Text brightens
                // while dragging or hovered.
                val bgColor by animateColorAsState(
                    if (isDraggingThis) accent
                    else theme.componentBackground,
                )
                val fgColor by animateColorAsState(
                    if (isDraggingThis || isHovered) theme.textColor else theme.textColorSecondary,
                )

                // Offset is applied before height, clip and background, so the whole drawn row
                // slides. zIndex draws the dragged row above the rows it passes.
                val rowModifier = Modifier
                    .fillMaxWidth()
                    .offset { IntOffset(0, offsetY.roundToInt()) }
                    .height(itemHeight)
                    .zIndex(if (isDraggingThis) 1f else 0f)
                    .clip(listItemShape())
                    .background(bgColor, listItemShape())
                    .border(1.dp, theme.borderColor, listItemShape())
                    .hoverable(interactionSource)
                    .padding(horizontal = 12.dp, vertical = 8.dp)

                Row(
                    rowModifier,
                    horizontalArrangement = Arrangement.spacedBy(15.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Drag handle: the grip icon carries a vertical `draggable`, so picking up,
                    // dragging and dropping all happen through it. Drawn in fgColor like the text.
                    Icon(
                        "dots-grid",
                        fgColor,
                        Modifier
                            .size(16.dp)
                            .pointerHoverIcon(PointerIcon.Hand)
                            .draggable(
                                state = barDragState,
                                orientation = Orientation.Vertical,
                                onDragStarted = {
                                    draggingIndex = index
                                    dragAccum = 0f
                                    lastTickIndex = index
                                },
                                onDragStopped = {
                                    // Move the row when the drop target differs, then save either way.
                                    if (rawTargetIndex != draggingIndex) {
                                        // Captured before draggingIndex is reset to -1 below.
                                        val from = draggingIndex
                                        val to = rawTargetIndex
                                        // removeAt first, then insert at the target in the
                                        // shortened list. With [A,B,C,D], moving 0 to 2 gives
                                        // [B,C,A,D], which matches the slot the row was shown
                                        // over.
                                        val newItems = items.toMutableList().apply {
                                            val m = removeAt(from)
                                            add(to, m)
                                        }
                                        items = newItems
                                        save(data, enabledIds, newItems)
                                    } else {
                                        save(data, enabledIds, items)
                                    }
                                    draggingIndex = -1
                                    dragAccum = 0f
                                },
                            ),
                    )
                    if (data.checkable) {
                        val checked = item.id in enabledIds
                        // Toggle by id.
                        CheckboxIndicator(checked) {
                            // The delegated state write is read back immediately, so save receives
                            // the toggled set.
                            enabledIds = if (checked) enabledIds - item.id else enabledIds + item.id
                            save(data, enabledIds, items)
                        }
                    }
                    val maybeIcon = data.icon
                    // A null or empty icon name draws no icon and leaves no gap.
                    if (!maybeIcon.isNullOrEmpty()) {
                        Icon(maybeIcon, fgColor, Modifier.size(16.dp))
                    }
                    Text(
                        text = optionLabels[item.value] ?: item.value,
                        modifier = Modifier.weight(1f, false),
                        color = fgColor,
                        fontSize = 13.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                }  // key(item.id)
            }
        }
        }  // outer vertical scroller
    }
}

/**
 * Non-String elements are dropped. Any value that is neither an Array nor a List yields an empty
 * list.
 */
private fun propValueList(prop: Property<*>): List<String> =
    when (val value = prop.get()) {
        is Array<*> -> value.filterIsInstance<String>()
        is List<*> -> value.filterIsInstance<String>()
        else -> emptyList()
    }

// Write the ordered list back to the property. Plain lists persist every entry (order = position);
// checkable lists only the enabled items, in current order (unchecked omitted).
private fun save(data: DraggableListOptionData, enabledIds: Set<Int>, items: List<ListEntry>) {
    // Checkable lists save only checked rows, in on-screen order. Plain lists save every row.
    val toSave = if (data.checkable) items.filter { it.id in enabledIds } else items
    @Suppress("UNCHECKED_CAST")
    val prop = data.prop as Property<Any>
    // Writes a List if the property currently holds a List, otherwise an Array of the row values.
    val values = toSave.map { it.value }
    prop.set(if (prop.get() is List<*>) values else values.toTypedArray())
}
