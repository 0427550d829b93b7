package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudAnchor
import org.melmevik.oneconfig.api.hud.v1.HudSnapEdge
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Drag-time snapping for the HUD layout editor: snaps the dragged group (and the grabbed rect)
 * against the screen and the other HUD shapes, and keeps the guide feedback in [result].
 */
internal class HudDragSnapper {

    /** The snap targets of the current gesture; `null` outside a gesture. */
    private var context: HudSnapContext? = null

    /** Group union at the start of the gesture. */
    private var startRect: Rect? = null

    /** The grabbed rect when it differs from [startRect]; it is snapped alongside the group. */
    private var grabbedRect: Rect? = null

    /** Whether the last move applied snapping. */
    private var snapped = false

    /** The offset applied by the last move. */
    private var delta = Offset.Zero

    /** Per-HUD edges recorded at gesture start; cleared by [end]. */
    var startEdges: Map<Hud, Pair<HudSnapEdge, HudSnapEdge>> = emptyMap()

    /** The snap feedback the guide layer draws. */
    var result by mutableStateOf(HudSnapResult.NONE)
        private set

    /** Bounding box of [rects], or `null` when empty. */
    private fun union(rects: List<Rect>): Rect? = rects.reduceOrNull { a, b ->
        Rect(min(a.left, b.left), min(a.top, b.top), max(a.right, b.right), max(a.bottom, b.bottom))
    }

    /** Whether a gesture is active and was started with this dragged set. */
    fun startsWith(dragged: List<Rect>): Boolean = context != null && union(dragged) == startRect

    /**
     * Starts a gesture: records the dragged group and builds the snap targets from [shapes]
     * (each shape's outline, plus the members of multi-rect shapes).
     */
    fun begin(
        dragged: List<Rect>, grabbed: Rect?,
        shapes: List<List<Rect>>,
        screenWidth: Float, screenHeight: Float,
    ) {
        val group = union(dragged)
        startRect = group
        // The grabbed rect is kept only when it differs from the group. It is dropped when the
        // group is empty, since it would add nothing beyond the group's own match.
        grabbedRect = grabbed?.takeIf { group != null && it != group }
        val outlines = shapes.mapNotNull(::union)
        // Single-rect shapes add no members because their only member equals their outline, which
        // is already a target.
        val members = shapes.flatMap { if (it.size > 1) it else emptyList() }
        context = HudSnapContext(Rect(0f, 0f, screenWidth, screenHeight), outlines, outlines + members)
        result = HudSnapResult.NONE
        snapped = false
        delta = Offset.Zero
    }

    /**
     * Applies snapping to a raw drag offset.
     * @return the offset to move the dragged group by.
     */
    fun move(
        rawDx: Float, rawDy: Float,
        threshold: Float,
        snapping: Boolean, gridEnabled: Boolean,
    ): Offset {
        // Outside a gesture the raw offset passes through unchanged.
        val ctx = context ?: return Offset(rawDx, rawDy)
        val start = startRect ?: return Offset(rawDx, rawDy)
        snapped = snapping
        if (!snapping) {
            delta = Offset(rawDx, rawDy)
            result = ctx.feedback(start.translate(rawDx, rawDy), false)
            return Offset(rawDx, rawDy)
        }

        val grabbed = grabbedRect
        // Each axis is snapped with the other axis at its raw offset, not its snapped one, so the
        // two calls don't depend on each other's result.
        val dx = snapDelta(rawDx, true, gridEnabled, start, grabbed) { r, left -> ctx.snapX(left, r.top + rawDy, r.width, r.height, threshold) }
        val dy = snapDelta(rawDy, false, gridEnabled, start, grabbed) { r, top -> ctx.snapY(r.left + rawDx, top, r.width, r.height, threshold) }

        delta = Offset(dx, dy)
        val feedback = ctx.feedback(start.translate(dx, dy), true)
        result = if (grabbed == null) {
            feedback
        } else {
            val own = ctx.feedback(grabbed.translate(dx, dy), true)
            // Side gaps come only from the group's feedback.
            HudSnapResult(feedback.guides + own.guides, feedback.gaps + own.gaps, feedback.sideGaps)
        }
        return Offset(dx, dy)
    }

    /**
     * Snaps one axis: tries the group and the grabbed rect and keeps the match needing the
     * smallest correction. If nothing snaps, falls back to the 8px grid or the raw delta.
     */
    private inline fun snapDelta(
        rawDelta: Float, isX: Boolean, gridEnabled: Boolean,
        group: Rect, grabbed: Rect?,
        snapAxis: (repr: Rect, rawCand: Float) -> Float?,
    ): Float {
        var bestMagnetDelta: Float? = null
        var minMagnetCorrection = Float.POSITIVE_INFINITY
        for (repr in listOfNotNull(group, grabbed)) {
            val raw = repr.lo(isX) + rawDelta
            val snappedVal = snapAxis(repr, raw)
            if (snappedVal != null) {
                val absCorrection = abs(snappedVal - raw)
                // The comparison is strict, so on a tie the group, tried first, wins over the
                // grabbed rect.
                if (absCorrection < minMagnetCorrection) {
                    minMagnetCorrection = absCorrection
                    // The result is turned back into a delta from the rect's own low edge, so the
                    // same offset moves the whole group. For example, a left of 40 snapping to 100
                    // gives 60.
                    bestMagnetDelta = snappedVal - repr.lo(isX)
                }
            }
        }
        bestMagnetDelta?.let { return it }

        val groupLo = group.lo(isX)
        // The grid aligns the group's low edge, not the delta. With groupLo 10 and rawDelta 15,
        // 25/8 rounds to 3, so the edge lands on 24 and 14 is returned.
        return if (gridEnabled) {
            ((groupLo + rawDelta) / 8f).roundToInt() * 8f - groupLo
        } else {
            rawDelta
        }
    }

    /**
     * Resolves the edge each axis is bound to after the drag: the screen edge the moved rect
     * snapped to, else [start] when the axis did not move, else [HudSnapEdge.None].
     */
    fun edges(
        startRect: Rect,
        prefer: HudAnchor,
        start: Pair<HudSnapEdge, HudSnapEdge>,
    ): Pair<HudSnapEdge, HudSnapEdge> {
        val ctx = context
        // This uses the delta from the last move, applied to the given rect rather than the stored
        // group union.
        val aimed = startRect.translate(delta)

        fun axis(isX: Boolean, offset: Float, prefer: HudSnapEdge, start: HudSnapEdge): HudSnapEdge {
            // Only lock an edge while snapping; the current edge is preferred, else the anchor's.
            val hit = if (ctx != null && snapped) {
                ctx.edge(aimed, isX, start.takeIf { it != HudSnapEdge.None } ?: prefer)
            } else {
                HudSnapEdge.None
            }
            return when {
                hit != HudSnapEdge.None -> hit
                // An axis that did not move keeps its starting edge. The check is an exact float
                // compare, so any nonzero drift drops the edge.
                offset == 0f -> start
                else -> HudSnapEdge.None
            }
        }

        return axis(true, delta.x, prefer.edgeX, start.first) to
                axis(false, delta.y, prefer.edgeY, start.second)
    }

    /** Ends the gesture and clears all of its state. */
    fun end() {
        snapped = false
        delta = Offset.Zero
        // Start edges belong to one gesture and are reset here.
        startEdges = emptyMap()
        context = null
        startRect = null
        grabbedRect = null
        result = HudSnapResult.NONE
    }
}

/** [lo] as an extension, as the snapping code reads it. */
private fun Rect.lo(h: Boolean): Float = lo(this, h)
