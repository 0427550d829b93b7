/*
 * Renders an editable list option as one rounded plate of entry rows with an add button below it,
 * all driven by a shared ListEntriesState. ListOptionContainer reads the state's entries and
 * places each row at an absolute offset inside a fixed-height box. Drags, Alt+Up/Down and menu
 * actions all call back into that state, and the next composition reflects the change. EntryRow
 * draws a single tile and hands the owner a ListRowContext, so the owner's controls share the
 * row's colour, focus and menu. rowMenu builds the right-click menu from the live state when it is
 * opened, and AddEntryButton appends through the same state.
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.isAltPressed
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
import org.melmevik.design.ui.components.ControlStyle
import org.melmevik.design.ui.components.IconButton
import org.melmevik.design.ui.components.MenuAction
import org.melmevik.design.ui.components.MenuEntry
import org.melmevik.design.ui.components.MenuSeparator
import org.melmevik.design.ui.components.TextButton
import org.melmevik.design.ui.components.contextMenu
import org.melmevik.design.ui.components.reorderHandle
import org.melmevik.design.ui.components.reorderItem
import org.melmevik.design.ui.components.rememberReorderState
import org.melmevik.design.ui.components.ScrollContainer
import org.melmevik.design.ui.internal.components.animatedFrame
import org.melmevik.design.ui.internal.components.containVerticalScroll
import org.melmevik.design.ui.internal.components.Icon
import org.melmevik.design.ui.components.rememberInteractionSource
import org.melmevik.design.ui.internal.components.wheelScroll
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.concentric
import org.melmevik.oneconfig.internal.ui.components.translated

/** The default height of one entry row in a list option. */
internal val ListEntryHeight = 34.dp
/**
 * Gap between rows; the Column also uses it between the scroll area and the add button.
 */
internal val ListEntrySpacing = 8.dp

/** The whole list area is one rounded plate; the entry shapes are kept concentric with it. */
private val ContainerPadding = 8.dp
/**
 * A composable getter because it reads the current theme, so it can only be read during
 * composition.
 */
private val ContainerShape: Shape
    @Composable get() = LocalTheme.current.modCardShape
private val EntryShape: Shape
    @Composable get() = concentric(ContainerShape, ContainerPadding)

/** Remembers the working entries of a list option; they are rebuilt from [initial] whenever [key] changes. */
@Composable
fun <T> rememberListEntries(key: Any?, initial: () -> List<T>, onCommit: (List<T>) -> Unit): ListEntriesState<T> =
    remember(key) { ListEntriesState(initial(), onCommit) }

/** The shared list-option UI: a plate with one row per entry, a drag handle, a remove button, a right-click menu
 * and a trailing add button. The owner draws the controls of one entry via [row]. */
