package org.melmevik.design.ui.components

import androidx.compose.foundation.HorizontalScrollbar
import androidx.compose.foundation.LocalScrollbarStyle
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.ScrollbarStyle
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.v2.ScrollbarAdapter
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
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
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.internal.components.wheelScroll
import org.melmevik.design.ui.theme.PolyTheme

// Tuning for the themed scrollbar. The thumb is tinted with the theme's secondary text colour,
// dimmer at rest and brighter on hover/drag, and sits in a gutter beside the content.
private val SCROLLBAR_IDLE_ALPHA = 0.4f
private val SCROLLBAR_HOVER_ALPHA = 0.7f
private val SCROLLBAR_HOVER_MILLIS = 300
private val ScrollbarThickness = 8.dp
private val ScrollbarMinimalHeight = 24.dp

/**
 * Only the alpha of the mask colour matters under DstIn; the colour itself never reaches the
 * screen.
 */
private val MaskOpaque = Color.Black

// Default edge-fade band for [fadingEdgesMask]. A fixed size (does not scale with [PolyTheme]).
private val ScrollContainerFade = 24.dp

/**
 * A [Modifier] that makes the scrollable child scroll with smooth wheel motion. Equivalent to
 * [wheelScroll] with its default settings.
 */
@ExperimentalDesignUiApi
fun Modifier.smoothWheelScroll(
    state: ScrollableState,
    orientation: Orientation = Orientation.Vertical,
): Modifier = wheelScroll(state, orientation)

/**
 * A scrollable surface for a [ScrollState], scrolling along [orientation]. It composes:
 *  - the container itself, optionally with smooth wheel motion ([smoothWheelScroll]),
 *  - an optional edge-fade mask ([fadingEdgesMask], off by default),
 *  - a themed scrollbar in a gutter beside the content.
 *
 * **Gutter.** When [scrollbar] is true the content is padded at its end (vertical) or bottom
 * (horizontal) by [gutter] — default `thickness + 2×spacing.xs` — and the bar is centred in it.
 * Set [scrollbar] = false for no gutter and no bar.
 *
 * @param state Scroll state of the container.
 * @param orientation Scroll axis; drives the smooth-wheel axis and the scrollbar orientation.
 * @param scrollbar Whether to reserve the gutter and show the bar (default true).
 * @param fadingEdges Whether to fade the start/end edges where more content can be scrolled to;
 *        off by default.
 * @param gutter Scrollbar gutter thickness (default `thickness + 2×spacing.xs`).
 * @param smoothWheel Whether wheel uses the smooth glide (default true).
 */
@ExperimentalDesignUiApi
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
) {
    val vertical = orientation == Orientation.Vertical
    // One style feeds both the default gutter and the bar, so the gutter always matches the bar's
    // thickness.
    val style = themedScrollbarStyle()
    // Without a scrollbar the gutter is 0 even if one was passed. Example: with an 8dp thickness
    // and a 4dp spacing.xs, the default is 16dp.
    val reservedGutter = if (scrollbar) gutter ?: defaultGutter(style) else 0.dp

    // The gutter is padding on the scrolled column/row, so the bar drawn over it never covers content.
    Box(modifier.then(if (smoothWheel) Modifier.smoothWheelScroll(state, orientation) else Modifier), propagateMinConstraints = true) {
        // The fade comes before the scroll modifier, so the mask is drawn in viewport coordinates
        // and stays fixed while the content scrolls under it.
        val scrollPadded = Modifier
            .then(if (fadingEdges) Modifier.fadingEdgesMask(state, ScrollContainerFade, orientation) else Modifier)
            .then(if (vertical) Modifier.verticalScroll(state) else Modifier.horizontalScroll(state))
        if (vertical) {
            Column(modifier = scrollPadded.padding(end = reservedGutter)) { content() }
        } else {
            Row(modifier = scrollPadded.padding(bottom = reservedGutter)) { content() }
        }
        // The eager container has no reverse option, so the bar is never reversed here.
        if (scrollbar) GutterScrollbar(rememberScrollbarAdapter(state), horizontal = !vertical, reverseLayout = false, style = style, gutter = reservedGutter)
    }
}

/**
 * A scrollable surface for a [LazyListState] ([LazyColumn]/`LazyRow`) — same gutter/fade/smooth
 * features as the eager overload. Orientation and reverse layout are derived from the state.
 *
 * **Reserve-width switch:** when [scrollbar] is true, [reserveGutter] determines whether the content
 * is padded to leave space for the bar.
 *
 * @param adapter Scrollbar adapter to use; null remembers one for [state].
 * @param reserveGutter Whether to pad the content to leave space for the bar (default false).
 */
