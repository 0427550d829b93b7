/*
 * Shows a list of numbers that the user can reorder by dragging, edit, remove and add to, with
 * data read from and written to a NumberChainOptionData. The rows sit in a fixed-height box and
 * are placed by pixel offsets. During a drag, shared state holds the dragged index and the
 * accumulated pixel distance; each row derives its own offset from these. Every change goes
 * through a local commit that writes the values and then re-reads them, so the list shown always
 * reflects what the data returned. Tapping a label opens ChainValueEditor, which reports one
 * parsed and clamped value back.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import kotlin.math.roundToInt
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.components.ControlSize
import org.melmevik.design.ui.components.IconButton
import org.melmevik.design.ui.components.TextButton
import org.melmevik.design.ui.components.TextField
import org.melmevik.design.ui.components.control
import org.melmevik.design.ui.internal.components.Icon
import org.melmevik.design.ui.internal.components.animatedFrame
import org.melmevik.design.ui.internal.components.filterNumberInput
import org.melmevik.design.ui.components.rememberInteractionSource
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.design.ui.internal.themes.accent
import org.melmevik.design.ui.internal.themes.animateAccentColorAsState
import org.melmevik.oneconfig.internal.ui.api.settings.NumberChainOptionData
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.sound.UiSoundEvent
import org.melmevik.oneconfig.internal.ui.sound.UiSounds

/**
 * A getter rather than a stored value, so each use reads the field shape of whichever theme is
 * current in that composition.
 */
private val chainShape @Composable get() = LocalTheme.current.shapes.field

/**
 * 数字链列表（见 [NumberChainOptionData]）：上下拖动调整顺序，前 [NumberChainOptionData.lockedLeading] 行固定不可拖动；
 * 每行一个值，可激活后编辑，条目数少于 [NumberChainOptionData.maxEntries] 时可添加。
 */
