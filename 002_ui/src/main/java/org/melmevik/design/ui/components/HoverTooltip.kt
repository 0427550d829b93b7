package org.melmevik.design.ui.components

import androidx.compose.foundation.hoverable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.isKeyboardMode
import org.melmevik.design.ui.internal.components.RetainedPopup
import org.melmevik.design.ui.theme.PolyTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/** Spacing handed to [TooltipPosition] as the anchor gap and the screen edge margin. */
private val TOOLTIP_GAP: Dp = 8.dp
private val TOOLTIP_EDGE: Dp = 8.dp

/**
 * Hover tracker of the nearest enclosing [TooltipBox] that set `hideWhileChildHovered`;
 * consulted to suppress that parent's tooltip while a child tooltip wrapper is hovered.
 */
private val LocalTooltipChildren = staticCompositionLocalOf<TooltipChildren?> { null }

/** A tooltip bubble showing [text], positioned by [placement]. */
@ExperimentalDesignUiApi
@Composable
fun TooltipPopup(
    text: String,
    modifier: Modifier = Modifier,
    placement: TooltipPlacement = TooltipDefaults.placement,
    maxWidth: Dp = TooltipDefaults.maxWidth,
) = TooltipSurface(placement, maxWidth, modifier) { TooltipText(text) }

/**
 * Returns whether the tooltip should be visible: true once [wanted] has held for [delayMillis],
 * and false as soon as [wanted] turns false.
 */
@Composable
fun rememberTooltipShown(wanted: Boolean, delayMillis: Long = TooltipDefaults.delayMillis): Boolean {
    // Keyed on wanted, so every change of wanted starts from a fresh false state: a tooltip hidden
    // mid-delay must wait the full delay again.
    val shown = remember(wanted) { mutableStateOf(false) }
    // The effect exists only while wanted is true; when wanted turns false it leaves composition
    // and the pending delay is cancelled before it can set shown.
    if (wanted) LaunchedEffect(delayMillis) {
        // A zero or negative delay shows the tooltip with no wait.
        if (delayMillis > 0) delay(delayMillis)
        shown.value = true
    }
    // Gates on the current wanted, so false is returned on the same composition where wanted
    // drops.
    return shown.value && wanted
}

/**
 * Keep this styling in step with the AnnotatedString overload below.
 */
@Composable
private fun TooltipText(text: String) {
    val theme = PolyTheme.current
    Text(
        text = text,
        color = theme.textColor,
        style = theme.typography.labelRegular,
        textAlign = TextAlign.Center,
    )
}

@Composable
private fun TooltipText(text: AnnotatedString) {
    val theme = PolyTheme.current
    Text(
        text = text,
        color = theme.textColor,
        style = theme.typography.labelRegular,
        textAlign = TextAlign.Center,
    )
}

/**
 * Tooltip wrapper: shows [text] in a positioned [RetainedPopup] surface next to [content] on hover,
 * or, with [showOnFocus], while the content has focus in keyboard mode. A null [text] shows no tooltip.
 */
@ExperimentalDesignUiApi
@Composable
fun TooltipBox(
    text: String?,
    modifier: Modifier = Modifier,
    placement: TooltipPlacement = TooltipDefaults.placement,
    maxWidth: Dp = TooltipDefaults.maxWidth,
    showOnFocus: Boolean = true,
    delayMillis: Long = TooltipDefaults.delayMillis,
    offset: DpOffset = DpOffset.Zero,
    hideWhileChildHovered: Boolean = false,
    content: @Composable () -> Unit,
) = TooltipHost(text?.let { @Composable { TooltipText(it) } }, modifier, placement, maxWidth, showOnFocus, delayMillis, offset, hideWhileChildHovered, content)

/**
 * [AnnotatedString] overload of [TooltipBox] — see the [String] overload for details.
 */
@ExperimentalDesignUiApi
@Composable
fun TooltipBox(
    text: AnnotatedString,
    modifier: Modifier = Modifier,
    placement: TooltipPlacement = TooltipDefaults.placement,
    maxWidth: Dp = TooltipDefaults.maxWidth,
    showOnFocus: Boolean = true,
    delayMillis: Long = TooltipDefaults.delayMillis,
    offset: DpOffset = DpOffset.Zero,
    hideWhileChildHovered: Boolean = false,
    content: @Composable () -> Unit,
) = TooltipHost({ TooltipText(text) }, modifier, placement, maxWidth, showOnFocus, delayMillis, offset, hideWhileChildHovered, content)

/**
 * Slot-based overload of [TooltipBox] — see the [String] overload for details.
 */
