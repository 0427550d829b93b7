package org.melmevik.oneconfig.internal.ui.shell

import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.sin

/**
 * Drives one frame of the background glow field: the slow drift that gives each spot its character,
 * plus a gentle cursor parallax. Pure maths - it only produces the numbers the field draws from.
 *
 * The parallax target is the cursor's offset from the centre of the field, eased towards over time.
 * The gap between two frame timestamps is capped so no hitch can launch a spot into space.
 */
internal class GlowMotion {
    /** Last known pointer position, or null until the cursor first appears. */
    var pointer: Offset? = null
    private var parallax: Offset = Offset.Zero
    private var lastNanos = 0L

    private val out = FloatArray(glows.size * 3)

    /** Modifier that feeds the latest cursor position, without consuming any input or drawing. */
    val track: Modifier = Modifier.pointerInput(Unit) {
        awaitPointerEventScope {
            // The Initial pass sees the pointer before children do, and nothing is consumed.
            while (true) awaitPointerEvent(PointerEventPass.Initial).changes.firstOrNull()?.let { pointer = it.position }
        }
    }

    /**
     * Advance one frame and return the spots as a flat `x, y, strength` float triple per glow, resolved
     * against the live size. One flat array, reused frame to frame, so the draw phase allocates nothing
     * per glow.
     */
    fun frame(nanos: Long, size: Size): FloatArray {
        // No previous timestamp on the first frame, so dt is 0. Gaps clamp to 0..0.1 s: a 2 s
        // stall advances only 0.1 s.
        val dt = if (lastNanos == 0L) 0f else ((nanos - lastNanos) / 1_000_000_000f).coerceIn(0f, 0.1f)
        lastNanos = nanos

        // The pointer relative to the centre of the field.
        val target = pointer?.let { it - Offset(size.width / 2f, size.height / 2f) } ?: Offset.Zero
        // Frame-rate independent easing: at dt 0.1 about 33% of the remaining gap closes (1 -
        // e^-0.4); at dt 0 nothing moves.
        parallax += (target - parallax) * (1f - exp(-dt * 4f))

        val t = nanos / 1_000_000_000.0
        val tau = PI * 2
        glows.forEachIndexed { i, g ->
            out[i * 3] = g.x + g.drift * sin(t * tau / g.periodX + g.phase).toFloat() - parallax.x * g.depth
            out[i * 3 + 1] = g.y + g.drift * cos(t * tau / g.periodY + g.phase).toFloat() - parallax.y * g.depth
            // The sine term spans 0..1, so strength swings between strength and strength * (1 -
            // breath).
            out[i * 3 + 2] = g.strength * (1f - g.breath * (0.5f + 0.5f * sin(t * tau / g.breathPeriod + g.phase).toFloat()))
        }
        return out
    }
}
