/*
 * shows a property's string array as a scrollable, reorderable list, where each row can be dragged
 * by its grip icon and, when the data is checkable, switched on or off with a checkbox. the list
 * is built once per prop from the prop's saved array and the option list, and each entry gets an
 * integer id so rows keep their identity when they move. while a drag is in progress the rows are
 * placed by offsets worked out from the drag distance, and the real reordering only happens on
 * drop. every drop and every checkbox toggle writes the visible order back to the prop through
 * save.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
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
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex

import kotlin.math.roundToInt

import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.internal.ui.api.settings.DraggableListOptionData
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.fadingEdges
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.sound.UiSoundEvent
import org.melmevik.oneconfig.internal.ui.sound.UiSounds
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.accent

/**
 * the list, ids and enabled set are remembered per prop, so a different prop rebuilds them all.
 * the drag state and the measured row height are not keyed on prop, so they carry over.
 */
@Composable
fun DraggableListOption(data: DraggableListOptionData) {
    val theme = LocalTheme.current
    val density = LocalDensity.current

    val prop = data.prop

    // every possible option, in a stable order, regardless of prop state. used for: enabling/disabling
    // via checkbox, adding back items that were previously removed, and fallback if the prop's array
    // is empty at startup. comes from data.options, or the prop's array values if there are none
    val allOptions = remember(prop) { data.options?.toList() ?: propValueList(prop) }
    val optionLabels = data.optionLabels

    // monotonically increasing id generator, used as item keys since the same string value could
    // appear twice in the list
    val idGen = remember(prop) { intArrayOf(0) }
    var items by remember(prop) {
        // order comes from the prop's saved array (or allOptions if it is empty). when checkable, the
        // options missing from the saved array are appended after it so they can be enabled again
        val saved = propValueList(prop).ifEmpty { allOptions }
        val ordered = if (data.checkable) {
            val enabledSet = saved.toSet()
            saved + allOptions.filter { it !in enabledSet }
        } else saved
        // ids are handed out 0, 1, 2… in list order, so entries with equal values still get
        // distinct keys.
        mutableStateOf(ordered.map { ListEntry(idGen[0]++, it) })
    }
    // ids of the enabled items. only tracked when checkable, as non-checkable lists always save
    // every item
    var enabledIds by remember(prop) {
        // if the saved array is empty it falls back to allOptions, so every option starts enabled.
        // matching is by value, so all entries sharing an enabled value are enabled together.
        mutableStateOf(
            if (!data.checkable) emptySet()
            else propValueList(prop).ifEmpty { allOptions }.toSet().let { saved ->
                items.filter { it.value in saved }.map { it.id }.toSet()
            }
        )
    }

    // -1 means no drag is in progress. the target index, the row offsets and the drag handler all
    // check for it first.
    var draggingIndex by remember { mutableStateOf(-1) }
    var dragAccum by remember { mutableStateOf(0f) }
    // itemHeightPx is updated when the first item is laid out, so it stays accurate if theme padding
    // changes
    var itemHeightPx by remember { mutableStateOf(40) }
    val spacingPx = density.roundToPx(14.dp)
    // one stride is a row plus the gap to the next. e.g. a 40px row with 14px spacing at density 1
    // gives 54, and a drag of 80px rounds 80/54 = 1.48 to 1 slot.
    val stridePx = (itemHeightPx + spacingPx).toFloat()

    // while dragging, compute where the dragged item "wants" to go (one slot per stride of drag)
    val dragTargetIndex = if (draggingIndex == -1) -1
    else (draggingIndex + (dragAccum / stridePx).roundToInt()).coerceIn(0, items.lastIndex)

    // height of the whole list in its unshifted layout — used to stop the outer box shifting as
    // individual items translate off their slots
    val contentHeight = with(density) {
        ((itemHeightPx * items.size) + (spacingPx * (items.size - 1).coerceAtLeast(0))).toDp()
    }

    // shared tick sound across all cards: tracks the last slot a dragging item crossed so the sound
    // only plays when the item visually swaps places with a neighbour
    var lastTickIndex by remember { mutableStateOf(-1) }

    // the accumulated drag is clamped so the row cannot pass either end. e.g. dragging index 1 of
    // 4 rows with stride 54 limits dragAccum to -54..108.
    val draggableState = rememberDraggableState { delta ->
        if (draggingIndex == -1) return@rememberDraggableState
        dragAccum = (dragAccum + delta)
            .coerceIn(-(draggingIndex * stridePx), ((items.lastIndex - draggingIndex) * stridePx))
        // same formula as dragTargetIndex, but with the freshly clamped value, so the tick fires
        // as soon as the slot changes rather than on the next recomposition.
        val target = (draggingIndex + (dragAccum / stridePx).roundToInt()).coerceIn(0, items.lastIndex)
        if (target != lastTickIndex) {
            lastTickIndex = target
            UiSounds.play(UiSoundEvent.SLIDER_TICK)
        }
    }

    // outer card with the theme background and border. it takes its width from LocalOptionWidth.
    Box(
        Modifier
            .width(LocalOptionWidth.current)
            .clip(listContainerShape)
            .background(theme.componentBackground, listContainerShape)
            .border(1.dp, theme.borderColor, listContainerShape)
            .padding(15.dp),
    ) {
        val scrollState = rememberScrollState()
        // the list is capped at 280dp tall and scrolls past that, with edges fading into the card
        // background.
        Box(
            Modifier
                .fillMaxWidth()
                .heightIn(max = 280.dp)
                .fadingEdges(scrollState, theme.componentBackground)
                .verticalScroll(scrollState),
        ) {
            // rows all sit at the top of this box and are only moved by offset, so layout alone
            // would size it to one row. the explicit height is what gives the scroll area its full
            // length.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(contentHeight),
            ) {
                // key(item.id) keeps each row's hover and animation state tied to its entry, so it
                // follows the entry when the list is reordered.
                items.forEachIndexed { index, item ->
                    key(item.id) {
                        val isDragging = draggingIndex == index
                        val interactionSource = rememberInteractionSource()
                        val hovered by interactionSource.collectIsHoveredAsState()

                        // base slot for this index, plus a live offset while dragging (this item
                        // follows the cursor, neighbours slide one stride to make room)
                        val baseOffset = index * stridePx
                        val targetOffset = when {
                            isDragging -> baseOffset + dragAccum
                            draggingIndex == -1 -> baseOffset
                            // e.g. dragging index 1 toward target 3 moves rows 2 and 3 up one
                            // stride to fill the gap, and row 0 stays put.
                            dragTargetIndex > draggingIndex && index in (draggingIndex + 1)..dragTargetIndex ->
                                baseOffset - stridePx
                            dragTargetIndex < draggingIndex && index in dragTargetIndex until draggingIndex ->
                                baseOffset + stridePx
                            else -> baseOffset
                        }
                        val animatedOffset by animateFloatAsState(targetOffset)
                        // the dragged row uses the raw offset so it tracks the pointer with no
                        // lag. the other rows ease between slots.
                        val visualOffset = if (isDragging) targetOffset else animatedOffset

                        val bgColor by animateColorAsState(if (isDragging) accent else theme.componentBackground)
                        val contentColor by animateColorAsState(
                            if (isDragging || hovered) theme.textColor else theme.textColorSecondary
                        )

                        // only row 0 reports its height. every row is assumed to be that tall when
                        // computing strides and contentHeight.
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .offset { IntOffset(0, visualOffset.roundToInt()) }
                                .onSizeChanged { if (index == 0) itemHeightPx = it.height }
                                .zIndex(if (isDragging) 1f else 0f)
                                .clip(listItemShape)
                                .background(bgColor, listItemShape)
                                .border(1.dp, theme.borderColor, listItemShape)
                                .hoverable(interactionSource)
                                .padding(horizontal = 12.dp, vertical = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(15.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // only the grip icon carries the draggable modifier, so the checkbox
                            // and label do not start drags.
                            Icon(
                                "dots-grid",
                                contentColor,
                                Modifier
                                    .size(16.dp)
                                    .pointerHoverIcon(PointerIcon.Hand)
                                    .draggable(
                                        draggableState,
                                        orientation = Orientation.Vertical,
                                        onDragStarted = { draggingIndex = index; dragAccum = 0f; lastTickIndex = index },
                                        onDragStopped = {
                                            val dropIndex = (draggingIndex + (dragAccum / stridePx).roundToInt())
                                                .coerceIn(0, items.lastIndex)
                                            if (dropIndex != draggingIndex) {
                                                // e.g. moving index 0 to 2 in [a, b, c] gives [b, c]
                                                // after the removal and [b, c, a] after the insert.
                                                val moved = items.toMutableList().also {
                                                    val e = it.removeAt(draggingIndex)
                                                    it.add(dropIndex, e)
                                                }
                                                items = moved
                                                // the moved list is passed as the override, so the
                                                // saved order matches the new row order.
                                                save(data, items, enabledIds, moved)
                                            } else {
                                                // a drop that lands on its own slot still saves the
                                                // unchanged order and enabled set.
                                                save(data, items, enabledIds)
                                            }
                                            draggingIndex = -1
                                            dragAccum = 0f
                                        },
                                    ),
                            )

                            if (data.checkable) {
                                // checked state comes from the entry id, not its value.
                                val checked = item.id in enabledIds
                                CheckboxIndicator(
                                    checked,
                                    {
                                        // unchecking keeps the row in place. it only drops its
                                        // value from the saved array until it is checked again.
                                        enabledIds = if (checked) enabledIds - item.id else enabledIds + item.id
                                        save(data, items, enabledIds)
                                    },
                                )
                            }

                            // an empty icon path is treated like no icon.
                            data.icon?.takeIf { it.isNotEmpty() }?.let { iconPath ->
                                Icon(iconPath, contentColor, Modifier.size(16.dp))
                            }

                            // the label falls back to the raw value when optionLabels has no entry
                            // for it. long labels are cut to one line with an ellipsis.
                            Text(
                                optionLabels[item.value] ?: item.value,
                                Modifier.weight(1f, fill = false),
                                contentColor,
                                13.sp,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * the prop value may be a String array or a List. non-string elements are dropped, and any other
 * type yields an empty list, which triggers the allOptions fallbacks above.
 */
private fun propValueList(prop: Property<*>): List<String> = when (val v = prop.get()) {
    is Array<*> -> v.filterIsInstance<String>()
    is List<*> -> v.filterIsInstance<String>()
    else -> emptyList()
}

/** saves the ordered values to the prop; when checkable, only the enabled ones. */
@Suppress("UNCHECKED_CAST")
private fun save(
    data: DraggableListOptionData,
    items: List<ListEntry>,
    enabledIds: Set<Int>,
    itemsOverride: List<ListEntry> = items,
) {
    // filtering keeps the displayed order, so a checkable list saves its enabled values top to
    // bottom. it writes an empty array if none are enabled.
    val target = if (data.checkable)
        itemsOverride.filter { it.id in enabledIds }
    else
        itemsOverride
    (data.prop as Property<Any>).set(target.map { it.value }.toTypedArray())
}

/**
 * both shapes read the theme's sidebar entry shape at composition time, so they follow theme
 * changes.
 */
private val listContainerShape: Shape @Composable get() = LocalTheme.current.sideBarNavigationEntryShape
private val listItemShape: Shape @Composable get() = LocalTheme.current.sideBarNavigationEntryShape
