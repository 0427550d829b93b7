package org.melmevik.design.ui.components

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import kotlin.jvm.JvmField
import kotlin.jvm.Volatile
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.hypot
import kotlin.math.sign
import kotlin.math.sin
import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * Controller state for [RadialMenu]: `RadialMenu` draws from this state; input is
 * delivered through this class.
 *
 * The raw aim vector is stored, and the slot index is derived from it against the
 * slot configuration [RadialMenu] last reported, so a configuration change re-aims
 * the stored vector.
 *
 * The geometry fed by [RadialMenu] is kept in volatile fields; the observable
 * pointer, highlight and open/close state are Compose snapshot state.
 */
@ExperimentalDesignUiApi
@Stable
public class RadialMenuState {
    /**
     * The displayed aim vector — the raw aim through the rubber band: out to
     * [KNEE_SHARE] of the radius it tracks the stored vector 1:1, past it it eases
     * asymptotically toward the radius. `Offset.Zero` until the first aim.
     */
    public var pointer: Offset by mutableStateOf(Offset.Zero)
        private set

    /** The slot the pointer is aimed at, or `-1` if none (disabled / in the dead zone). */
    public var highlighted: Int by mutableIntStateOf(-1)
        private set

    /** Whether a close was initiated by [select] or [dismiss]. Cleared by [reset]. */
    public var closing: Boolean by mutableStateOf(false)
        private set

    /** The slot chosen at close — [highlighted] then — or `-1` after a dismiss. */
    public var picked: Int by mutableIntStateOf(-1)
        private set

    /** Whether the close was requested with [select]/[dismiss]'s `instant`. */
    public var instantClose: Boolean = false
        private set

    // ---- written by RadialMenu (internal feed) -------------------------------

    @Volatile
    private var radius = 0f
    @Volatile
    private var square = false // the container's aim metric, re-read per call
    @Volatile
    private var deadZone = 0f
    @Volatile
    private var slotRadius = 0f
    @Volatile
    private var enabled: List<Boolean> = emptyList()

    // ---- interaction state ---------------------------------------------------

    private var raw: Offset = Offset.Zero // last raw aim sample, clamped to RAW_CAP×radius
    private var aimed = -1 // the sector index under the aim, hysteresis state
    private var configured = false

    // ---- steering (input side) -----------------------------------------------

    /** Move the aim by a delta. No-op while closing. */
    public fun steer(dx: Float, dy: Float) {
        if (closing) return
        // Deltas accumulate on the raw vector, not on the banded pointer.
        move(raw.x + dx, raw.y + dy)
    }

    /**
     * Aim at an absolute offset from the ring centre. Can be mixed freely with
     * [steer]. No-op while closing.
     */
    public fun aimAt(x: Float, y: Float) {
        if (closing) return
        move(x, y)
    }

    /**
     * Focus [index] directly instead of steering onto it, placing the aim on the
     * slot's centre. No-op on a disabled or out-of-range slot and while closing.
     * Returns whether the slot was highlighted.
     */
    public fun highlight(index: Int): Boolean {
        if (closing || index !in enabled.indices || !enabled[index]) return false
        // Anchoring hysteresis here keeps a small later nudge from flipping to a neighbour.
        aimed = index
        val a = midAngle(index, 360f / enabled.size)
        val p = Offset((cos(a) * slotRadius).toFloat(), (sin(a) * slotRadius).toFloat())
        raw = p
        pointer = p
        highlighted = index
        return true
    }

    /**
     * Move the focus to the next enabled slot in [delta]'s direction (wrapping;
     * disabled slots skipped). Returns whether a slot was highlighted; no-op on
     * empty, all-disabled, zero delta, or while closing.
     */
    public fun step(delta: Int): Boolean {
        val n = enabled.size
        if (closing || n == 0 || delta == 0) return false
        // Only the direction counts; a delta of 3 still moves one enabled slot.
        val dir = delta.sign
        // Start just outside the range, so a forward step from nothing lands on slot 0 and a
        // backward step lands on n - 1.
        var i = if (highlighted >= 0) highlighted else if (dir > 0) -1 else 0
        // n iterations visit every slot once. The current slot comes last, so a lone enabled slot
        // re-highlights itself.
        repeat(n) {
            i = (i + dir).mod(n)
            if (enabled[i]) return highlight(i)
        }
        return false
    }

    /**
     * Close, picking the highlighted slot; returns the pick (`-1` if nothing is
     * highlighted). [instant] requests a close with no exit animation.
     * Idempotent: while closing it returns the existing pick.
     */
    public fun select(instant: Boolean = false): Int {
        if (closing) return picked
        picked = highlighted
        instantClose = instant
        closing = true
        return picked
    }

    /** Close without a pick. Idempotent. */
    public fun dismiss(instant: Boolean = false) {
        if (closing) return
        picked = -1
        instantClose = instant
        closing = true
    }

