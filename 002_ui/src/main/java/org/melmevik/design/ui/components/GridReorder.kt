package org.melmevik.design.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.Motion
import kotlin.math.abs
import kotlin.math.roundToInt

/** Scale of a lifted item while it is dragged. */
private const val LIFT_SCALE = 1.04f

/** Share of the viewport, at each end, in which a drag auto-scrolls. */
private const val AUTO_SCROLL_EDGE_SHARE = 0.12f

/** Minimum depth of the auto-scroll zone. */
private val AUTO_SCROLL_EDGE_MIN = 32.dp

/** How long a retarget waits for the layout to show the previous move. */
private const val LAYOUT_WAIT_NS = 100_000_000L

/**
 * Drag-to-reorder state for a lazy grid or list: the dragged item follows the pointer over the
 * items, [onMove]-style moves are reported as it crosses them, and a release ghosts it onto its
 * slot. Built by [rememberGridReorderState] and attached with [reorderContainer] on the scrolling
 * container and [reorderableItem] on each item.
 */
@ExperimentalDesignUiApi
class GridReorderState internal constructor(
    private val viewport: ReorderViewport,
    private val scope: CoroutineScope,
) {
    /** The key of the item being dragged, if any. */
    var draggingKey: Any? by mutableStateOf(null)
        private set

    /**
     * The key of the item drawn above the others: the dragged item, and after a drop the item
     * settling onto its slot. Containers that clip may stop clipping while it is set.
     */
    var overlayKey: Any? by mutableStateOf(null)
        private set

    /** Whether an item is being dragged. */
    val isDragging: Boolean get() = draggingKey != null

    /** Whether the lazy layout scrolls vertically. */
    internal val vertical: Boolean get() = viewport.vertical

    /** Registered items by key (see [ReorderItemNode]). */
    internal val items: MutableMap<Any, ReorderItemNode> = HashMap()

    /** Number of attached [reorderAutoScroll] nodes; auto-scroll runs only while it is above zero. */
    internal var autoScrollers: Int = 0

    /** Whether Alt+Up/Down on a focused item moves it. */
    internal val keyboardReorder: Boolean get() = options.keyboardReorder

    internal var options = ReorderOptions(axisLock = false, lift = true, sound = UiSound.SliderTick, maxScrollSpeed = 3200.dp, keyboardReorder = true)
    internal var onMove: (from: Int, to: Int) -> Unit = { _, _ -> }
    internal var onDragEnd: (() -> Unit)? = null
    internal var dropRange: ((Int) -> IntRange?)? = null
    internal var onClick: ((Any) -> Unit)? = null
    internal var crossAxisPadding: Float = 0f
    internal var density: Float = 1f

    /** Latest pointer position in container coordinates. */
    private var pointer by mutableStateOf(Offset.Zero)

    /** Pointer position relative to the dragged item's top-left when it was grabbed. */
    private var grab = Offset.Zero

    /** Where the dragged item was last laid out, in container coordinates. */
    private var draggedAt by mutableStateOf(Offset.Zero)

    /** Size of the container, along the main axis, for auto-scroll. */
    internal var containerMain: Float = 0f

    private val settle = Animatable(Offset.Zero, Offset.VectorConverter)
    private var lastShift = 0L
    private var autoScroll: Job? = null

    /** The offset the item of [key] is drawn at: following the pointer while dragged, settling after a drop. */
    internal fun offsetOf(key: Any): Offset = when (key) {
        draggingKey -> {
            val raw = pointer - grab - draggedAt
            if (!options.axisLock) raw else if (viewport.vertical) Offset(0f, raw.y) else Offset(raw.x, 0f)
        }
        overlayKey -> settle.value
        else -> Offset.Zero
    }

    /** Whether the item of [key] is drawn lifted. */
    internal fun lifted(key: Any): Boolean = options.lift && draggingKey == key

    /** The key of the visible item under [at], in container coordinates. */
    internal fun keyAt(at: Offset): Any? =
        viewport.slots(crossAxisPadding).firstOrNull { it.bounds.contains(at) }?.key?.takeIf { items[it]?.enabled == true }

    internal fun start(key: Any, at: Offset): Boolean {
        val slot = viewport.slots(crossAxisPadding).firstOrNull { it.key == key } ?: return false
        scope.launch { settle.snapTo(Offset.Zero) }
        draggedAt = slot.offset
        grab = at - slot.offset
        pointer = at
        lastShift = 0L
        draggingKey = key
        overlayKey = key
        if (autoScrollers > 0) autoScroll = scope.launch { runAutoScroll() }
        return true
    }

    internal fun moveTo(at: Offset) {
        pointer = at
        retarget()
    }

    /** Ends the drag; the moves already reported stay, and [onDragEnd] runs. */
    fun cancel() = end()

    internal fun end() {
        val key = draggingKey ?: return
        val gap = offsetOf(key)
        draggingKey = null
        autoScroll?.cancel()
        autoScroll = null
        onDragEnd?.invoke()
        if (Motion.reduced || gap == Offset.Zero) {
            overlayKey = null
            return
        }
        scope.launch {
            settle.snapTo(gap)
            settle.animateTo(Offset.Zero, spring(stiffness = Spring.StiffnessMediumLow))
            // A later grab may have claimed the overlay in the meantime.
            if (overlayKey == key && draggingKey == null) overlayKey = null
        }
    }

    /**
     * Moves the item of [key] by [delta] places, as Alt+Up/Down does. Returns false when the item
     * is unknown or the target is outside the list or the item's drop range.
     */
    fun moveBy(key: Any, delta: Int): Boolean {
        val from = items[key]?.index ?: return false
        val to = from + delta
        if (delta == 0 || to !in 0 until viewport.totalCount || !allowed(from, to)) return false
        keepScroll()
        onMove(from, to)
        options.sound?.let(::playUiSound)
        onDragEnd?.invoke()
        return true
    }

    private fun allowed(from: Int, to: Int): Boolean = dropRange?.invoke(from)?.let { to in it } ?: true

    /** Pins the first visible item by index, so a move of that item does not scroll the view. */
    private fun keepScroll() = viewport.keepScroll(viewport.firstIndex, viewport.firstOffset)

    /** Re-targets the dragged item against the slot under its centre, once the last move is laid out. */
    private fun retarget() {
        val key = draggingKey ?: return
        val slots = viewport.slots(crossAxisPadding)
        val dragged = slots.firstOrNull { it.key == key }
        if (dragged != null) draggedAt = dragged.offset
        if (lastShift != 0L && System.nanoTime() - lastShift < LAYOUT_WAIT_NS) return
        val from = dragged?.index ?: items[key]?.index ?: return
        val size = dragged?.size ?: return
        val center = pointer - grab + Offset(size.width / 2f, size.height / 2f)
        val target = slots.firstOrNull { it.key != key && it.bounds.contains(center) && items[it.key]?.enabled != false } ?: return
        val to = target.index
        if (to == from || !allowed(from, to)) return
        keepScroll()
        lastShift = System.nanoTime()
        onMove(from, to)
        options.sound?.let(::playUiSound)
    }

    /** Scrolls while the pointer is near either end of the viewport, faster the deeper it is. */
    private suspend fun runAutoScroll() {
        var last = withFrameNanos { it }
        while (draggingKey != null) {
            val now = withFrameNanos { it }
            val seconds = (now - last) / 1e9f
            last = now
            val along = if (viewport.vertical) pointer.y else pointer.x
            val edge = maxOf(containerMain * AUTO_SCROLL_EDGE_SHARE, AUTO_SCROLL_EDGE_MIN.value * density)
            val depth = when {
                along < edge -> -(edge - along) / edge
                along > containerMain - edge -> (along - (containerMain - edge)) / edge
                else -> 0f
            }.coerceIn(-1f, 1f)
            if (depth != 0f && containerMain > 0f && autoScrollers > 0) {
                val speed = options.maxScrollSpeed.value * density * depth * abs(depth)
                viewport.scrollBy(speed * seconds)
                retarget()
            }
        }
    }
}