@ExperimentalDesignUiApi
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
) {
    // Reading layoutInfo through derivedStateOf recomposes only when the flag flips, not on every
    // layout pass. The remember is keyed on state, so a new state starts fresh.
    val horizontal by remember(state) { derivedStateOf { state.layoutInfo.orientation == Orientation.Horizontal } }
    val reverseLayout by remember(state) { derivedStateOf { state.layoutInfo.reverseLayout } }
    // A passed adapter is used as is; one is remembered for state only when none is given.
    val resolvedAdapter = adapter ?: rememberScrollbarAdapter(state)
    LazyScrollContainer(state, resolvedAdapter, horizontal, reverseLayout, modifier, gutter, scrollbar, fadingEdges, reserveGutter, smoothWheel, content)
}

/**
 * A scrollable surface for a [LazyGridState] ([LazyVerticalGrid]/`LazyHorizontalGrid`) — same
 * features as the [LazyListState] overload.
 */
@ExperimentalDesignUiApi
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
) {
    val horizontal by remember(state) { derivedStateOf { state.layoutInfo.orientation == Orientation.Horizontal } }
    val reverseLayout by remember(state) { derivedStateOf { state.layoutInfo.reverseLayout } }
    val resolvedAdapter = adapter ?: rememberScrollbarAdapter(state)
    LazyScrollContainer(state, resolvedAdapter, horizontal, reverseLayout, modifier, gutter, scrollbar, fadingEdges, reserveGutter, smoothWheel, content)
}

// Shared body of the lazy overloads. The wrapper does not impose a layout: [content] supplies its own
// lazy list/grid.
@Composable
private fun LazyScrollContainer(
    state: ScrollableState,
    adapter: ScrollbarAdapter,
    horizontal: Boolean,
    reverseLayout: Boolean,
    modifier: Modifier,
    gutter: Dp?,
    scrollbar: Boolean,
    fadingEdges: Boolean,
    reserveGutter: Boolean,
    smoothWheel: Boolean,
    content: @Composable BoxScope.() -> Unit,
) {
    val orientation = if (horizontal) Orientation.Horizontal else Orientation.Vertical
    val style = themedScrollbarStyle()
    // This is computed even when nothing is reserved, because the bar still uses it for its inset.
    val reservedGutter = gutter ?: defaultGutter(style)
    // The content is padded only when the bar is shown and reserveGutter is set. Otherwise the bar
    // overlays the content's end edge.
    val reserved = scrollbar && reserveGutter

    Box(modifier.then(if (smoothWheel) Modifier.smoothWheelScroll(state, orientation) else Modifier)) {
        // Without a fade or a reserved gutter the content is placed directly, with no extra Box.
        if (!fadingEdges && !reserved) {
            content()
        } else {
            // Padding comes before the fade, so the mask spans only the content area and never the
            // gutter.
            val lazyPadded = Modifier
                .then(if (!reserved) Modifier else if (horizontal) Modifier.padding(bottom = reservedGutter) else Modifier.padding(end = reservedGutter))
                .then(if (fadingEdges) Modifier.fadingEdgesMask(state, ScrollContainerFade, orientation) else Modifier)
            Box(lazyPadded) { content() }
        }
        if (scrollbar) GutterScrollbar(adapter, horizontal, reverseLayout, style, reservedGutter)
    }
}

// The themed bar along the bottom (horizontal) or end (vertical) edge of the parent, inset so that
// it is centred within a gutter of the given width.
@Composable
private fun BoxScope.GutterScrollbar(adapter: ScrollbarAdapter, horizontal: Boolean, reverseLayout: Boolean, style: ScrollbarStyle, gutter: Dp) {
    // Example: a 16dp gutter with an 8dp bar gives 4dp on each side. A gutter narrower than the
    // bar gives 0, and the bar then overlaps the content.
    val inset = ((gutter - style.thickness) / 2).coerceAtLeast(0.dp) // center the bar within the gutter
    // matchParentSize sizes this Box to the parent after the parent is measured, so the bar never
    // changes the container's size.
    Box(Modifier.matchParentSize()) {
        ThemedScrollbar(adapter, horizontal, reverseLayout, style,
            if (horizontal) {
                Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(bottom = inset)
            } else {
                Modifier.align(Alignment.CenterEnd).fillMaxHeight().padding(end = inset)
            })
    }
}

/**
 * This is composable because it reads PolyTheme.current.
 */
@Composable
private fun defaultGutter(style: ScrollbarStyle): Dp = style.thickness + PolyTheme.current.spacing.xs * 2

/**
 * The themed scrollbar for [state] on its own — same look as the [ScrollContainer] bar (reads
 * [themedScrollbarStyle]).
 *
 * The orientation and reversed-layout flag are derived from the state ([LazyListState.layoutInfo])
 * rather than passed as parameters.
 */
