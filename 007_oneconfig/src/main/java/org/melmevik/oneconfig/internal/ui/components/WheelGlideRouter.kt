package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import org.melmevik.compose.host.WheelHandler
import org.melmevik.compose.host.WheelInput
import org.melmevik.compose.host.wheelInput
import org.melmevik.oneconfig.api.ui.v1.a11y.Motion

/**
 * Owner-side glide. Implements the compose-host [WheelHandler] protocol: converts wheel steps into pixels, asks
 * [WheelScrollNode]s to glide, and when no node claims a tick but one was reached, routes it to the fallback
 * glide; stops any glide on precise wheels; and pumps every fallback glide frame.
 */
internal class WheelGlideRouter : WheelHandler {

    // Per-tick routing state (the dispatch re-entry protocol)
    private var routing = false
    private var claimant: WheelScrollNode? = null
    private var blocked = false
    private var reached = false
    private var reachedWidthDp = 0f
    private var reachedHeightDp = 0f

    // Outer-edge fallback glide
    private val fallbackX = WheelSpring()
    private val fallbackY = WheelSpring()
    private var fallbackPushNanos = 0L
    private var fallbackFrameNanos = -1L

    override fun dispatch(delta: Offset, precise: Boolean, send: () -> Unit): Boolean {
        // Precise wheels are direct: no glide, so stop whatever is gliding and let the engine scroll the raw
        // delta. Reported unclaimed.
        if (precise) {
            stop()
            send()
            return false
        }
        // Reset routing state, then route this tick's pixels toward the engine scroll
        routing = true
        claimant = null
        blocked = false
        reached = false
        reachedWidthDp = 0f
        reachedHeightDp = 0f
        try {
            send()
        } finally {
            // Cleared even if send throws, so later scrollOffset calls stop swallowing detents.
            routing = false
        }
        val claim = claimant
        claimant = null
        // Steps become pixels, e.g. a delta of (0, 1) pushes (0, 96).
        val toPush = delta * 96f
        if (claim != null) {
            // The claiming node takes over: stop the fallback glide first
            stop()
            claim.push(toPush)
        } else if (reached && !blocked) {
            // Outer edge: no node claimed the tick, but one was reached -> fallback glide
            pushFallback(toPush)
        }
        // Consumed when claimed, blocked or reached
        return claim != null || blocked || reached
    }

    override fun Density.scrollOffset(event: PointerEvent, bounds: IntSize): Offset? {
        val raw = event.changes.fold(Offset.Zero) { sum, change -> sum + change.scrollDelta }
        // Precise (non-detented) input: direct, never aliased to steps
        if (event.wheelInput == WheelInput.Precise) {
            return raw * (-WheelGlide.PRECISE_DP * density)
        }
        // While routing, the detent is swallowed and the first reached bounds are recorded in dp
        if (routing && !Motion.reduced) {
            // Only the first reached bounds are kept for the fallback caps.
            if (!reached) {
                reached = true
                reachedWidthDp = bounds.width / density
                reachedHeightDp = bounds.height / density
            }
            // Zero so the engine does not scroll the detent itself; the glide supplies that
            // motion.
            return Offset.Zero
        }
        return event.wheelScrollDp() * -density
    }

    override fun frame(scroll: (Offset) -> Unit) {
        if (!fallbackX.active && !fallbackY.active) {
            // Reset so the next glide measures its first frame from its push.
            fallbackFrameNanos = -1L
            return
        }
        val now = System.nanoTime()
        // The first frame after a push measures from the push time; later frames measure from the
        // previous frame, so the glide never counts time from before it started.
        val seconds = (if (fallbackFrameNanos < 0L) now - fallbackPushNanos else now - fallbackFrameNanos) / 1_000_000_000f
        fallbackFrameNanos = now
        val x = fallbackX.advance(seconds)
        val y = fallbackY.advance(seconds)
        val step = Offset(x, y)
        if (step != Offset.Zero) scroll(step)
    }

    override fun stop() {
        fallbackX.reset()
        fallbackY.reset()
        fallbackFrameNanos = -1L
    }

    // -- routing events --

    internal val isRouting: Boolean get() = routing

    /** A node along the chain accepted (part of) the tick's pixels. */
    internal fun claim(node: WheelScrollNode) {
        claimant = node
        // Last report wins: a claim overrides an earlier block, and block clears any claimant.
        blocked = false
    }

    /**
     * A node along the chain received the pixels but cannot move them. Ancestors must not inject momentum the
     * nested node could not consume.
     */
    internal fun block() {
        claimant = null
        blocked = true
    }

    private fun pushFallback(delta: Offset) {
        // An axis with no movement leaves its spring untouched.
        if (delta.x != 0f) fallbackX.push(delta.x, capOf(reachedWidthDp))
        if (delta.y != 0f) fallbackY.push(delta.y, capOf(reachedHeightDp))
        fallbackPushNanos = System.nanoTime()
    }

}