@ExperimentalDesignUiApi
@Composable
fun TooltipBox(
    tooltip: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    placement: TooltipPlacement = TooltipDefaults.placement,
    maxWidth: Dp = TooltipDefaults.maxWidth,
    showOnFocus: Boolean = true,
    delayMillis: Long = TooltipDefaults.delayMillis,
    offset: DpOffset = DpOffset.Zero,
    hideWhileChildHovered: Boolean = false,
    content: @Composable () -> Unit,
) = TooltipHost(tooltip, modifier, placement, maxWidth, showOnFocus, delayMillis, offset, hideWhileChildHovered, content)

/**
 * Shared implementation behind all TooltipBox overloads; a null tooltip keeps the wrapper but
 * never shows a popup.
 */
@Composable
private fun TooltipHost(
    tooltip: (@Composable () -> Unit)?,
    modifier: Modifier,
    placement: TooltipPlacement,
    maxWidth: Dp,
    showOnFocus: Boolean,
    delayMillis: Long,
    offset: DpOffset,
    hideWhileChildHovered: Boolean,
    content: @Composable () -> Unit,
) {
    val source = remember { InteractionStateSource() }
    val hovered = source.hovered
    val focused = remember { mutableStateOf(false) }
    val keyboard = isKeyboardMode()
    val outerChildren = LocalTooltipChildren.current
    // This wrapper's own tracker, provided to `content` when hideWhileChildHovered is set.
    val childrenTracker = remember { TooltipChildren() }

    // Only wrappers with a tooltip report their hover to an enclosing tracker.
    if (tooltip != null) {
        // Called before the provider below, so this reads the outer tracker and counts this
        // wrapper as a hovered child of an ancestor, never of itself.
        TooltipChildHover(hovered)
    }
    // The count covers only hovered descendants that have a tooltip, as registered via
    // TooltipChildHover.
    val suppressedByChild = hideWhileChildHovered && childrenTracker.hovered > 0

    // Focus only shows the tooltip in keyboard mode, so a mouse click that focuses the content
    // does not trigger it.
    val shown = rememberTooltipShown(tooltip != null && !suppressedByChild && (hovered || (showOnFocus && focused.value && keyboard)), delayMillis)

    // hasFocus is true when any descendant holds focus, so focusing an inner control shows this
    // tooltip.
    Box(
        modifier = modifier
            .hoverable(source)
            .onFocusChanged { focused.value = it.hasFocus },
    ) {
        // Deeper wrappers inside `content` read whichever tracker is "nearest" - this wrapper's
        // own, when it opted in - so a further-nested child correctly registers against here,
        // not any outer ancestor wrapper. When this wrapper isn't tracking, pass the outer
        // tracker through unchanged so an ancestor that does still receives deeper events.
        CompositionLocalProvider(LocalTooltipChildren provides (if (hideWhileChildHovered) childrenTracker else outerChildren)) {
            content()
        }
        // The tooltip null check lets the compiler treat tooltip as non-null when it is passed on.
        if (shown && tooltip != null) {
            TooltipSurface(
                placement = placement,
                maxWidth = maxWidth,
                modifier = Modifier,
                tooltipOffset = offset,
                tooltip = tooltip,
            )
        }
    }
}

@Composable
private fun TooltipSurface(
    placement: TooltipPlacement,
    maxWidth: Dp,
    modifier: Modifier = Modifier,
    tooltipOffset: DpOffset = DpOffset.Zero,
    tooltip: @Composable () -> Unit,
) {
    val density = LocalDensity.current
    // Pixel values are recomputed when density changes; for example, an 8.dp gap at density 2
    // becomes 16 px.
    val position = remember(placement, tooltipOffset, density) {
        TooltipPosition(
            placement = placement,
            gap = with(density) { TOOLTIP_GAP.roundToPx() },
            edge = with(density) { TOOLTIP_EDGE.roundToPx() },
            shift = with(density) { IntOffset(tooltipOffset.x.roundToPx(), tooltipOffset.y.roundToPx()) },
        )
    }
    RetainedPopup(position, null, false) {
        Box(
            modifier = modifier
                .widthIn(max = maxWidth)
                .framedPopupSurface(PolyTheme.current.popupShape)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            contentAlignment = Alignment.Center,
        ) { tooltip() }
    }
}

/**
 * Overload taking [maxWidth] second; always shows on focus, with no offset and no child-hover hiding.
 */
@ExperimentalDesignUiApi
@Composable
fun TooltipBox(
    text: String?,
    maxWidth: Dp,
    modifier: Modifier = Modifier,
    placement: TooltipPlacement = TooltipDefaults.placement,
    delayMillis: Long = TooltipDefaults.delayMillis,
    content: @Composable () -> Unit,
) = TooltipBox(
    text = text,
    modifier = modifier,
    placement = placement,
    maxWidth = maxWidth,
    showOnFocus = true,
    delayMillis = delayMillis,
    offset = DpOffset.Zero,
    hideWhileChildHovered = false,
    content = content,
)