@Composable
fun NumberChainOption(data: NumberChainOptionData) {
    val theme = LocalTheme.current
    val density = LocalDensity.current
    // 条目 id 计数器，id 用作行的 key
    val idGen = remember(data.prop) { intArrayOf(0) }
    val entries = remember(data.prop) { mutableStateOf(data.read().map { ChainEntry(idGen[0]++, it.toFloat()) }) }
    // -1 means no row is being edited; any other value is the id of the row showing the editor.
    val editingId = remember(data.prop) { mutableStateOf(-1) }
    // -1 means no drag is in progress; otherwise this is the index the dragged row started from.
    val draggingIndex = remember { mutableStateOf(-1) }
    val dragAccum = remember { mutableStateOf(0f) }
    // 36 is only a starting guess in pixels; the first row overwrites it with its measured height.
    val rowHeightPx = remember { mutableStateOf(36) }
    // 拖动时上次响声对应的目标索引，越过新位置就响一声
    val lastTickIndex = remember { mutableStateOf(-1) }

    // 写回后重新读取，条目重新分配 id
    fun commit(next: List<ChainEntry>) {
        // Every commit gives every entry a new id, so an editingId taken before the commit no
        // longer matches any row, and each row's remembered state starts fresh.
        data.write(next.map { it.value })
        entries.value = data.read().map { ChainEntry(idGen[0]++, it.toFloat()) }
    }

    // Rows are not laid out by a Column, so this gap must be added into the stride by hand.
    val spacingPx = density.run { 8.dp.roundToPx() }
    // For example, a 36 px row plus an 8 px gap gives a stride of 44 px per index.
    val dragStride = (rowHeightPx.value + spacingPx).toFloat()
    val lockedLeading = data.lockedLeading
    // Indices below this bound belong to locked rows and can never be a drop target; it is capped
    // at the list size so it cannot pass the end.
    val draggableLower = lockedLeading.coerceAtMost(entries.value.size)

    // 拖动行当前对应的目标位置索引
    val dragTargetIndex = if (draggingIndex.value == -1) -1 else
        (draggingIndex.value + (dragAccum.value / dragStride).roundToInt()).coerceIn(draggableLower, entries.value.lastIndex)
    // n rows plus n-1 gaps, so three 36 px rows give 3*36 + 2*8 = 124 px. An empty list gives 0
    // because the gap count is floored at zero.
    val totalHeightDp = density.run { (entries.value.size * rowHeightPx.value + (entries.value.size - 1).coerceAtLeast(0) * spacingPx).toFloat().toDp() }

    val draggableState = rememberDraggableState { delta ->
        val from = draggingIndex.value
        if (from == -1) return@rememberDraggableState
        // The total is clamped so the row cannot travel past the first unlocked slot or the last
        // slot. With from=3, lower bound 2, lastIndex 5 and stride 44, the range is [-44, 88].
        dragAccum.value = (dragAccum.value + delta).coerceIn(-(from - draggableLower) * dragStride, (entries.value.lastIndex - from) * dragStride)
        val target = (from + (dragAccum.value / dragStride).roundToInt()).coerceIn(draggableLower, entries.value.lastIndex)
        // lastTickIndex starts at the drag origin, so a tick sounds only when the target moves to
        // a different slot, not when the drag begins.
        if (target != lastTickIndex.value) {
            lastTickIndex.value = target
            UiSounds.play(UiSoundEvent.SLIDER_TICK)
        }
    }
    Column(
        modifier = Modifier
            .width(LocalOptionWidth.current)
            .clip(chainShape)
            .background(theme.componentBackground, chainShape)
            .border(1.dp, theme.borderColor, chainShape)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Each row sets its own offset inside this box, so the box needs an explicit height;
        // otherwise it would be only as tall as one stacked row.
        Box(modifier = Modifier.fillMaxWidth().height(totalHeightDp)) {
            entries.value.forEachIndexed { index, entry ->
                key(entry.id) {
                    // 前 lockedLeading 行固定，不可拖动
                    val entryDraggable = index >= lockedLeading
                    val isDragging = draggingIndex.value == index
                    val interactionSource = rememberInteractionSource()
                    val isRowHovered by interactionSource.collectIsHoveredAsState()
                    // 拖动时其它条目让出/填补空位
                    val restingOffset = index * dragStride
                    // While a drag is in progress, rows between the origin and the target shift
                    // one stride toward the gap. Example: dragging index 1 to target 3 moves rows
                    // 2 and 3 up by one stride, and rows outside that span stay put.
                    val rowDragOffset = when {
                        isDragging -> restingOffset + dragAccum.value
                        draggingIndex.value == -1 -> restingOffset
                        dragTargetIndex > draggingIndex.value && (draggingIndex.value + 1) <= index && index <= dragTargetIndex -> restingOffset - dragStride
                        dragTargetIndex < draggingIndex.value && dragTargetIndex <= index && index < draggingIndex.value -> restingOffset + dragStride
                        else -> restingOffset
                    }
                    val animatedOffset by Motion.animateFloatAsState(
                        target = rowDragOffset,
                        spec = spring(),
                    )
                    val rowFill by animateAccentColorAsState(isDragging, if (isDragging) accent else theme.chipBackground)
                    val fgColor by Motion.animateColorAsState(
                        target = when {
                            !entryDraggable -> theme.textColorSecondary
                            isDragging || isRowHovered -> theme.textColor
                            else -> theme.textColorSecondary
                        },
                    )
                    // The dragged row uses the raw offset rather than the spring, so it follows
                    // the pointer with no lag. Only row 0 reports its height, which sets the
                    // shared stride. zIndex keeps the dragged row above the rows it passes over.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .offset { IntOffset(0, (if (isDragging) rowDragOffset else animatedOffset).roundToInt()) }
                            .onSizeChanged { if (index == 0) rowHeightPx.value = it.height }
                            .zIndex(if (isDragging) 1f else 0f)
                            .clip(chainShape)
                            .graphicsLayer {}
                            .animatedFrame(shape = chainShape, fill = { rowFill }, accentAlpha = null, border = { theme.borderColor })
                            .hoverable(interactionSource)
                            .padding(horizontal = 10.dp, vertical = 7.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Only the handle icon of an unlocked row starts a drag. When the drag
                        // stops, the entry is moved and committed only if its target differs from
                        // its origin, and then the drag state is reset.
                        Icon("dots-grid", modifier = Modifier.size(14.dp).then(if (entryDraggable) Modifier.pointerHoverIcon(PointerIcon.Hand).draggable(
                            state = draggableState,
                            orientation = Orientation.Vertical,
                            onDragStarted = { draggingIndex.value = index; dragAccum.value = 0f; lastTickIndex.value = index },
                            onDragStopped = {
                                val from = draggingIndex.value
                                if (dragTargetIndex != from && from >= 0) {
                                    val moved = entries.value.toMutableList()
                                    // Remove first, then insert: [a,b,c,d] with from 1 and target
                                    // 3 becomes [a,c,d] and then [a,c,d,b].
                                    moved.add(dragTargetIndex, moved.removeAt(from))
                                    commit(moved)
                                }
                                draggingIndex.value = -1
                                dragAccum.value = 0f
                            },
                        ) else Modifier), tintProducer = { fgColor })
                        if (editingId.value == entry.id) {
                            ChainValueEditor(
                                initial = entry.value,
                                min = data.min,
                                max = data.max,
                                unit = data.unit,
                                modifier = Modifier.weight(1f),
                            ) { parsed ->
                                // 只在仍处于编辑状态时提交
                                if (editingId.value == entry.id) {
                                    // editingId is cleared before the commit, so a second callback
                                    // from the same editor, such as a focus loss after submit,
                                    // fails the guard above and does nothing.
                                    editingId.value = -1
                                    commit(entries.value.map { if (it.id == entry.id) it.copy(value = parsed) else it })
                                }
                            }
                        } else {
                            // Only unlocked rows get the click that opens the editor, so locked
                            // leading values are shown read-only.
                            val labelText = data.label(entry.value)
                            Text(
                                text = labelText,
                                modifier = Modifier.weight(1f).then(if (entryDraggable) Modifier.control(label = data.label(entry.value), onClick = { editingId.value = entry.id }) else Modifier),
                                color = Color.Unspecified,
                                fontSize = theme.typography.label.fontSize,
                                colorProducer = { fgColor },
                            )
                        }
                        if (entryDraggable) {
                            // Removal commits the list without this id; locked rows get a spacer
                            // of the same size so their labels keep the same width.
                            IconButton(icon = "close", contentDescription = translated("oneconfig.list.remove", "Remove"), iconSize = 14.dp, onClick = { commit(entries.value.filterNot { it.id == entry.id }) })
                        } else {
                            Spacer(modifier = Modifier.size(14.dp))
                        }
                    }
                }
            }
        }
        // The add button disappears once the count reaches maxEntries. The new value comes from
        // data.nextValue given the current values, and the temporary id is replaced when commit
        // re-reads the data.
        if (entries.value.size < data.maxEntries) {
            TextButton(text = translated("oneconfig.list.add", "Add"), icon = "plus", size = ControlSize.Compact, onClick = {
                val values = entries.value.map { it.value }
                commit(entries.value + ChainEntry(idGen[0]++, data.nextValue(values)))
            })
        }
    }
}

