/*
 * Keeps the old oneconfig scrolling API working by forwarding every deprecated modifier and
 * composable to its design-ui counterpart with the same arguments. The one non-deprecated
 * function, a fadingEdgesMask overload with an explicit orientation, draws its content into an
 * offscreen layer and then multiplies it by a gradient mask. That mask gets its fade depths from
 * private helpers, which turn a ScrollState, LazyListState or LazyGridState into pixel distances
 * to each scrollable end.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.ScrollbarStyle
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.v2.ScrollbarAdapter
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.components.fadingEdgesMask as designFadingEdgesMask
import org.melmevik.design.ui.components.smoothWheelScroll as designSmoothWheelScroll
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Default bar thickness for the explicit themedScrollbarStyle overload; only that overload reads
 * it.
 */
private val ScrollbarThickness = 8.dp
/**
 * Default minimal thumb length for the explicit themedScrollbarStyle overload.
 */
private val ScrollbarMinimalHeight = 24.dp

/** Length of the scroll-position fade at each clipped edge. */
private val FadeLength = 24.dp

/** Opaque source colour for [fadingEdgesMask]; the mask keeps only its alpha. */
private val MaskOpaque = Color.Black

/**
 * Forwards unchanged to the design-ui smoothWheelScroll; orientation still defaults to vertical
 * here.
 */
@ExperimentalOneConfigUiApi
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.smoothWheelScroll. This will be removed in a later release.",
    ReplaceWith("this.smoothWheelScroll(state = state, orientation = orientation)", "org.melmevik.design.ui.components.smoothWheelScroll"),
)
fun Modifier.smoothWheelScroll(
    state: ScrollableState,
    orientation: Orientation = Orientation.Vertical,
): Modifier = this.designSmoothWheelScroll(state, orientation)

/**
 * ScrollState variant: takes a plain composable rather than a BoxScope one, and forwards every
 * argument by name.
 */
@ExperimentalOneConfigUiApi
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.ScrollContainer. This will be removed in a later release.",
    ReplaceWith("ScrollContainer(state = state, modifier = modifier, orientation = orientation, scrollbar = scrollbar, fadingEdges = fadingEdges, gutter = gutter, smoothWheel = smoothWheel, content = content)", "org.melmevik.design.ui.components.ScrollContainer"),
)
@Composable
fun ScrollContainer(
    state: ScrollState = rememberScrollState(),
    modifier: Modifier = Modifier,
    orientation: Orientation = Orientation.Vertical,
    scrollbar: Boolean = true,
    fadingEdges: Boolean = false,
    gutter: Dp? = null,
    smoothWheel: Boolean = true,
    content: @Composable () -> Unit,
) = org.melmevik.design.ui.components.ScrollContainer(state = state, modifier = modifier, orientation = orientation, scrollbar = scrollbar, fadingEdges = fadingEdges, gutter = gutter, smoothWheel = smoothWheel, content = content)

/**
 * LazyListState variant: adds an external ScrollbarAdapter and reserveGutter, which are forwarded
 * untouched.
 */
@ExperimentalOneConfigUiApi
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.ScrollContainer. This will be removed in a later release.",
    ReplaceWith("ScrollContainer(state = state, modifier = modifier, gutter = gutter, scrollbar = scrollbar, fadingEdges = fadingEdges, adapter = adapter, reserveGutter = reserveGutter, smoothWheel = smoothWheel, content = content)", "org.melmevik.design.ui.components.ScrollContainer"),
)
@Composable
fun ScrollContainer(
    state: LazyListState,
    modifier: Modifier = Modifier,
    gutter: Dp? = null,
    scrollbar: Boolean = true,
    fadingEdges: Boolean = false,
    adapter: ScrollbarAdapter? = null,
    reserveGutter: Boolean = false,
    smoothWheel: Boolean = true,
    content: @Composable BoxScope.() -> Unit,
) = org.melmevik.design.ui.components.ScrollContainer(state = state, modifier = modifier, gutter = gutter, scrollbar = scrollbar, fadingEdges = fadingEdges, adapter = adapter, reserveGutter = reserveGutter, smoothWheel = smoothWheel, content = content)

/**
 * LazyGridState variant, with the same parameters and forwarding as the list variant.
 */
@ExperimentalOneConfigUiApi
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.ScrollContainer. This will be removed in a later release.",
    ReplaceWith("ScrollContainer(state = state, modifier = modifier, gutter = gutter, scrollbar = scrollbar, fadingEdges = fadingEdges, adapter = adapter, reserveGutter = reserveGutter, smoothWheel = smoothWheel, content = content)", "org.melmevik.design.ui.components.ScrollContainer"),
)
@Composable
fun ScrollContainer(
    state: LazyGridState,
    modifier: Modifier = Modifier,
    gutter: Dp? = null,
    scrollbar: Boolean = true,
    fadingEdges: Boolean = false,
    adapter: ScrollbarAdapter? = null,
    reserveGutter: Boolean = false,
    smoothWheel: Boolean = true,
    content: @Composable BoxScope.() -> Unit,
) = org.melmevik.design.ui.components.ScrollContainer(state = state, modifier = modifier, gutter = gutter, scrollbar = scrollbar, fadingEdges = fadingEdges, adapter = adapter, reserveGutter = reserveGutter, smoothWheel = smoothWheel, content = content)

