/*
 * Renders a framed list editor for one settings option, with rows placed by hand inside a
 * fixed-height track, all within a scroll container. The rows and all edits live in a
 * ListEntriesState: drag gestures call reorder on each move and commitReorder when the drag ends,
 * while Alt+Up/Down, the context menu, the trash button and the add button call moveBy, duplicate,
 * insertAbove, remove and addAtEnd. Each row gets its menu from rowEntries, which looks up the
 * entry's current index by id when the menu is built. The caller draws each row's content through
 * the row lambda, which receives the entry and a ListRowContext.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.animation.core.snap
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.Orientation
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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.components.ControlSize
import org.melmevik.design.ui.components.IconButton
import org.melmevik.design.ui.components.MenuAction
import org.melmevik.design.ui.components.MenuEntry
import org.melmevik.design.ui.components.MenuSeparator
import org.melmevik.design.ui.components.ScrollContainer
import org.melmevik.design.ui.components.TextButton
import org.melmevik.design.ui.components.contextMenu
import org.melmevik.design.ui.components.reorderHandle
import org.melmevik.design.ui.components.reorderItem
import org.melmevik.design.ui.components.rememberReorderState
import org.melmevik.design.ui.internal.components.animatedFrame
import org.melmevik.design.ui.internal.components.rememberInteractionSource
import org.melmevik.design.ui.internal.components.Icon
import org.melmevik.design.ui.internal.components.containVerticalScroll
import org.melmevik.design.ui.internal.components.wheelScroll
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.design.ui.internal.themes.concentric
import org.melmevik.oneconfig.internal.ui.components.I18n
import org.melmevik.oneconfig.internal.ui.components.translated

internal val ListEntryHeight = 34.dp
internal val ListEntrySpacing = 8.dp

private val ContainerPadding = 8.dp
private val containerShape: Shape
    @Composable get() = LocalTheme.current.modCardShape
/**
 * Row corners are derived from the container shape and the container padding, so the row shape
 * follows the outer frame inset by that padding.
 */
private val entryShape: Shape
    @Composable get() = containerShape.concentric(ContainerPadding)

/**
 * The state is built only when key changes, so initial runs once per key and the first onCommit
 * passed is kept; later onCommit lambdas are ignored until key changes.
 */
@Composable
internal fun <T> rememberListEntries(
    key: Any?,
    initial: () -> List<T>,
    onCommit: (List<T>) -> Unit,
): ListEntriesState<T> = remember(key) { ListEntriesState(initial(), onCommit) }

/**
 * The framed, vertical-only list option panel — scrolling, drag-reorderable rows
 * and the add-entry button. The caller owns the row content.
 */