/**
 * Creates and remembers a [GridReorderState] for a lazy grid.
 *
 * @param onMove called with the from/to indices as the drag crosses items, and for keyboard moves.
 * @param onDragEnd called when a drag or keyboard move ends.
 * @param dropRange the indices the item at a given index may move to; null means anywhere.
 * @param onClick called with the item's key on a press released without dragging.
 * @param crossAxisPadding padding between the container and the lazy layout on the cross axis.
 * @param axisLock keeps the dragged item on the main axis.
 * @param lift draws the dragged item slightly enlarged.
 * @param sound played on each move; null plays none.
 * @param maxScrollSpeed fastest auto-scroll, per second.
 * @param keyboardReorder whether Alt+Up/Down moves a focused item.
 */
@ExperimentalDesignUiApi
@Composable
fun rememberGridReorderState(
    lazyState: LazyGridState,
    onMove: (from: Int, to: Int) -> Unit,
    onDragEnd: (() -> Unit)? = {},
    dropRange: ((Int) -> IntRange?)? = { null },
    onClick: ((Any) -> Unit)? = {},
    crossAxisPadding: Dp = 0.dp,
    axisLock: Boolean = false,
    lift: Boolean = true,
    sound: UiSound? = UiSound.SliderTick,
    maxScrollSpeed: Dp = 3200.dp,
    keyboardReorder: Boolean = true,
): GridReorderState = rememberGridReorderState(
    remember(lazyState) { GridViewport(lazyState) }, lazyState, onMove, onDragEnd, dropRange, onClick,
    crossAxisPadding, ReorderOptions(axisLock, lift, sound, maxScrollSpeed, keyboardReorder),
)