/**
 * Forwards a list state to the design-ui Scrollbar.
 */
@ExperimentalOneConfigUiApi
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.Scrollbar. This will be removed in a later release.",
    ReplaceWith("Scrollbar(state = state, modifier = modifier)", "org.melmevik.design.ui.components.Scrollbar"),
)
@Composable
fun Scrollbar(
    state: LazyListState,
    modifier: Modifier = Modifier,
) = org.melmevik.design.ui.components.Scrollbar(state = state, modifier = modifier)

/**
 * Forwards a grid state to the design-ui Scrollbar.
 */
@ExperimentalOneConfigUiApi
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.Scrollbar. This will be removed in a later release.",
    ReplaceWith("Scrollbar(state = state, modifier = modifier)", "org.melmevik.design.ui.components.Scrollbar"),
)
@Composable
fun Scrollbar(
    state: LazyGridState,
    modifier: Modifier = Modifier,
) = org.melmevik.design.ui.components.Scrollbar(state = state, modifier = modifier)

/**
 * Two-argument form that forwards to design-ui. It does not clash with the three-argument overload
 * below because that one has no default for orientation.
 */
@ExperimentalOneConfigUiApi
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.fadingEdgesMask. This will be removed in a later release.",
    ReplaceWith("this.fadingEdgesMask(state = state, length = length)", "org.melmevik.design.ui.components.fadingEdgesMask"),
)
fun Modifier.fadingEdgesMask(state: ScrollableState, length: Dp = FadeLength): Modifier = this.designFadingEdgesMask(state, length)

/**
 * Forwards to the design-ui theme-driven default style.
 */
@ExperimentalOneConfigUiApi
@Composable
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.themedScrollbarStyle. This will be removed in a later release.",
    ReplaceWith("themedScrollbarStyle()", "org.melmevik.design.ui.components.themedScrollbarStyle"),
)
fun themedScrollbarStyle(): ScrollbarStyle = org.melmevik.design.ui.components.themedScrollbarStyle()

/**
 * Explicit style overload; thickness, minimal height and hover duration default to this file's
 * private constants.
 */
@ExperimentalOneConfigUiApi
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.themedScrollbarStyle. This will be removed in a later release.",
    ReplaceWith("themedScrollbarStyle(color = color, shape = shape, thickness = thickness, minimalHeight = minimalHeight, hoverDurationMillis = hoverDurationMillis)", "org.melmevik.design.ui.components.themedScrollbarStyle"),
)
fun themedScrollbarStyle(
    color: Color,
    shape: Shape,
    thickness: Dp = ScrollbarThickness,
    minimalHeight: Dp = ScrollbarMinimalHeight,
    hoverDurationMillis: Int = SCROLLBAR_HOVER_MILLIS,
): ScrollbarStyle = org.melmevik.design.ui.components.themedScrollbarStyle(color = color, shape = shape, thickness = thickness, minimalHeight = minimalHeight, hoverDurationMillis = hoverDurationMillis)

/**
 * Fades the content out towards the edges that can still be scrolled. An explicit [orientation]
 * overrides the axis inferred from the [ScrollableState]; when it is `null` the axis is read from
 * the state instead.
 */