/**
 * Inline text editor for one value that calls onCommit on submit or when focus is lost, after
 * parsing and clamping the text.
 */
@Composable
private fun ChainValueEditor(
    initial: Float,
    min: Float,
    max: Float,
    unit: String?,
    modifier: Modifier,
    onCommit: (Float) -> Unit,
) {
    val focusRequester = remember { FocusRequester() }
    // Remembered without a key, so the text is seeded from initial only once while this editor
    // stays in composition.
    val text = remember { mutableStateOf(formatSpinnerValue(initial)) }
    // A focus loss commits only after focus has been gained once, so the unfocused state reported
    // before focus arrives does not commit the untouched text.
    val wasFocused = remember { mutableStateOf(false) }
    val theme = LocalTheme.current
    fun commit() {
        // Text that does not parse, such as an empty field, falls back to initial. Otherwise the
        // value is clamped, so with min 0 and max 100, "250" commits 100.
        val parsed = text.value.toFloatOrNull()
        onCommit(if (parsed != null) parsed.coerceIn(min, max) else initial)
    }
    // The unit is shown as a visual transformation, so the edited text stays purely numeric for
    // parsing.
    val unitSuffix = rememberUnitSuffix(unit)
    TextField(
        value = text.value,
        onValueChange = { text.value = filterNumberInput(it) },
        modifier = modifier.onFocusChanged { state ->
            if (state.isFocused) wasFocused.value = true else if (wasFocused.value) commit()
        },
        fontSize = theme.typography.label.fontSize,
        visualTransformation = unitSuffix,
        focusRequester = focusRequester,
        onSubmit = { commit() },
    )
    // Runs once when the editor enters composition, so the field opens already focused.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
}
