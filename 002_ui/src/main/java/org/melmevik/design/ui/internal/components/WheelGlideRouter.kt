/*
 * Routes coarse wheel events either to one claiming scroll node or to a pair of fallback springs
 * that glide the host scroll. dispatch enters routing mode and calls send, during which nodes may
 * call claim or block and scrollOffset records whether the host was reached. It then pushes the
 * notch-scaled delta to the result. Each frame call advances the springs and forwards nonzero
 * steps to scroll, and stop clears them.
 */
package org.melmevik.design.ui.internal.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.util.fastFold
import org.melmevik.compose.host.WheelHandler
import org.melmevik.compose.host.WheelInput
import org.melmevik.compose.host.getWheelInput
import org.melmevik.design.ui.a11y.Motion

class WheelGlideRouter : WheelHandler {

    private var routing = false
    private var claimant: WheelScrollNode? = null
    private var blocked = false
    private var reached = false
    private var reachedWidthDp = 0f
    private var reachedHeightDp = 0f
    private val fallbackX = WheelSpring()
    private val fallbackY = WheelSpring()
    private var fallbackPushNanos = 0L
    private var fallbackFrameNanos = -1L

    internal val isRouting: Boolean get() = routing

    /**
     * Returns true when the event was claimed, blocked or reached the host, and false for precise
     * input.
     */
    override fun dispatch(delta: Offset, precise: Boolean, send: () -> Unit): Boolean {
        if (precise) {
            // precise pixels go straight to the built-in scroll; drop any running glide first.
            stop(); send(); return false
        }
        // Per-event state is cleared before send so that claim, block and scrollOffset write fresh
        // values.
        routing = true
        claimant = null
        blocked = false
        reached = false
        reachedWidthDp = 0f
        reachedHeightDp = 0f
        // The finally clause leaves routing off even if send throws.
        try { send() } finally { routing = false }
        val target = claimant
        claimant = null
        val pushDp = delta * WheelGlide.NOTCH_DP
        when {
            // feed only the single scrollable that claimed the wheel.
            target != null -> { stop(); target.push(pushDp) }
            // nothing claimed the wheel but the event reached the host scroll: glide it via the fallback springs.
            reached && !blocked -> pushFallback(pushDp)
        }
        return target != null || blocked || reached
    }

    /**
     * The last call wins: claim clears an earlier block, and block clears an earlier claim.
     */
    internal fun claim(node: WheelScrollNode) { claimant = node; blocked = false }

    internal fun block() { claimant = null; blocked = true }

    override fun Density.scrollOffset(event: PointerEvent, bounds: IntSize): Offset? {
        val raw = event.changes.fastFold(Offset.Zero) { acc, c -> acc + c.scrollDelta }
        if (getWheelInput(event) == WheelInput.Precise) return raw * (-WheelGlide.PRECISE_DP * density)
        return when {
            // With reduced motion, reached stays false, so the host scrolls at once and no glide
            // starts.
            routing && !Motion.reduced -> {
                // Only the first event per dispatch records the bounds in dp, which later cap the
                // fallback push.
                if (!reached) {
                    reached = true
                    reachedWidthDp = bounds.width / density
                    reachedHeightDp = bounds.height / density
                }
                // Zero here stops the host from scrolling directly, because the springs move it on
                // later frames.
                Offset.Zero
            }
            else -> event.wheelScrollDp() * -density
        }
    }

    private fun pushFallback(delta: Offset) {
        if (delta.x != 0f) fallbackX.push(delta.x, capOf(reachedWidthDp))
        if (delta.y != 0f) fallbackY.push(delta.y, capOf(reachedHeightDp))
        fallbackPushNanos = System.nanoTime()
    }

    override fun frame(scroll: (Offset) -> Unit) {
        // Going idle resets the frame time, so the next glide measures its first step from the
        // push.
        if (!fallbackX.active && !fallbackY.active) { fallbackFrameNanos = -1L; return }
        val now = System.nanoTime()
        // A push at time t followed by a frame at t+16ms gives dt of 0.016s.
        val dtNanos = if (fallbackFrameNanos < 0L) now - fallbackPushNanos else now - fallbackFrameNanos
        fallbackFrameNanos = now
        val dt = dtNanos / 1_000_000_000f
        val dx = fallbackX.advance(dt)
        val dy = fallbackY.advance(dt)
        val step = Offset(dx, dy)
        if (step != Offset.Zero) scroll(step)
    }

    override fun stop() {
        fallbackX.reset()
        fallbackY.reset()
        fallbackFrameNanos = -1L
    }
}