/** Creates and remembers a [GridReorderState] for a lazy list; see the grid overload. */
@ExperimentalDesignUiApi
@Composable
fun rememberGridReorderState(
    lazyState: LazyListState,
    onMove: (from: Int, to: Int) -> Unit,
    onDragEnd: (() -> Unit)? = {},
    dropRange: ((Int) -> IntRange?)? = { null },
    onClick: ((Any) -> Unit)? = {},
    crossAxisPadding: Dp = 0.dp,
    axisLock: Boolean = false,
    lift: Boolean = true,
    sound: UiSound? = UiSound.SliderTick,
    maxScrollSpeed: Dp = 3200.dp,
    keyboardReorder: Boolean = true,
): GridReorderState = rememberGridReorderState(
    remember(lazyState) { ListViewport(lazyState) }, lazyState, onMove, onDragEnd, dropRange, onClick,
    crossAxisPadding, ReorderOptions(axisLock, lift, sound, maxScrollSpeed, keyboardReorder),
)

@OptIn(ExperimentalDesignUiApi::class)
@Composable
private fun rememberGridReorderState(
    viewport: ReorderViewport,
    lazyState: Any,
    onMove: (from: Int, to: Int) -> Unit,
    onDragEnd: (() -> Unit)?,
    dropRange: ((Int) -> IntRange?)?,
    onClick: ((Any) -> Unit)?,
    crossAxisPadding: Dp,
    options: ReorderOptions,
): GridReorderState {
    val scope = rememberCoroutineScope()
    val state = remember(lazyState) { GridReorderState(viewport, scope) }
    val latestMove by rememberUpdatedState(onMove)
    val latestEnd by rememberUpdatedState(onDragEnd)
    val latestRange by rememberUpdatedState(dropRange)
    val latestClick by rememberUpdatedState(onClick)
    val density = LocalDensity.current
    state.onMove = { from, to -> latestMove(from, to) }
    state.onDragEnd = { latestEnd?.invoke() }
    state.dropRange = { index -> latestRange?.invoke(index) }
    state.onClick = { key -> latestClick?.invoke(key) }
    state.crossAxisPadding = with(density) { crossAxisPadding.toPx() }
    state.density = density.density
    state.options = options
    return state
}

/**
 * The pointer handling of a [GridReorderState], on the container around the lazy layout: a press
 * on an item that moves past the touch slop drags it, a press released in place clicks it.
 */
@ExperimentalDesignUiApi
fun Modifier.reorderContainer(state: GridReorderState): Modifier = this
    .onGloballyPositioned { state.containerMain = if (it.size.height > 0 && it.size.width > 0) (if (state.vertical) it.size.height else it.size.width).toFloat() else 0f }
    .pointerInput(state) {
        awaitEachGesture {
            val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
            val key = state.keyAt(down.position) ?: return@awaitEachGesture
            var dragging = false
            try {
                while (true) {
                    val event = awaitPointerEvent(PointerEventPass.Initial)
                    val change = event.changes.firstOrNull { it.id == down.id } ?: break
                    if (!change.pressed) {
                        // A release without a drag is a click on the item, unless a control
                        // inside the item took it; that shows once the event has passed through.
                        if (!dragging) {
                            val final = awaitPointerEvent(PointerEventPass.Final)
                            if (final.changes.none { it.id == down.id && it.isConsumed }) state.onClick?.invoke(key)
                        }
                        break
                    }
                    if (!dragging && (change.position - down.position).getDistance() > viewConfiguration.touchSlop) {
                        dragging = state.start(key, down.position)
                        if (!dragging) break
                    }
                    if (dragging) {
                        state.moveTo(change.position)
                        change.consume()
                    }
                }
            } finally {
                if (dragging) state.end()
            }
        }
    }

/**
 * Registers this item with [state] under [key] at [index]: it is hit-tested for drags and clicks,
 * moves with Alt+Up/Down, and is drawn following the pointer while dragged. [enabled] false keeps
 * the item from being grabbed or targeted.
 */