@ExperimentalDesignUiApi
@Composable
fun Scrollbar(state: LazyListState, modifier: Modifier = Modifier) {
    val horizontal by remember(state) { derivedStateOf { state.layoutInfo.orientation == Orientation.Horizontal } }
    val reverseLayout by remember(state) { derivedStateOf { state.layoutInfo.reverseLayout } }
    ThemedScrollbar(rememberScrollbarAdapter(state), horizontal, reverseLayout, themedScrollbarStyle(), modifier)
}

/**
 * The themed scrollbar for a lazy grid's [state] — see the [LazyListState] overload.
 */
@ExperimentalDesignUiApi
@Composable
fun Scrollbar(state: LazyGridState, modifier: Modifier = Modifier) {
    val horizontal by remember(state) { derivedStateOf { state.layoutInfo.orientation == Orientation.Horizontal } }
    val reverseLayout by remember(state) { derivedStateOf { state.layoutInfo.reverseLayout } }
    ThemedScrollbar(rememberScrollbarAdapter(state), horizontal, reverseLayout, themedScrollbarStyle(), modifier)
}

/**
 * Fades the leading and/or trailing edges of this scrollable (`DstIn` of a gradient) where more
 * content can be scrolled to on that side. The scroll axis is derived from [state].
 *
 * @param state The scroll state the content is bound to.
 * @param length Fade depth from each edge (not theme-scaled).
 */
@ExperimentalDesignUiApi
fun Modifier.fadingEdgesMask(state: ScrollableState, length: Dp = ScrollContainerFade): Modifier = fadingEdgesMask(state, length, orientation = null)

/**
 * Like the overload above, with an explicit [orientation]; null derives it from [state]. Used by
 * every [ScrollContainer] overload.
 */
fun Modifier.fadingEdgesMask(state: ScrollableState, length: Dp, orientation: Orientation?): Modifier = this.graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
    .drawWithContent {
        // Content must be drawn before the mask rect, because DstIn keeps the already drawn pixels
        // scaled by the mask's alpha. The Offscreen layer confines that blend to this layer, so
        // pixels behind the container are not cut out.
        drawContent()
        val axis = orientation ?: orientationOf(state)
        val vertical = axis == Orientation.Vertical
        val extent = if (vertical) size.height else size.width
        // Example: a 24dp fade at density 2 is 48px; in a 60px viewport the edge is clamped to
        // 30px, so both inner stops land at 0.5 and the two bands meet in the middle.
        val edge = length.toPx().coerceAtMost(extent / 2f) // short viewport naturally meets its own fades
        // A zero length or a zero-size viewport gives edge 0. Returning here also avoids dividing
        // by edge and by extent below.
        if (edge <= 0f) return@drawWithContent
        // Each band's strength grows with the distance left to scroll on that side, up to one band length.
        val leading = (backwardDistance(state) / edge).coerceIn(0f, 1f)        // 0 = at start ⇒ no fade
        val trailing = (forwardDistance(state, vertical) / edge).coerceIn(0f, 1f) // 0 = at end   ⇒ no fade
        // When neither side can scroll, no mask is drawn and the content keeps full alpha.
        if (leading == 0f && trailing == 0f) return@drawWithContent // nothing to scroll to on either side
        // Edge stops run from 1 - strength to opaque. Example: 12px left to scroll with a 48px
        // band gives leading 0.25, so the content at that edge is drawn at alpha 0.75.
        val reversed = reverseLayoutOf(state)
        val stops = arrayOf(
            0f to MaskOpaque.copy(alpha = 1f - if (reversed) trailing else leading),
            edge / extent to MaskOpaque,
            1f - edge / extent to MaskOpaque,
            1f to MaskOpaque.copy(alpha = 1f - if (reversed) leading else trailing),
        )
        val brush = if (vertical) Brush.verticalGradient(*stops) else Brush.horizontalGradient(*stops)
        drawRect(brush, blendMode = BlendMode.DstIn)
    }

/**
 * The scrollbar style resolved from [LocalScrollbarStyle], re-tinted to the theme's secondary text
 * colour ([SCROLLBAR_HOVER_ALPHA] hover/drag, [SCROLLBAR_IDLE_ALPHA] at rest) while keeping its
 * shape/thickness/minimal-height/hover duration. Recomputed only when the base style or the colour
 * changes.
 */
@ExperimentalDesignUiApi
@Composable
fun themedScrollbarStyle(): ScrollbarStyle {
    val base = LocalScrollbarStyle.current
    val thumb = PolyTheme.current.textColorSecondary
    // The style is rebuilt only when the base style or the thumb colour changes, not on every
    // recomposition.
    return remember(base, thumb) {
        themedScrollbarStyle(thumb, base.shape, base.thickness, base.minimalHeight, base.hoverDurationMillis)
    }
}

