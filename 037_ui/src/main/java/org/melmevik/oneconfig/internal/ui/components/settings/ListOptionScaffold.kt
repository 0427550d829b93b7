package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.graphics.Color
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
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.fadingEdges
import org.melmevik.oneconfig.internal.ui.components.onClick
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.sound.UiSoundEvent
import org.melmevik.oneconfig.internal.ui.sound.UiSounds
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.concentric
import kotlin.math.roundToInt

/** Height of a list entry row. */
val ListEntryHeight: Dp = 34.dp

/** Vertical gap between entry rows. */
val ListEntrySpacing: Dp = 8.dp

/** Border color for a row flagged by its validator. */
val ListInvalidColor: Color = Color(0xFFFF4444)

/**
 * This is both the container's inner padding and the inset used for concentric entry shapes.
 * Changing one without the other misaligns the rounded corners.
 */
private val ContainerPadding: Dp = 8.dp

/**
 * Outer shape of the list container; entry shapes are made concentric to it, inset by [ContainerPadding].
 */
@Composable
private fun getContainerShape(): Shape = LocalTheme.current.modCardShape

/**
 * Entries and the add button both use this shape, so they line up with the container's rounded
 * edge.
 */
@Composable
private fun getEntryShape(): Shape = getContainerShape().concentric(ContainerPadding)

/**
 * Remembers the entry state of a list option, creating a fresh one whenever [key] changes.
 *
 * @param initial the starting values; only read when the state is (re)created.
 * @param onCommit passed on to the created [ListEntriesState].
 */
@Composable
fun <T> rememberListEntries(
    key: Any?,
    initial: List<T>,
    onCommit: (List<T>) -> Unit,
): ListEntriesState<T> = remember(key) { ListEntriesState(initial, onCommit) }

/**
 * Scaffolding for stacked-option list UIs: a container with keyed entry rows, optional drag-to-reorder,
 * remove buttons and an add footer. The fields of each row are supplied by [row].
 */
