package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.animateIntOffsetAsState
import androidx.compose.animation.core.animateIntSizeAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.selectableGroup
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.a11y.Motion
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme

internal val ChoiceInset = 3.dp

/**
 * Remembers one [SlidingIndicatorState] per [count], reset when it changes.
 */
@Composable
fun rememberSlidingIndicatorState(count: Int): SlidingIndicatorState = remember(count) {
    // A new count yields a fresh state, dropping every bound attached for the old options.
    SlidingIndicatorState(count)
}

/**
 * Publishes the container's layout coordinates to [state], so item bounds can be
 * expressed relative to it.
 */
fun Modifier.slidingIndicatorContainer(state: SlidingIndicatorState): Modifier =
    onGloballyPositioned { state.attachContainer(it) }

/**
 * Publishes the index-[index] option's bounds so the indicator can travel to it.
 */
fun Modifier.slidingIndicatorItem(state: SlidingIndicatorState, index: Int): Modifier =
    onGloballyPositioned { state.attachItem(index, it) }

/**
 * The springy highlight that slides behind a discrete choice's options. Draws nothing
 * until [state] has captured a measured option, then tracks [selected] with a spring,
 * fading out while [selected] is negative.
 *
 * Give it the container's effects ([glassFrame]) through [modifier].
 *
 * [area] maps the measured option rect to the rect to draw, so an option with inset
 * content can give the highlight a different footprint than its hit target.
 *
 * @param state the [SlidingIndicatorState] binding the indicator to its options.
 * @param selected the index of the option the indicator moves toward.
 * @param modifier modifiers for the indicator box; the caller gives it its shape and
 * effects such as [glassFrame].
 * @param area maps the measured option rect (in layout coordinates) to the rect to
 * draw it over; the identity by default so the highlight covers the option exactly.
 */
@Composable
fun SlidingIndicator(
    state: SlidingIndicatorState,
    selected: Int,
    modifier: Modifier,
    area: (IntRect) -> IntRect = { it },
) {
    val mapped = area(state.bounds(selected))
    // An empty rect is treated as not yet measured.
    val measured = mapped.width > 0 && mapped.height > 0
    // Holds the last measured rect so the indicator keeps its place while an option is unmeasured.
    val last = remember { arrayOf(IntRect.Zero) }
    // This is a plain array, not state, so the write during composition schedules no
    // recomposition.
    if (measured) last[0] = mapped
    val target = last[0]
    // While selected is negative, the target stays the last measured rect, so the highlight fades
    // out in place.
    val visible by Motion.animateFloatAsState(if (selected >= 0) 1f else 0f, label = "slidingIndicatorAlpha")

    // Returning before the animate calls keeps them out of composition, so when an option is first
    // measured, or reappears after fading out, the spring starts at the target instead of sliding
    // in from zero.
    if (target.width <= 0 || target.height <= 0 || (visible <= 0f && selected < 0)) return

    val offset by animateIntOffsetAsState(
        target.topLeft,
        Motion.finiteSpec(spring(stiffness = 400f, visibilityThreshold = IntOffset.VisibilityThreshold)),
        label = "slidingIndicatorOffset",
    )
    val size by animateIntSizeAsState(
        target.size,
        Motion.finiteSpec(spring(stiffness = 400f, visibilityThreshold = IntSize.VisibilityThreshold)),
        label = "slidingIndicatorSize",
    )

    Box(
        Modifier
            .layout { measurable, _ ->
                val placeable = measurable.measure(
                    Constraints.fixed(size.width.coerceAtLeast(0), size.height.coerceAtLeast(0)),
                )
                // A zero-size layout lets the indicator take no room in its parent while it is
                // drawn at the animated offset. The coercion above guards Constraints.fixed, which
                // rejects negative sizes.
                layout(0, 0) { placeable.place(offset.x, offset.y) }
            }
            .graphicsLayer { alpha = visible }
            .then(modifier),
    )
}

/** Remembers a [ChoiceFocus] for [count] options, reset when it changes. */
@Composable
internal fun rememberChoiceFocus(count: Int): ChoiceFocus = remember(count) { ChoiceFocus(count) }

/**
 * Marks the receiver as a selectable group and moves focus between its options with the arrow
 * keys. With [TabActivation.Automatic] every arrow moves to the next option that [selectable]
 * admits and picks it through [onPick]; with [TabActivation.Manual] the arrows only move focus,
 * and only those along [orientation] do.
 */