fun Modifier.fadingEdgesMask(
    state: ScrollableState,
    length: Dp,
    orientation: Orientation?,
): Modifier = this.graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }.drawWithContent {
    // The offscreen compositing set above confines the later DstIn blend to this layer. Without
    // it, the mask would also cut into whatever is drawn behind the component. Content must be
    // drawn first so the mask has alpha to multiply.
    drawContent()

    // A null orientation falls back to the state's own axis, and that fallback is vertical for
    // anything that is not a lazy list or grid.
    val vertical = (orientation ?: state.orientationOf()) == Orientation.Vertical
    val extent = if (vertical) size.height else size.width
    // Clamped to half the extent so the two fades never overlap. For example, a 40px tall view
    // with a 24px length becomes 20px, which puts both inner stops at 0.5.
    val lengthPx = length.toPx().coerceAtMost(extent / 2f)
    // A zero-size layout or a zero length leaves the content unmasked.
    if (lengthPx <= 0f) return@drawWithContent

    // The fade is the ratio of the distance still scrollable to the fade length. For example, 12px
    // left at a 24px length gives 0.5, so the edge alpha becomes 0.5. An infinite distance clamps
    // to 1, which makes the edge fully transparent.
    val startFade = (state.backwardDistance() / lengthPx).coerceIn(0f, 1f)
    val endFade = (state.forwardDistance(vertical) / lengthPx).coerceIn(0f, 1f)
    // When neither end can scroll, nothing is masked, so the rect draw is skipped.
    if (startFade == 0f && endFade == 0f) return@drawWithContent

    // With a reversed layout, the start of the content sits at the visual end, so the two fades
    // swap sides.
    val reversed = state.reverseLayoutOf()
    // The stops are: edge alpha, a ramp to opaque over lengthPx, an opaque middle, then the
    // far-edge alpha.
    val stops = arrayOf(
        0f to MaskOpaque.copy(alpha = 1f - if (reversed) endFade else startFade),
        lengthPx / extent to MaskOpaque,
        1f - lengthPx / extent to MaskOpaque,
        1f to MaskOpaque.copy(alpha = 1f - if (reversed) startFade else endFade),
    )
    // The gradient runs along the same axis the distances were measured on.
    val mask = if (vertical) Brush.verticalGradient(*stops) else Brush.horizontalGradient(*stops)
    // DstIn keeps the drawn content only in proportion to the mask's alpha, which produces the
    // fade.
    drawRect(brush = mask, blendMode = BlendMode.DstIn)
}

/**
 * ScrollState carries no orientation, so a horizontal ScrollState needs the explicit orientation
 * argument to be masked correctly.
 */
private fun ScrollableState.orientationOf(): Orientation = when (this) {
    is LazyListState -> layoutInfo.orientation
    is LazyGridState -> layoutInfo.orientation
    else -> Orientation.Vertical
}

/** Whether a lazy list or grid lays its start out at the visual end; other states are never reversed. */
private fun ScrollableState.reverseLayoutOf(): Boolean = when (this) {
    is LazyListState -> layoutInfo.reverseLayout
    is LazyGridState -> layoutInfo.reverseLayout
    else -> false
}

/**
 * How much content is reachable above the viewport, as a pixel distance. Infinite while that
 * cannot be measured, so the mask resolves to a full fade.
 */
private fun ScrollableState.backwardDistance(): Float {
    // Returns 0 when the state cannot scroll backward, so that edge stays fully opaque.
    if (!canScrollBackward) return 0f
    // ScrollState.value is already the pixel offset. Lazy states only know the exact distance
    // while the first item is visible; past index 0, the sizes of earlier items are unknown, so
    // the distance is infinite.
    return when (this) {
        is ScrollState -> value.toFloat()
        is LazyListState -> if (firstVisibleItemIndex > 0) Float.POSITIVE_INFINITY else firstVisibleItemScrollOffset.toFloat()
        is LazyGridState -> if (firstVisibleItemIndex > 0) Float.POSITIVE_INFINITY else firstVisibleItemScrollOffset.toFloat()
        else -> Float.POSITIVE_INFINITY
    }
}

/** How much content is reachable below the viewport, as a pixel distance. */
private fun ScrollableState.forwardDistance(vertical: Boolean): Float {
    // Returns 0 when the state cannot scroll forward, so that edge gets no fade.
    if (!canScrollForward) return 0f
    // For ScrollState, maxValue minus value is the exact remaining pixel distance.
    return when (this) {
        is ScrollState -> (maxValue - value).toFloat()
        is LazyListState -> {
            // Reads layoutInfo once so every value below comes from the same layout pass.
            val info = layoutInfo
            val last = info.visibleItemsInfo.lastOrNull()
            // When no item is visible, or the last visible item is not the final one, the
            // remaining size is unknown.
            if (last == null || last.index < info.totalItemsCount - 1) {
                // Infinite, so that end resolves to a full fade.
                Float.POSITIVE_INFINITY
            } else {
                ((last.offset + last.size + info.afterContentPadding) - info.viewportEndOffset).toFloat()
            }
        }
        is LazyGridState -> {
            val info = layoutInfo
            val items = info.visibleItemsInfo
            // Grid rows hold several items, so the highest visible index is checked instead of
            // relying on list order.
            if (items.isEmpty() || items.maxOf { it.index } < info.totalItemsCount - 1) {
                Float.POSITIVE_INFINITY
            } else {
                // Takes the farthest trailing edge on the active axis across all visible items,
                // because the item with the highest index need not extend furthest. For example,
                // an edge of 1050 plus 10 padding against a viewport end of 1000 leaves 60px.
                val lastEdge = items.maxOf { if (vertical) it.offset.y + it.size.height else it.offset.x + it.size.width }
                (lastEdge + info.afterContentPadding - info.viewportEndOffset).toFloat()
            }
        }
        else -> Float.POSITIVE_INFINITY
    }
}

/**
 * Default hover animation length for the explicit themedScrollbarStyle overload.
 */
private const val SCROLLBAR_HOVER_MILLIS = 300