@Composable
fun <T> ListOptionContainer(
    state: ListEntriesState<T>,
    reorderable: Boolean,
    maxEntries: Int,
    addText: Any,
    onAdd: () -> Unit,
    entryHeight: Dp = ListEntryHeight,
    maxHeight: Dp = 280.dp,
    invalid: (T) -> Boolean = { false },
    row: @Composable RowScope.(ListRowEntry<T>, ListRowContext) -> Unit,
) {
    val theme = LocalTheme.current
    val density = LocalDensity.current
    val entries = state.entries
    // Slot pitch in the list (entry height plus the gap between rows), in px so we can move by pixels.
    val stridePx = with(density) { (entryHeight + ListEntrySpacing).toPx() }
    // Which entry is being dragged (-1 = none) and how far, in px, from where it started.
    var draggingIndex by remember { mutableStateOf(-1) }
    // This is kept in px and reset to 0 on both drag start and drag stop, so a new drag never
    // inherits an old offset.
    var dragAccum by remember { mutableStateOf(0f) }
    // Last logical slot we echoed a tick for, so the sound fires once per slot passed,
    // not per frame.
    var lastTickIndex by remember { mutableStateOf(-1) }

    // Move `draggingIndex` by the pixels it's been dragged, rounded into whole slots and clamped to
    // the list. -1 = no drag.
    val dragTarget = if (draggingIndex == -1) -1 else
        (draggingIndex + (dragAccum / stridePx).roundToInt()).coerceIn(0, entries.lastIndex)
    // Keep the container from collapsing mid-drag (rows move via offset, not layout).
    val contentHeight = entryHeight * entries.size + ListEntrySpacing * (entries.size - 1).coerceAtLeast(0)

    val dragState = rememberDraggableState(
        remember(stridePx, entries) {
            { delta: Float ->
                if (draggingIndex != -1) {
                    // Clamp the accumulator to the list extent so scrubbing off the top/bottom stops
                    // at the end rather than piling up.
                    dragAccum = (dragAccum + delta).coerceIn(
                        -draggingIndex * stridePx,
                        (entries.lastIndex - draggingIndex) * stridePx,
                    )
                    // This repeats the dragTarget formula on the fresh accumulator, because
                    // dragTarget itself is only updated on recomposition. A row switches slots
                    // once it has moved half a stride: with a 42px stride, 22px rounds to one
                    // slot.
                    val target = (draggingIndex + (dragAccum / stridePx).roundToInt())
                        .coerceIn(0, entries.lastIndex)
                    // Echo the slider's click as the dragged row passes each slot.
                    if (target != lastTickIndex) {
                        // Storing the slot before playing makes each slot tick once, even though
                        // deltas arrive every frame.
                        lastTickIndex = target
                        UiSounds.play(UiSoundEvent.SLIDER_TICK)
                    }
                }
            }
        },
    )

    Column(
        Modifier
            .width(LocalOptionWidth.current)
            .clip(getContainerShape())
            .background(theme.componentBackground, getContainerShape())
            .border(1.dp, theme.borderColor, getContainerShape())
            .padding(ContainerPadding),
        verticalArrangement = Arrangement.spacedBy(ListEntrySpacing),
    ) {
        if (entries.isNotEmpty()) {
            // The scroll state is only remembered while entries exist, so emptying the list resets
            // the scroll position.
            val scrollState = rememberScrollState()
            // maxHeight bounds the entries only; the add button sits outside the scrolling box.
            Box(
                Modifier.fillMaxWidth()
                    .heightIn(max = maxHeight)
                    .fadingEdges(scrollState, theme.componentBackground)
                    .verticalScroll(scrollState),
            ) {
                // Every row is laid out at the top of this Box and separated only by its offset,
                // so the Box needs an explicit height. With 3 entries of 34dp and 8dp gaps, that
                // is 3*34 + 2*8 = 118dp.
                Box(Modifier.fillMaxWidth().height(contentHeight)) {
                    entries.forEachIndexed { i, entry ->
                        key(entry.id) {
                            // Dragging is tracked by index, not by id, so the list must not be
                            // reordered or shortened while a drag is in progress.
                            val dragging = draggingIndex == i
                            val restingTarget = i * stridePx
                            // The row being dragged sticks to the cursor; every other row animates
                            // between slots rather than snapping.
                            val target = when {
                                // The accumulator is clamped in the drag callback, so the held row
                                // can't be dragged past the first or last slot.
                                dragging -> restingTarget + dragAccum
                                draggingIndex == -1 -> restingTarget
                                // Dragging down: rows below it slide up one slot.
                                dragTarget > draggingIndex && i in (draggingIndex + 1)..dragTarget -> restingTarget - stridePx
                                // Dragging up: rows from the target slot up to the dragged row slide down one slot.
                                dragTarget < draggingIndex && i in dragTarget until draggingIndex -> restingTarget + stridePx
                                else -> restingTarget
                            }
                            // This sits inside key(entry.id), so each animation stays with its
                            // entry after a reorder instead of jumping to whichever row takes its
                            // index.
                            val animated by animateFloatAsState(target)
                            // Keep the dragged row still (no animation while held); use the animated position otherwise.
                            val visualOffset = if (dragging) target else animated

                            // The raised zIndex draws the held row over the rows it overlaps while
                            // they slide past.
                            EntryRow(
                                valid = !invalid(entry.value),
                                dragging = dragging,
                                modifier = Modifier.fillMaxWidth()
                                    .height(entryHeight)
                                    .offset { IntOffset(0, visualOffset.roundToInt()) }
                                    .zIndex(if (dragging) 1f else 0f),
                                dragHandle = if (reorderable) remember(dragState, i, dragTarget, state) {
                                    { handleModifier: Modifier ->
                                        handleModifier.draggable(
                                            state = dragState,
                                            orientation = Orientation.Vertical,
                                            // Grab the row and reset the accumulator and the tick echo.
                                            onDragStarted = {
                                                draggingIndex = i
                                                dragAccum = 0f
                                                lastTickIndex = i
                                            },
                                            // Release the row and commit its new spot.
                                            onDragStopped = {
                                                val from = draggingIndex
                                                draggingIndex = -1
                                                dragAccum = 0f
                                                if (from != -1 && dragTarget != from) {
                                                    // Remove-then-insert leaves the row at index
                                                    // dragTarget in the final list. For example, [A, B,
                                                    // C, D] with from 0 and target 2 becomes [B, C, D],
                                                    // then [B, C, A, D], so A ends at index 2. This
                                                    // reads the dragTarget captured when the handle
                                                    // lambda was last remembered, which is why
                                                    // dragTarget is one of its remember keys.
                                                    val moved = state.entries.toMutableList().apply {
                                                        val moving = removeAt(from)
                                                        add(dragTarget, moving)
                                                    }
                                                    state.reorder(moved)
                                                }
                                            },
                                        )
                                    }
                                } else {
                                    // Without a handle, the grip icon is not drawn at all.
                                    null
                                },
                                onRemove = remember(state, entry) { { state.remove(entry.id) } },
                            ) { ctx -> row(entry, ctx) }
                        }
                    }
                }
            }
        }
        // A maxEntries of zero or less means unlimited. Otherwise the add button disappears once
        // the list is full and comes back after a removal.
        if (maxEntries <= 0 || entries.size < maxEntries) {
            AddEntryButton(addText, entryHeight, onAdd)
        }
    }
}