@Composable
fun <T> ListOptionContainer(
    state: ListEntriesState<T>,
    reorderable: Boolean,
    maxEntries: Int,
    addText: Any,
    onAdd: () -> Unit,
    showAddWhenFull: Boolean = false,
    rowInsertActions: Boolean = true,
    minEntries: Int = 0,
    duplicable: Boolean = true,
    entryHeight: Dp = ListEntryHeight,
    maxHeight: Dp = 280.dp,
    containScroll: Boolean = false,
    invalid: (T) -> Boolean = { false },
    row: @Composable RowScope.(ListRowEntry<T>, ListRowContext) -> Unit,
) {
    val theme = LocalTheme.current
    // The entry stride (height + the gap between rows), in px — entry `i` rests at `i * stridePx`.
    val density = LocalDensity.current
    val entries = state.entries
    // For example, 34dp + 8dp = 42dp, which is 84px at density 2, so entry 3 rests at 252px.
    val stridePx = with(density) { (entryHeight + ListEntrySpacing).toPx() }
    // Rows are offset-positioned, so the height is computed by hand: 3 entries of 34dp give 34*3 +
    // 8*2 = 118dp. coerceAtLeast keeps an empty list at 0 instead of -8dp.
    val contentHeight = entryHeight * entries.size + ListEntrySpacing * (entries.size - 1).coerceAtLeast(0)
    // Connects the drag callbacks to the state's reorder and commitReorder; the row keys it tracks
    // are entry ids.
    val reorder = rememberReorderState(Orientation.Vertical, onMove = state::reorder, onDragEnd = state::commitReorder)

    // A maxEntries of 0 or less means no cap, because 0 is never in 1..size. With maxEntries 5 and
    // 5 entries the list is full.
    val full = maxEntries in 1..entries.size
    // With minEntries 1 and a single entry, every trash button is disabled.
    val removable = entries.size > minEntries

    Column(
        Modifier
            .width(LocalOptionWidth.current)
            .clip(ContainerShape)
            .background(theme.componentBackground, ContainerShape)
            .border(1.dp, theme.borderColor, ContainerShape)
            .padding(ContainerPadding),
        verticalArrangement = Arrangement.spacedBy(ListEntrySpacing),
    ) {
        // An empty list skips the scroll area entirely, leaving only the add button in the plate.
        if (entries.isNotEmpty()) {
            val scrollState = rememberScrollState()
            // Wheel capture applies only while content overflows (maxValue > 0). The predicate is
            // remembered per scrollState so it stays the same lambda across recompositions.
            val containment = if (containScroll) Modifier.containVerticalScroll(scrollState).wheelScroll(
                scrollState,
                contain = remember(scrollState) { { scrollState.maxValue > 0 } },
            ) else Modifier
            // heightIn caps the viewport at maxHeight; past that the box scrolls and the scrollbar
            // appears.
            ScrollContainer(
                scrollState,
                Modifier.fillMaxWidth().heightIn(max = maxHeight).then(containment),
                scrollbar = scrollState.maxValue > 0,
                fadingEdges = true,
            ) {
                // The explicit height is needed because offset does not affect measured size.
                // Without it the Box would measure as a single row and there would be nothing to
                // scroll.
                Box(Modifier.fillMaxWidth().height(contentHeight)) {
                    entries.forEachIndexed { index, entry ->
                        // Keyed by the entry id so a row keeps its identity across a reorder.
                        key(entry.id) {
                            val isDragging = reorder.draggingKey == entry.id
                            // The target slot in px, recomputed from the current index on every
                            // composition.
                            val restingOffset = index * stridePx
                            // Other rows slide to their new slot on a spring; the dragged row snaps.
                            val slot = Motion.animateFloatAsState(
                                restingOffset,
                                if (isDragging) snap() else spring(),
                                "listEntryOffset",
                            )
                            val validEntry = !invalid(entry.value)
                            // Layout sits at the target slot, while graphicsLayer shifts the
                            // drawing by the animated lag. For example, when a row moves from
                            // index 2 to 1 at 84px stride, restingOffset becomes 84 while slot is
                            // still 168, so translationY starts at +84 and springs to 0.
                            val rowModifier = Modifier.fillMaxWidth().height(entryHeight)
                                .offset { IntOffset(0, restingOffset.roundToInt()) }
                                .reorderItem(reorder, entry.id, index, false)
                                .graphicsLayer { translationY = slot.value - restingOffset }
                            // A lambda, so the menu is built when it opens and sees the entry's
                            // index at that moment, not at composition.
                            val menuEntries = { rowMenu(state, maxEntries, minEntries, reorderable, rowInsertActions, duplicable, onAdd, entry) }
                            // Alt+Up/Down moves the entry when the list is reorderable.
                            val rowKeyModifier = rowModifier.contextMenu(entries = menuEntries)
                                .onPreviewKeyEvent { event ->
                                    val delta = if (reorderable) event.reorderDelta() else 0
                                    // Returning true consumes the key before the focused field
                                    // inside the row receives it; every other key passes through.
                                    if (delta != 0) {
                                        state.moveBy(entry.id, delta)
                                        true
                                    } else {
                                        false
                                    }
                                }
                            // Binds this entry so EntryRow only has to supply the ListRowContext.
                            val rowContent: @Composable RowScope.(ListRowContext) -> Unit = { rowContext -> row(entry, rowContext) }
                            // Only a reorderable list gets a drag handle.
                            val dragHandle = if (reorderable) remember(reorder, entry) { { mod: Modifier -> mod.reorderHandle(reorder, entry.id) } } else null
                            val onRemove: () -> Unit = remember(state, entry) { { state.remove(entry.id) } }
                            // The same menu builder is passed to the row so its content can reach
                            // it through ListRowContext.
                            EntryRow(validEntry, isDragging, rowKeyModifier, dragHandle, removable, onRemove, menuEntries, rowContent)
                        }
                    }
                }
            }
        }

        // showAddWhenFull keeps the button visible even once maxEntries is reached.
        if (showAddWhenFull || !full) {
            // onAdd is handed to the state, which decides how the new entry is produced and
            // appended.
            val onAddAtEnd: () -> Unit = { state.addAtEnd(onAdd) }
            AddEntryButton(addText, entryHeight, onAddAtEnd)
        }
    }
}

/** Returns -1 for Alt+Up, 1 for Alt+Down on key down, and 0 otherwise. */
fun KeyEvent.reorderDelta(): Int {
    // Only KeyDown counts, so the matching KeyUp never moves the entry a second time.
    if (type == KeyEventType.KeyDown && isAltPressed) {
        return when (key) {
            Key.DirectionUp -> -1
            Key.DirectionDown -> 1
            else -> 0
        }
    }
    // Any key without Alt, or any event that is not KeyDown, yields 0, which ListOptionContainer
    // treats as "not handled".
    return 0
}