/**
 * The themed-bar tint policy, free of `@Composable` so it can be used off the theme: the thumb
 * uses [color] at [SCROLLBAR_IDLE_ALPHA] at rest and at [SCROLLBAR_HOVER_ALPHA] on hover.
 * Thickness/shape/min-height/hover-duration are passed through. See [themedScrollbarStyle] for the
 * resolution.
 */
@ExperimentalDesignUiApi
fun themedScrollbarStyle(
    color: Color,
    shape: Shape,
    thickness: Dp = ScrollbarThickness,
    minimalHeight: Dp = ScrollbarMinimalHeight,
    hoverDurationMillis: Int = SCROLLBAR_HOVER_MILLIS,
): ScrollbarStyle = ScrollbarStyle(
    minimalHeight = minimalHeight,
    thickness = thickness,
    shape = shape,
    hoverDurationMillis = hoverDurationMillis,
    unhoverColor = color.copy(alpha = SCROLLBAR_IDLE_ALPHA),
    hoverColor = color.copy(alpha = SCROLLBAR_HOVER_ALPHA),
)

@Composable
private fun ThemedScrollbar(adapter: ScrollbarAdapter, horizontal: Boolean, reverseLayout: Boolean, style: ScrollbarStyle, modifier: Modifier) {
    if (horizontal) HorizontalScrollbar(adapter = adapter, modifier = modifier, reverseLayout = reverseLayout, style = style)
    else VerticalScrollbar(adapter = adapter, modifier = modifier, reverseLayout = reverseLayout, style = style)
}

// Maps a [ScrollableState] subtype to its scroll axis for [fadingEdgesMask] when none is given.
private fun orientationOf(state: ScrollableState): Orientation = when (state) {
    is LazyListState -> state.layoutInfo.orientation
    is LazyGridState -> state.layoutInfo.orientation
    // Any other state (e.g. a ScrollState) is treated as vertical.
    else -> Orientation.Vertical
}

// Whether the lazy list/grid lays its start out at the visual end; other states are never reversed.
private fun reverseLayoutOf(state: ScrollableState): Boolean = when (state) {
    is LazyListState -> state.layoutInfo.reverseLayout
    is LazyGridState -> state.layoutInfo.reverseLayout
    else -> false
}

// Backward (start-side) scroll distance: how much content lies before the viewport.
// 0 at the scrollable start ⇒ no leading fade.
private fun backwardDistance(state: ScrollableState): Float {
    // When the state reports it cannot scroll back, the distance is 0 whatever offset it holds.
    if (!state.canScrollBackward) return 0f
    return when (state) {
        is ScrollState -> state.value.toFloat()
        // A lazy list/grid only knows the offset within its first visible item; past item 0 the
        // distance is treated as unbounded ⇒ full fade.
        is LazyListState -> if (state.firstVisibleItemIndex > 0) Float.POSITIVE_INFINITY else state.firstVisibleItemScrollOffset.toFloat()
        is LazyGridState -> if (state.firstVisibleItemIndex > 0) Float.POSITIVE_INFINITY else state.firstVisibleItemScrollOffset.toFloat()
        else -> Float.POSITIVE_INFINITY // can scroll backward but distance unknown ⇒ full fade
    }
}

// Forward (end-side) scroll distance to the scrollable end. 0 at the end ⇒ no trailing fade.
private fun forwardDistance(state: ScrollableState, vertical: Boolean): Float {
    if (!state.canScrollForward) return 0f
    return when (state) {
        is ScrollState -> (state.maxValue - state.value).toFloat()
        is LazyListState -> {
            val info = state.layoutInfo
            // Exact only once the last item is laid out; otherwise the distance is unknown.
            val last = info.visibleItemsInfo.lastOrNull()
            if (last != null && last.index >= info.totalItemsCount - 1) {
                (last.offset + last.size + info.afterContentPadding - info.viewportEndOffset).toFloat()
            } else {
                Float.POSITIVE_INFINITY // not reliably at the end
            }
        }
        is LazyGridState -> {
            val info = state.layoutInfo
            val visible = info.visibleItemsInfo
            // A grid's last line can hold several cells, so the highest index among visible cells
            // decides whether the final item is laid out.
            if (visible.isNotEmpty() && visible.maxOf { it.index } >= info.totalItemsCount - 1) {
                // The end edge is the furthest cell end on the scroll axis (y plus height when
                // vertical, x plus width otherwise), taken over every visible cell.
                val bottom = visible.maxOf { if (vertical) it.offset.y + it.size.height else it.offset.x + it.size.width }
                (bottom + info.afterContentPadding - info.viewportEndOffset).toFloat()
            } else {
                Float.POSITIVE_INFINITY
            }
        }
        else -> Float.POSITIVE_INFINITY // can scroll forward but distance unknown ⇒ full fade
    }
}