/**
 * Counts this subtree as a hovered child of the nearest tracker provided by a [TooltipBox]
 * with `hideWhileChildHovered`, for as long as [hovered] is true. See [TooltipHost].
 */
@ExperimentalDesignUiApi
@Composable
fun TooltipChildHover(hovered: Boolean) {
    // Without an enclosing tracker, hover is not counted anywhere.
    val parent = LocalTooltipChildren.current ?: return
    // Returning early while not hovered removes the effect below, and its onDispose undoes the
    // increment.
    if (!hovered) return
    // Keyed on parent: if the nearest tracker changes, the old one is decremented on dispose
    // before the new one is incremented, keeping each count balanced.
    DisposableEffect(parent) {
        parent.hovered++
        onDispose { parent.hovered-- }
    }
}

/**
 * Observable hover state for a tooltip's children.
 */
private class TooltipChildren {
    /**
     * An Int rather than a flag, so several children can add to it.
     */
    var hovered by mutableIntStateOf(0)
}

/**
 * Places a tooltip bubble relative to its anchor, keeping it fully on screen.
 *
 * The bubble aligns with the anchor along its secondary axis, tries its preferred side
 * (flips to the other if it would run off-screen), and is then clamped into the window with
 * [edge] px of breathing room; if it can't fit between those margins it is centered instead.
 *
 * @param gap space between the anchor edge and the bubble on its main axis.
 * @param edge minimum space kept from each window edge (the screen/window clamp).
 * @param shift extra offset nudged afterward.
 */
private class TooltipPosition(
    private val placement: TooltipPlacement,
    private val gap: Int,
    private val edge: Int,
    private val shift: IntOffset = IntOffset.Zero,
) : PopupPositionProvider {

    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        val base = place(anchorBounds, windowSize, layoutDirection, popupContentSize)
        // Without a shift the result keeps the edge padding from place; the shift is clamped only
        // to the window, so it can move the bubble into that margin.
        if (shift == IntOffset.Zero) return base
        // Apply the shift without escaping the window.
        val dx = if (layoutDirection == LayoutDirection.Rtl) -shift.x else shift.x
        // coerceAtLeast(0) keeps the range valid when the bubble is wider than the window: window
        // 100, bubble 120 gives max 0, so x pins to 0.
        val x = (base.x + dx).coerceIn(0, (windowSize.width - popupContentSize.width).coerceAtLeast(0))
        val y = (base.y + shift.y).coerceIn(0, (windowSize.height - popupContentSize.height).coerceAtLeast(0))
        return IntOffset(x, y)
    }

    private fun place(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        val rtl = layoutDirection == LayoutDirection.Rtl
        // Logical start/end; RTL mirrors the horizontal coordinates.
        val startX = if (rtl) anchorBounds.right - popupContentSize.width else anchorBounds.left
        val endX = if (rtl) anchorBounds.left else anchorBounds.right - popupContentSize.width

        // Cross-axis alignment with the anchor.
        val x = when (placement) {
            TooltipPlacement.AboveCenter, TooltipPlacement.BelowCenter ->
                anchorBounds.center.x - popupContentSize.width / 2

            TooltipPlacement.AboveStart, TooltipPlacement.BelowStart -> startX
            TooltipPlacement.AboveEnd, TooltipPlacement.BelowEnd -> endX
        }

        // Main-axis side with flip: prefer the requested side, fall back to the other.
        val above = anchorBounds.top - gap - popupContentSize.height
        val below = anchorBounds.bottom + gap
        // The flip checks only the window bounds; edge padding is applied horizontally, never
        // vertically.
        val fitsAbove = above >= 0
        val fitsBelow = below + popupContentSize.height <= windowSize.height
        val preferAbove = placement == TooltipPlacement.AboveCenter ||
            placement == TooltipPlacement.AboveStart || placement == TooltipPlacement.AboveEnd
        // Preferred side if it fits, else the other side, else the preferred side clamped into the
        // window.
        val y = when {
            preferAbove && fitsAbove -> above
            !preferAbove && fitsBelow -> below
            fitsAbove -> above
            fitsBelow -> below
            else -> (if (preferAbove) above else below)
                .coerceIn(0, (windowSize.height - popupContentSize.height).coerceAtLeast(0))
        }

        // Window clamp with edge padding.
        val clampedX = if (popupContentSize.width + edge * 2 > windowSize.width) {
            // Doesn't fit between the margins — center rather than crush.
            ((windowSize.width - popupContentSize.width) / 2).coerceAtLeast(0)
        } else {
            // This branch runs only when the width plus both margins fits, so the range is never
            // empty: window 300, bubble 100, edge 8 gives 8..192.
            x.coerceIn(edge, windowSize.width - popupContentSize.width - edge)
        }

        return IntOffset(clampedX, y)
    }
}
