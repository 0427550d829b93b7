package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import kotlin.math.exp
import kotlin.math.floor

/**
 * A light that glides after the pointer. It reports the centre of the cell under the pointer
 * and the centre of the cell under the gliding light, and fades in and out with [presence].
 */
object GlassLight {
    /**
     * Pointer coordinates are split into square cells of this many units; each reported point is a
     * cell centre.
     */
    private const val CELL = 32f
    private const val PRESENCE_FADE = 12f
    private const val MIN_PRESENCE = 0.02f

    private var targetX = 0f
    private var targetY = 0f
    private var x = 0f
    private var y = 0f
    private var vx = 0f
    private var vy = 0f
    private var presenceTarget = 0f
    private var lastSample = 0L
    /**
     * Int.MIN_VALUE marks "no cell", so the first pointer position always counts as a change.
     */
    private var cellX = Int.MIN_VALUE
    private var cellY = Int.MIN_VALUE
    private var trailX = Int.MIN_VALUE
    private var trailY = Int.MIN_VALUE

    var known = false
        private set
    var presence = 0f
        private set

    /** The light's current, glided position. */
    val position: Offset
        get() = Offset(x, y)

    /** Centre of the cell under the pointer, or null while the light is off. */
    var cell by mutableStateOf<Offset?>(null)
        private set

    /** Centre of the cell under the gliding light, or null while the light is off. */
    var trail by mutableStateOf<Offset?>(null)
        private set

    fun moveTo(p: Offset) {
        // When the light is new or has faded out, it jumps to the pointer instead of gliding from
        // an old spot. Resetting lastSample keeps the next step small.
        if (!known || presenceTarget == 0f && presence < MIN_PRESENCE) {
            known = true
            x = p.x
            y = p.y
            vx = 0f
            vy = 0f
            lastSample = System.nanoTime()
            syncCells()
        }
        targetX = p.x
        targetY = p.y
        presenceTarget = 1f
        // floor maps negative coordinates to the right cell: x = -1 gives cell -1, centre -16.
        val cx = floor(p.x / CELL).toInt()
        val cy = floor(p.y / CELL).toInt()
        // Only report when the pointer crosses into another cell.
        if (cx == cellX && cy == cellY) return
        cellX = cx
        cellY = cy
        cell = center(cx, cy)
    }

    fun leave() {
        presenceTarget = 0f
    }

    fun reset() {
        known = false
        presence = 0f
        presenceTarget = 0f
        vx = 0f
        vy = 0f
        clearCells()
    }

    fun sample() {
        val now = System.nanoTime()
        // The step is capped at 0.1 s so a long pause between samples cannot throw the light far.
        val dt = ((now - lastSample) / 1e9f).coerceIn(0f, 0.1f)
        lastSample = now
        if (dt <= 0f) return

        // Critically-damped glide toward the target.
        val decay = exp(-Follow * dt)
        val springX = x - targetX
        val springY = y - targetY
        val gradientX = vx + Follow * springX
        val gradientY = vy + Follow * springY
        x = targetX + (springX + gradientX * dt) * decay
        y = targetY + (springY + gradientY * dt) * decay
        vx = (vx - Follow * gradientX * dt) * decay
        vy = (vy - Follow * gradientY * dt) * decay
        // The fade depends only on elapsed time: a 0.1 s step closes about 70% of the gap.
        presence += (presenceTarget - presence) * (1f - exp(-PRESENCE_FADE * dt))

        // Once the light has faded out, drop both cells.
        if (presenceTarget == 0f && presence < 0.002f) {
            clearCells()
        } else syncCells()
    }

    private fun syncCells() {
        val cx = floor(x / CELL).toInt()
        val cy = floor(y / CELL).toInt()
        // trail is reassigned only on a cell change, not on every sample.
        if (cx == trailX && cy == trailY) return
        trailX = cx
        trailY = cy
        trail = center(cx, cy)
    }

    private fun clearCells() {
        // Each field is cleared once; repeated calls write no state.
        if (cellX != Int.MIN_VALUE) {
            cellX = Int.MIN_VALUE
            cellY = Int.MIN_VALUE
            cell = null
        }
        if (trailX != Int.MIN_VALUE) {
            trailX = Int.MIN_VALUE
            trailY = Int.MIN_VALUE
            trail = null
        }
    }

    /**
     * Cell 1 gives 1 * 32 + 16 = 48.
     */
    private fun center(cx: Int, cy: Int) = Offset(cx * CELL + CELL / 2f, cy * CELL + CELL / 2f)
}
