package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.internal.ui.hud.VanillaHudFootprint
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

// The translucent "vanilla HUD lives here" overlays, drawn at the mcToScreen scale.

private const val GHOST_FILL_ALPHA = 0.05f
private const val GHOST_LINE_ALPHA = 0.3f

/** Rects within half a pixel of one another are one footprint, not two snap targets. */
private const val GHOST_JOIN_PX = 0.5f

/** Allowed mismatch between the measured and the live GUI size. */
private const val GUI_SIZE_EPSILON = 0.5f

/**
 * The vanilla-HUD footprints in the current GUI frame. Empty when there is no world, when the
 * footprint is unsupported, or when the measured size disagrees with this frame's live GUI size.
 */
internal fun vanillaGhosts(): List<Rect> {
    if (!HudManager.inWorld || !VanillaHudFootprint.supported) return emptyList()
    // If the measured size differs by more than half a pixel, the footprint belongs to another GUI
    // frame. It is dropped rather than drawn misplaced.
    if (abs(VanillaHudFootprint.measuredWidth - HudManager.guiScreenWidth) > GUI_SIZE_EPSILON ||
        abs(VanillaHudFootprint.measuredHeight - HudManager.guiScreenHeight) > GUI_SIZE_EPSILON
    ) return emptyList()
    // Both rect lists are joined first, so a sample touching a footprint rect becomes a single
    // target.
    return joinTouching(VanillaHudFootprint.rects + VanillaHudFootprint.sampleRects)
}

/** Merges rects that touch or overlap (within [GHOST_JOIN_PX]) into their bounding boxes until
 *  no two touch. */
private fun joinTouching(rects: List<Rect>): List<Rect> {
    // The work is done on a copy, so the caller's list is never changed.
    val out = ArrayList(rects)
    var merged = true
    // The scan restarts after every merge because the grown rect may now touch rects that were
    // already checked.
    while (merged) {
        merged = false
        outer@ for (i in out.indices) {
            for (j in i + 1 until out.size) {
                val a = out[i]
                val b = out[j]
                // Two rects are kept apart only if separated by more than GHOST_JOIN_PX on some
                // side. A right edge at 10 and a left edge at 10.4 join.
                if (a.left > b.right + GHOST_JOIN_PX || b.left > a.right + GHOST_JOIN_PX ||
                    a.top > b.bottom + GHOST_JOIN_PX || b.top > a.bottom + GHOST_JOIN_PX
                ) continue
                // Since j > i, removing j leaves index i valid.
                out[i] = Rect(min(a.left, b.left), min(a.top, b.top), max(a.right, b.right), max(a.bottom, b.bottom))
                out.removeAt(j)
                merged = true
                // The indices have shifted, so the scan starts over.
                break@outer
            }
        }
    }
    return out
}

/**
 * The dash pattern is three on and three off, with zero phase.
 */
private val ghostDashEffect = PathEffect.dashPathEffect(floatArrayOf(3f, 3f), 0f)

/** Draws each ghost as a faint fill plus a dashed outline in [base], scaled by [mcToScreen]. */
internal fun DrawScope.drawVanillaGhosts(ghosts: List<Rect>, mcToScreen: Float, base: Color, badgeRadius: Dp) {
    // The radius is converted from Dp with this DrawScope's density.
    val radius = CornerRadius(badgeRadius.toPx())
    for (rect in ghosts) {
        val topLeft = Offset(rect.left * mcToScreen, rect.top * mcToScreen)
        val size = Size((rect.right - rect.left) * mcToScreen, (rect.bottom - rect.top) * mcToScreen)
        // The ghost alpha is multiplied into base's own alpha instead of replacing it.
        drawRoundRect(base.copy(alpha = base.alpha * GHOST_FILL_ALPHA), topLeft, size, radius)
        drawRoundRect(
            base.copy(alpha = base.alpha * GHOST_LINE_ALPHA), topLeft, size, radius,
            style = Stroke(width = 1f, pathEffect = ghostDashEffect),
        )
    }
}