    /** Clear for the next open. */
    public fun reset() {
        raw = Offset.Zero
        aimed = -1
        pointer = Offset.Zero
        highlighted = -1
        picked = -1
        instantClose = false
        closing = false
    }

    // ---- application (RadialMenu feed) ----------------------------------------

    /**
     * Latch the geometry and config [RadialMenu] derived. Re-aims the stored
     * vector when anything changed; writes nothing when nothing changed.
     */
    internal fun configure(radius: Float, square: Boolean, deadZone: Float, slotRadius: Float, enabled: List<Boolean>) {
        if (configured && this.radius == radius && this.square == square &&
            this.deadZone == deadZone && this.slotRadius == slotRadius && this.enabled == enabled
        ) return
        configured = true
        this.radius = radius
        this.square = square
        this.deadZone = deadZone
        this.slotRadius = slotRadius
        this.enabled = enabled
        // While closing, nothing is re-aimed, so pointer and highlight stay on the pick.
        if (!closing) move(raw.x, raw.y)
    }

    // ---- aim (geometry side) ---------------------------------------------------

    private fun move(x: Float, y: Float) {
        var x = x
        var y = y
        val r = radius
        if (r > 0f) {
            val len = reach(x, y)
            // Capping the stored vector bounds how far steering can overshoot, so reversing
            // direction responds after at most a quarter radius of travel. The scaling keeps
            // direction under either metric.
            if (len > r * RAW_CAP) { x *= r * RAW_CAP / len; y *= r * RAW_CAP / len }
        }
        raw = Offset(x, y)
        // Before a positive radius is configured, the pointer is the unbanded raw vector.
        val next = if (r > 0f) rubberBand(x, y, r) else raw
        pointer = next
        highlighted = aim(next)
    }

    // Euclidean for a round container, Chebyshev for a square one.
    private fun reach(x: Float, y: Float): Float =
        if (square) maxOf(abs(x), abs(y)) else hypot(x, y)

    /** 1:1 out to the knee, then asymptotically soft toward [radius]. */
    private fun rubberBand(x: Float, y: Float, radius: Float): Offset {
        val d = reach(x, y)
        val knee = radius * KNEE_SHARE
        if (d <= knee) return Offset(x, y)
        // Continuous, with slope 1 at the knee. For radius 100 (knee 85), d = 100 gives about
        // 94.5, and the raw cap d = 125 gives about 99.0, so the pointer never reaches the radius.
        val soft = knee + (radius - knee) * (1f - exp(-(d - knee) / (radius - knee)))
        return Offset(x * (soft / d), y * (soft / d))
    }

    /** The enabled sector under [p], hysteresis-anchored to the last aim, else `-1`. */
    private fun aim(p: Offset): Int {
        val flags = enabled
        val n = flags.size
        // Dropping the anchor means the next entry picks its sector fresh, without hysteresis.
        if (n == 0) return run { aimed = -1; -1 }
        // The dead zone is tested on the banded pointer, with the same metric as the container.
        if (reach(p.x, p.y) < deadZone) return run { aimed = -1; -1 }
        val size = 360f / n
        val ang = Math.toDegrees(atan2(p.y.toDouble(), p.x.toDouble())).toFloat() // screen: right, down
        // atan2 yields -180..180, so +90 gives -90..270; the extra 720 keeps the operand positive
        // before %. Straight up on screen (ang = -90) gives t = 0.
        val t = (ang + 90f + 720f) % 360f // measured clockwise from 12 o'clock
        val idx = aimed.takeIf { it in 0 until n }
        // The previous sector is kept while the aim stays within half a sector
        // plus the hysteresis margin of its centre.
        val margin = minOf(HYSTERESIS_DEG, size * HYSTERESIS_SHARE)
        val held = idx != null && run {
            // The angular distance to the old sector's centre, folded into 0..180 so that t = 355
            // is 5 degrees from sector 0.
            var diff = abs(t - idx * size) % 360f
            if (diff > 180f) diff = 360f - diff
            diff <= size / 2f + margin
        }
        // Sector 0 is centred on 12 o'clock. With n = 4 (size 90), t = 50 gives 95 / 90 = 1 (3
        // o'clock), and t = 350 gives 395 / 90 = 4, which wraps to 0.
        if (!held) aimed = ((t + size / 2f) / size).toInt() % n
        // A disabled sector still becomes the hysteresis anchor, but it reports -1.
        return aimed.takeIf { flags[it] } ?: -1
    }

    private companion object {
        /** Cap on the raw aim vector's reach, in radii. */
        @JvmField
        val RAW_CAP = 1.25f

        /** Where the band begins, as a share of the radius. */
        @JvmField
        val KNEE_SHARE = 0.85f

        /** Upper bound of the hysteresis margin (degrees). */
        @JvmField
        val HYSTERESIS_DEG = 5f

        /** The hysteresis margin's cap as a share of one sector's width. */
        @JvmField
        val HYSTERESIS_SHARE = 0.2f
    }
}