@Composable
internal fun <T : Any> ListOptionContainer(
    state: ListEntriesState<T>,
    reorderable: Boolean,
    maxEntries: Int,
    addText: I18n,
    onAdd: () -> Unit,
    /**
     * When false (the default), the add-entry button is hidden once the list hits
     * [maxEntries].
     */
    showAddWhenFull: Boolean = false,
    rowInsertActions: Boolean = true,
    entryHeight: Dp = ListEntryHeight,
    maxHeight: Dp = 280.dp,
    containScroll: Boolean = false,
    invalid: (T) -> Boolean = { false },
    row: @Composable RowScope.(entry: ListRowEntry<T>, context: ListRowContext) -> Unit,
) {
    val theme = LocalTheme.current
    val density = LocalDensity.current
    val entries = state.entries
    // One slot is a row plus the gap below it: with the defaults, 34 + 8 = 42dp, which is the
    // distance between the tops of neighbouring rows.
    val slotHeight = entryHeight + ListEntrySpacing
    val stridePx = with(density) { slotHeight.toPx() }
    // Three rows give 34*3 + 8*2 = 118dp; an empty list gives 0 because the gap count is clamped
    // at zero.
    val contentHeight = entryHeight * entries.size + ListEntrySpacing * (entries.size - 1).coerceAtLeast(0)

    // onMove fires with from/to indices while the drag is in progress, reordering the state live;
    // onCommit runs once when the drag finishes.
    val reorder = rememberReorderState(
        orientation = Orientation.Vertical,
        onMove = { from, to -> state.reorder(from, to) },
        onCommit = { state.commitReorder() },
    )

    // A maxEntries of zero or less means there is no limit, so the list is never full.
    val full = maxEntries > 0 && entries.size >= maxEntries

    Column(
        Modifier
            .width(LocalOptionWidth.current)
            .clip(containerShape)
            .background(theme.componentBackground, containerShape)
            .border(1.dp, theme.borderColor, containerShape)
            .padding(ContainerPadding),
        verticalArrangement = Arrangement.spacedBy(ListEntrySpacing),
    ) {
        if (entries.isNotEmpty()) {
            val scrollState = rememberScrollState()
            // Only with containScroll are the scroll-containing and wheel modifiers added; the
            // wheel condition is true only when the content is taller than the viewport.
            val scrollModifier = if (containScroll) {
                Modifier.containVerticalScroll(scrollState).wheelScroll(scrollState) { scrollState.maxValue > 0 }
            } else {
                Modifier
            }
            ScrollContainer(
                scrollState,
                Modifier
                    .fillMaxWidth()
                    .heightIn(max = maxHeight)
                    .then(scrollModifier),
                showScrollbar = scrollState.maxValue > 0,
                fadeEdges = true,
            ) {
                // Fixed-height track of explicitly placed rows. Rows spring to their
                // new slot; the dragged row snaps so it follows the pointer directly.
                Box(Modifier.fillMaxWidth().height(contentHeight)) {
                    // key(entry.id) ties each row's composition and animation state to the entry
                    // id rather than its index, so that state travels with the row when rows are
                    // reordered.
                    entries.forEachIndexed { i, entry ->
                        key(entry.id) {
                            val dragging = reorder.draggingKey == entry.id
                            // The row is laid out at its target slot, and the graphics-layer
                            // translation (animatedY - baseY) draws it at the animated position.
                            // For example, a row moving from index 0 to 2 at density 1 has baseY
                            // jump from 0 to 84, so it starts drawn at -84 and springs back to 0.
                            // A dragged row uses snap, so there is no lag behind the pointer.
                            val baseY = i * stridePx
                            val animatedY by Motion.animateFloatAsState(
                                baseY,
                                if (dragging) snap() else spring(),
                                label = "listEntryOffset",
                            )
                            // The caller's invalid predicate only changes the border colour; the
                            // entry stays in the list and can still be edited.
                            val rowValid = !invalid(entry.value)
                        EntryRow(
                            valid = rowValid,
                            dragging = dragging,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(entryHeight)
                                .offset { IntOffset(0, baseY.roundToInt()) }
                                .reorderItem(reorder, entry.id, i, false)
                                .graphicsLayer { translationY = animatedY - baseY }
                                .contextMenu { rowEntries(state, maxEntries, reorderable, rowInsertActions, onAdd, entry) }
                                // Alt+Up / Alt+Down move the row.
                                .onPreviewKeyEvent { event ->
                                    val delta = event.reorderDelta()
                                    // The key event is consumed only when a move actually happens,
                                    // so other keys and non-reorderable lists still pass events to
                                    // the row content.
                                    if (reorderable && delta != 0) {
                                        state.moveBy(entry.id, delta)
                                        true
                                    } else {
                                        false
                                    }
                                },
                            dragHandle = if (reorderable) { { it.reorderHandle(reorder, entry.id) } } else null,
                            onRemove = { state.remove(entry.id) },
                            rowEntries = { rowEntries(state, maxEntries, reorderable, rowInsertActions, onAdd, entry) },
                        ) { context -> row(entry, context) }
                        }
                    }
                }
            }
        }
        // Once the list is full, the add button is dropped unless the caller opts to keep it.
        if (showAddWhenFull || !full) {
            AddEntryButton(addText, entryHeight) { state.addAtEnd(onAdd) }
        }
    }
}

/**
 * Gives -1 for Alt+Up and +1 for Alt+Down on a key-down event; it gives 0 for key-up, for missing
 * Alt and for any other key.
 */
internal fun KeyEvent.reorderDelta(): Int {
    if (type != KeyEventType.KeyDown || !isAltPressed) return 0
    return when (key) {
        Key.DirectionUp -> -1
        Key.DirectionDown -> 1
        else -> 0
    }
}