// One entry row: an optional drag handle, the owner's content and a remove button on a single rounded tile.
@Composable
private fun EntryRow(
    valid: Boolean,
    dragging: Boolean,
    rowModifier: Modifier,
    dragHandle: ((Modifier) -> Modifier)?,
    removable: Boolean,
    onRemove: () -> Unit,
    rowMenu: () -> List<MenuEntry>,
    content: @Composable RowScope.(ListRowContext) -> Unit,
) {
    val theme = LocalTheme.current
    // Tracks hover over the whole tile, because hoverable is attached to the tile modifier below.
    val rowInteraction = rememberInteractionSource()
    val rowHovered by rowInteraction.collectIsHoveredAsState()
    // Given to the owner through ListRowContext; focus reported by the owner's field feeds
    // fieldFocused.
    val fieldInteraction = rememberInteractionSource()
    val fieldFocused by fieldInteraction.collectIsFocusedAsState()

    // The content color brightens while the row is dragged, hovered or its field is focused.
    val contentColor = Motion.animateColorAsState(if (dragging || rowHovered || fieldFocused) theme.textColor else theme.textColorSecondary)
    // Invalid entries get the error outline.
    val outlineColor = Motion.animateColorAsState(if (valid) theme.borderColor else theme.error)
    // Wrapped in lambdas so animatedFrame reads the colours at draw time and follows the animated
    // outline colour without rebuilding the modifier.
    val outlineBackground = remember(theme) { { theme.modCardBackground } }
    val outlineBorder = remember(outlineColor) { { outlineColor.value } }
    // Padding comes last, so it insets only the contents while clip, frame and hover cover the
    // full tile.
    val tileModifier = rowModifier.clip(EntryShape).graphicsLayer {}.animatedFrame(EntryShape, outlineBackground, accentAlpha = null, border = outlineBorder).hoverable(rowInteraction).padding(horizontal = 10.dp)
    Row(
        tileModifier,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (dragHandle != null) {
            // Passed as a provider so the icon tint follows the animated content colour.
            val handleColor = remember(contentColor) { { contentColor.value } }
            Icon("dots-grid", modifier = dragHandle(Modifier.size(16.dp).pointerHoverIcon(PointerIcon.Hand)), tintProducer = handleColor)
        }
        // The owner receives the animated colour, the field interaction source, the current focus
        // flag and the menu builder.
        content(ListRowContext(contentColor, fieldInteraction, fieldFocused, rowMenu))
        // Stays visible when removal is not allowed but is disabled, so the row layout keeps the
        // same width.
        IconButton(
            "trash",
            translated("oneconfig.list.remove", "Remove"),
            onRemove,
            enabled = removable,
            size = ControlSize.Compact,
        )
    }
}

// The compact add button shown below the entries.
@Composable
private fun AddEntryButton(label: Any, entryHeight: Dp, onClick: () -> Unit) {
    // Given the same height as an entry row so it lines up with the rows above.
    TextButton(
        label.asStyledLabel(),
        "plus",
        onClick,
        modifier = Modifier.height(entryHeight),
        size = ControlSize.Compact,
        style = ControlStyle.Ghost,
    )
}

// Builds the row's menu from the live `state`, so move/duplicate/insert use the entry's current index.
private fun <T> rowMenu(
    state: ListEntriesState<T>,
    maxEntries: Int,
    minEntries: Int,
    reorderable: Boolean,
    rowInsertActions: Boolean,
    duplicable: Boolean,
    onAdd: () -> Unit,
    entry: ListRowEntry<T>,
): List<MenuEntry> = buildList {
    // If the entry no longer exists in the state (index -1), the menu is left empty.
    val index = state.indexOf(entry.id).also { if (it < 0) return@buildList }
    // Uses the same cap rule as full: a maxEntries of 0 or less never blocks adding.
    val canAdd = maxEntries <= 0 || state.size < maxEntries
    // Matches removable in ListOptionContainer, but reads the live size.
    val canRemove = state.size > minEntries
    if (reorderable) {
        // Disabled on the first row; the shortcut text mirrors the Alt+Up handling in
        // reorderDelta.
        add(MenuAction(translated("oneconfig.list.move_up", "Move up"), { state.moveBy(entry.id, -1) }, icon = "up", enabled = index > 0, shortcutHint = translated("oneconfig.list.move_up.shortcut", "Alt+Up")))
        // Disabled on the last row (index size - 1).
        add(MenuAction(translated("oneconfig.list.move_down", "Move down"), { state.moveBy(entry.id, 1) }, icon = "down", enabled = index < state.size - 1, shortcutHint = translated("oneconfig.list.move_down.shortcut", "Alt+Down")))
        add(MenuSeparator)
    }
    if (rowInsertActions) {
        // Duplicate is only offered when duplicable, and it follows the same cap as insert.
        if (duplicable) add(MenuAction(translated("oneconfig.list.duplicate", "Duplicate"), { state.duplicate(entry.id) }, icon = "copy-plus", enabled = canAdd))
        add(MenuAction(translated("oneconfig.list.insert_above", "Insert above"), { state.insertAbove(entry.id, onAdd) }, icon = "plus", enabled = canAdd))
        add(MenuSeparator)
    }
    // Remove is always listed, even when disabled, so the menu never ends in a bare separator.
    add(MenuAction(translated("oneconfig.list.remove", "Remove"), { state.remove(entry.id) }, icon = "trash", enabled = canRemove, style = ControlStyle.Danger))
}
