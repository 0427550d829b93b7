package org.melmevik.design.ui.components

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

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