/** One list row: optional drag handle + row content + trash. */
@Composable
private fun EntryRow(
    valid: Boolean,
    dragging: Boolean,
    modifier: Modifier,
    dragHandle: ((Modifier) -> Modifier)?,
    onRemove: () -> Unit,
    rowEntries: () -> List<MenuEntry>,
    content: @Composable RowScope.(ListRowContext) -> Unit,
) {
    val theme = LocalTheme.current
    val interaction = rememberInteractionSource()
    val hovered by interaction.collectIsHoveredAsState()
    val focusInteraction = rememberInteractionSource()
    val focused by focusInteraction.collectIsFocusedAsState()
    // Kept as a State instead of a delegate so it can go into ListRowContext and into the icon
    // tint lambda, which read the current value whenever they use it. Dragging, hovering or focus
    // switches the text colour to the primary one.
    val contentColor = Motion.animateColorAsState(
        if (dragging || hovered || focused) theme.textColor else theme.textColorSecondary,
    )
    // Invalid entries get an error-colored border.
    val borderColor by Motion.animateColorAsState(if (valid) theme.borderColor else theme.error)
    Row(
        modifier
            .clip(entryShape)
            .graphicsLayer {}
            .animatedFrame(
                shape = entryShape,
                fill = { theme.modCardBackground },
                border = { borderColor },
            )
            .hoverable(interaction)
            .padding(horizontal = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The drag handle lambda wraps the icon's modifier, so only the grip icon starts a drag
        // and shows the hand cursor.
        if (dragHandle != null) {
            Icon(
                "dots-grid",
                modifier = dragHandle(Modifier.size(16.dp).pointerHoverIcon(PointerIcon.Hand)),
                tint = { contentColor.value },
            )
        }
        // focusInteraction is only collected here, so the focus highlight depends on the row
        // content attaching this interaction source to something focusable.
        content(ListRowContext(contentColor, focusInteraction, focused, rowEntries))
        // The trash button removes the entry right away, the same action as the last context-menu
        // item.
        IconButton(
            "trash",
            translated("oneconfig.list.remove", "Remove"),
            onRemove,
            size = ControlSize.Compact,
            borderless = true,
        )
    }
}

@Composable
private fun AddEntryButton(label: I18n, entryHeight: Dp, onClick: () -> Unit) {
    TextButton(
        label.asStyledLabel(),
        "plus",
        onClick,
        Modifier.height(entryHeight),
        size = ControlSize.Compact,
        borderless = true,
    )
}

/**
 * Builds the context menu from the entry's current position each time it is called, so the enabled
 * states match the list at that moment.
 */
private fun <T> rowEntries(
    state: ListEntriesState<T>,
    maxEntries: Int,
    reorderable: Boolean,
    rowInsertActions: Boolean,
    onAdd: () -> Unit,
    entry: ListRowEntry<T>,
): List<MenuEntry> {
    val index = state.indexOf(entry.id)
    // If the entry has already been removed, the menu is empty.
    if (index < 0) return emptyList()
    // Same limit rule as the container: a non-positive maxEntries never blocks duplicate or
    // insert.
    val canAdd = maxEntries <= 0 || state.size < maxEntries
    return buildList {
        if (reorderable) {
            // With 3 entries, index 0 disables Move up and index 2 disables Move down (2 < 3 - 1
            // is false).
            add(MenuAction(translated("oneconfig.list.move_up", "Move up"), { state.moveBy(entry.id, -1) }, iconId = "up", enabled = index > 0, shortcut = translated("oneconfig.list.move_up.shortcut", "Alt+Up")))
            add(MenuAction(translated("oneconfig.list.move_down", "Move down"), { state.moveBy(entry.id, 1) }, iconId = "down", enabled = index < state.size - 1, shortcut = translated("oneconfig.list.move_down.shortcut", "Alt+Down")))
            add(MenuSeparator)
        }
        // Insert actions are optional per list; they stay visible but disabled once the list is
        // full.
        if (rowInsertActions) {
            add(MenuAction(translated("oneconfig.list.duplicate", "Duplicate"), { state.duplicate(entry.id) }, iconId = "copy-plus", enabled = canAdd))
            add(MenuAction(translated("oneconfig.list.insert_above", "Insert above"), { state.insertAbove(entry.id, onAdd) }, iconId = "plus", enabled = canAdd))
            add(MenuSeparator)
        }
        // Remove is always present and enabled, marked destructive, and ends the menu after any
        // separators above it.
        add(MenuAction(translated("oneconfig.list.remove", "Remove"), { state.remove(entry.id) }, iconId = "trash", destructive = true))
    }
}