internal fun Modifier.choiceGroup(
    focus: ChoiceFocus,
    selectedIndex: Int,
    enabled: Boolean,
    selectable: (Int) -> Boolean,
    // Manual makes the arrows move focus only, without picking.
    activation: TabActivation = TabActivation.Automatic,
    // Under manual activation, which arrows move focus: left/right when horizontal, up/down when vertical.
    orientation: Orientation = Orientation.Horizontal,
    onPick: (Int) -> Unit,
): Modifier = this
    .semantics { selectableGroup() }
    .onKeyEvent { event ->
        if (event.type != KeyEventType.KeyDown || !enabled) return@onKeyEvent false
        val manual = activation == TabActivation.Manual
        val horizontal = orientation == Orientation.Horizontal
        val step = when (event.key) {
            // Automatic activation takes all four arrows. Manual takes only the pair along
            // orientation.
            Key.DirectionLeft -> if (manual && !horizontal) return@onKeyEvent false else -1
            Key.DirectionUp -> if (manual && horizontal) return@onKeyEvent false else -1
            Key.DirectionRight -> if (manual && !horizontal) return@onKeyEvent false else 1
            Key.DirectionDown -> if (manual && horizontal) return@onKeyEvent false else 1
            else -> return@onKeyEvent false
        }
        // With no options, repeat runs zero times, so nothing is divided by zero and the key goes
        // unconsumed. A negative selectedIndex starts the search from option 0.
        val count = focus.requesters.size
        // Start from the focused option, or from the selection when no option has focus.
        var index = if (focus.focused in 0 until count) focus.focused else selectedIndex.coerceAtLeast(0)
        // Step, wrapping around, to the first option that [selectable] admits.
        repeat(count) {
            // Int.mod keeps stepping left in range. For example, with count 3, (0 - 1).mod(3) is
            // 2, where % would give -1.
            index = (index + step).mod(count)
            // repeat(count) visits every option once and checks the start option last. For
            // example, with count 3, starting at 1 and stepping right gives 2, 0, 1.
            if (selectable(index)) {
                // The pick comes before the focus request, so it still happens if focusing fails.
                if (!manual) onPick(index)
                // A failed focus request is ignored, and the key is still consumed.
                runCatching { focus.requesters[index].requestFocus() }
                return@onKeyEvent true
            }
        }
        // With no option admitted, the key is left for other handlers.
        false
    }

/**
 * Enrolls option [index] in the bar's roving focus and records it as the focused option when it
 * takes or drops focus (the stop [choiceGroup]'s arrows extend from). Apply it to the option's
 * outermost composable so focus requests have a node to land on; with no requester for [index]
 * it returns the receiver unchanged.
 */
internal fun Modifier.choiceItem(
    focus: ChoiceFocus,
    index: Int,
): Modifier {
    // An index with no requester gets no focus handling, so arrows never land on it.
    val requester = focus.requesters.getOrNull(index) ?: return this
    return focusRequester(requester).onFocusChanged { state ->
        if (state.isFocused) {
            focus.focused = index
        } else if (focus.focused == index) {
            // Only the option holding the stop clears it.
            focus.focused = -1
        }
    }
}

/**
 * The track behind a choice control: the theme's component background framed by its border
 * color, with the selection ([choiceIndicator]) moving within it.
 */
@Composable
internal fun Modifier.choiceTrack(
    shape: Shape,
): Modifier {
    // The colors are read once per composition, and the lambdas below return these captured
    // values.
    val theme = OneConfigTheme.current
    val fill = theme.componentBackground
    val ring = theme.borderColor
    return glassFrame(
        shape = shape,
        tint = { fill },
        border = { ring },
        dispersion = false,
    )
}

/**
 * The frame for a choice track's selection highlight: a transparent [glassFrame] at full
 * highlight alpha, with [glass] passed through to it.
 */
@Composable
internal fun Modifier.choiceIndicator(
    shape: Shape,
    glass: Boolean,
): Modifier = glassFrame(
    shape = shape,
    tint = { Color.Transparent },
    border = { Color.Transparent },
    highlightAlpha = { 1f },
    dispersion = false,
    tiltEnabled = glass,
)