@ExperimentalDesignUiApi
fun Modifier.reorderableItem(state: GridReorderState, key: Any, index: Int, enabled: Boolean = true): Modifier = this
    .then(ReorderItemElement(state, key, index, enabled))
    .zIndex(if (state.overlayKey == key) 1f else 0f)
    .graphicsLayer {
        val offset = state.offsetOf(key)
        translationX = offset.x
        translationY = offset.y
        val scale = if (state.lifted(key)) LIFT_SCALE else 1f
        scaleX = scale
        scaleY = scale
    }

/** Draws the container above its siblings while an item of [state] is lifted out of it. */
@ExperimentalDesignUiApi
fun Modifier.reorderOverlay(state: GridReorderState): Modifier = zIndex(if (state.overlayKey != null) 1f else 0f)

/** Lets a drag of [state] scroll the container when the pointer nears either end. */
@ExperimentalDesignUiApi
fun Modifier.reorderAutoScroll(state: GridReorderState): Modifier = this.then(ReorderAutoScrollElement(state))

/**
 * Settings for one reorder interaction. The sound may be absent.
 */
internal class ReorderOptions(
    val axisLock: Boolean,
    val lift: Boolean,
    val sound: UiSound?,
    val maxScrollSpeed: Dp,
    val keyboardReorder: Boolean,
)

/**
 * This adapts a LazyGridState to the reorder logic. Every value is read live from the current
 * layout.
 */
private class GridViewport(private val state: LazyGridState) : ReorderViewport {
    override val vertical: Boolean get() = state.layoutInfo.orientation == Orientation.Vertical
    override val viewportStart: Int get() = state.layoutInfo.viewportStartOffset
    override val viewportEnd: Int get() = state.layoutInfo.viewportEndOffset
    override val totalCount: Int get() = state.layoutInfo.totalItemsCount
    override val firstIndex: Int get() = state.firstVisibleItemIndex
    override val firstOffset: Int get() = state.firstVisibleItemScrollOffset

    override fun slots(crossPadding: Float): List<ReorderSlot> {
        // Padding is applied along the cross axis.
        val padding = if (vertical) Offset(crossPadding, 0f) else Offset(0f, crossPadding)
        return state.layoutInfo.visibleItemsInfo.map {
            ReorderSlot(
                key = it.key,
                index = it.index,
                offset = Offset(it.offset.x.toFloat(), it.offset.y.toFloat()) + padding,
                size = it.size,
            )
        }
    }

    /**
     * The requested position takes effect on the next measure pass.
     */
    override fun keepScroll(index: Int, offset: Int) = state.requestScrollToItem(index, offset)

    /**
     * The amount actually consumed is ignored, so at list edges part of the delta is dropped.
     */
    override fun scrollBy(delta: Float) {
        state.dispatchRawDelta(delta)
    }
}

/** [ReorderViewport] over a [LazyListState]: slots come from the visible items
 *  of the list's layout info, and scrolling goes through the list state. */
private class ListViewport(private val state: LazyListState) : ReorderViewport {
    override val vertical: Boolean
        get() = state.layoutInfo.orientation == Orientation.Vertical
    override val viewportStart: Int
        get() = state.layoutInfo.viewportStartOffset
    override val viewportEnd: Int
        get() = state.layoutInfo.viewportEndOffset
    override val totalCount: Int
        get() = state.layoutInfo.totalItemsCount
    override val firstIndex: Int
        get() = state.firstVisibleItemIndex
    override val firstOffset: Int
        get() = state.firstVisibleItemScrollOffset

    override fun slots(crossPadding: Float): List<ReorderSlot> {
        val info = state.layoutInfo
        val vertical = info.orientation == Orientation.Vertical
        // The cross axis is the one not scrolled, so a vertical list takes its width.
        val viewport = if (vertical) info.viewportSize.width else info.viewportSize.height
        // Clamp: a slim lazy list's cross size can be below twice its padding.
        val cross = (viewport - 2 * crossPadding).roundToInt().coerceAtLeast(0)
        // Only visible items get slots; off-screen items have none.
        return info.visibleItemsInfo.map { item ->
            if (vertical) {
                // For example, viewport width 100 and padding 8 give cross 84, placed at x = 8.
                ReorderSlot(item.key, item.index, Offset(crossPadding, item.offset.toFloat()), IntSize(cross, item.size))
            } else {
                ReorderSlot(item.key, item.index, Offset(item.offset.toFloat(), crossPadding), IntSize(item.size, cross))
            }
        }
    }

    override fun keepScroll(index: Int, offset: Int) {
        // Takes effect at the next remeasure rather than scrolling at once.
        state.requestScrollToItem(index, offset)
    }

    override fun scrollBy(delta: Float) {
        // Goes around the normal scroll machinery; any unconsumed remainder is dropped.
        state.dispatchRawDelta(delta)
    }
}