/**
 * This draws one entry: an optional grip, the caller's fields, then a remove icon. Text and icon
 * color follow the row's hover, focus and drag state.
 */
@Composable
private fun EntryRow(
    valid: Boolean,
    dragging: Boolean,
    modifier: Modifier,
    dragHandle: ((Modifier) -> Modifier)?,
    onRemove: () -> Unit,
    content: @Composable RowScope.(ListRowContext) -> Unit,
) {
    val theme = LocalTheme.current
    val entryInteractionSource = rememberInteractionSource()
    val isHovered by entryInteractionSource.collectIsHoveredAsState()
    val subOptionInteractionSource = rememberInteractionSource()
    val isFocused by subOptionInteractionSource.collectIsFocusedAsState()
    // The row brightens while it is held, hovered, or while a field inside it has focus. That
    // focus is reported through the interaction source handed to the row content.
    val contentColor = animateColorAsState(if (dragging || isHovered || isFocused) theme.textColor else theme.textColorSecondary).value
    // Invalid rows keep their red border until the validator accepts the value; the color change
    // is animated.
    val borderColor = animateColorAsState(if (valid) theme.borderColor else ListInvalidColor).value
    Row(
        modifier
            .clip(getEntryShape())
            .background(theme.modCardBackground, getEntryShape())
            .border(1.dp, borderColor, getEntryShape())
            .hoverable(entryInteractionSource)
            .padding(horizontal = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        if (dragHandle != null) {
            // Only the grip icon receives the draggable modifier, so clicks and drags elsewhere in
            // the row reach its fields.
            Icon("dots-grid", contentColor, dragHandle(Modifier.size(16.dp).pointerHoverIcon(PointerIcon.Hand)))
        }
        content(ListRowContext(contentColor, subOptionInteractionSource, isFocused, null))
        // The trash icon has its own interaction source, so hovering it is tracked apart from the
        // row's hover state.
        Icon(
            "trash",
            contentColor,
            Modifier.size(16.dp).pointerHoverIcon(PointerIcon.Hand)
                .onClick(rememberInteractionSource(), onRemove),
        )
    }
}

/**
 * This footer row appends an entry. Unlike entry rows it has no background fill, only a border.
 */
@Composable
private fun AddEntryButton(label: Any, entryHeight: Dp, onClick: () -> Unit) {
    val theme = LocalTheme.current
    val addInteractionSource = rememberInteractionSource()
    val isHovered by addInteractionSource.collectIsHoveredAsState()
    val contentColor = animateColorAsState(if (isHovered) theme.textColor else theme.textColorSecondary).value
    Row(
        Modifier
            .fillMaxWidth()
            .height(entryHeight)
            .clip(getEntryShape())
            .border(1.dp, theme.borderColor, getEntryShape())
            .pointerHoverIcon(PointerIcon.Hand)
            .hoverable(addInteractionSource)
            .onClick(addInteractionSource, onClick)
            .padding(horizontal = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Icon("plus", contentColor, Modifier.size(16.dp))
        // The weight makes the label take the width left after the icon, so long labels are cut
        // with an ellipsis instead of widening the row.
        Text(label, color = contentColor, fontSize = 13.sp, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
