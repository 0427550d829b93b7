package org.melmevik.oneconfig.api.ui.v1.platform

import java.util.EnumMap
import org.apache.logging.log4j.LogManager

/**
 * Registry of claims replacing vanilla HUD elements, and of moves repositioning them. Per element
 * the most recent claim wins.
 *
 * Lookups are structured so the render path stays cheap: [intercept] and the move accessors read
 * published snapshots instead of taking a lock.
 */
object VanillaHudHooks {

    /** A claimed replacement. Release it to hand the element back to the previous claim or vanilla. */
    class Claim(
        val element: VanillaHudElement,
        val owner: Any,
        val draw: ((Any?) -> Unit)?,
        /**
         * When non-null, this claim fully owns the element: it gets `(graphics, true)` when
         * vanilla would draw and `(graphics, false)` when it would not.
         */
        val intercept: ((Any?, Boolean) -> Boolean)? = null,
    ) : AutoCloseable {
        /** Whether a failure of this replacement has already been logged. */
        var failed = false

        /** Consecutive calls on which this replacement failed. */
        var failures = 0

        override fun close() = release(this)
    }

    /** A move repositioning an element, mapping its vanilla position to a new one. */
    class Move(
        val owner: Any,
        val x: (Int, Int) -> Int,
        val y: (Int, Int) -> Int,
    ) : AutoCloseable {
        var failed = false

        override fun close() = release(this)
    }

    private val LOGGER = LogManager.getLogger("OneConfig/VanillaHud")

    /** A replacement failing on this many consecutive calls is released. */
    private const val MAX_CONSECUTIVE_FAILURES = 3

    private val claims = EnumMap<VanillaHudElement, ArrayList<Claim>>(VanillaHudElement::class.java)

    /**
     * The current winner per element, swapped on every registry change. The render path reads this
     * instead of the registry, so it takes no lock.
     */
    @Volatile
    private var tops = arrayOfNulls<Claim>(VanillaHudElement.entries.size)

    private val moves = ArrayList<Move>(1)

    @Volatile
    private var topMove: Move? = null

    /**
     * Claims an element for [owner]. Claiming again with the same owner drops its earlier claim and
     * puts the new one on top; closing a claim hands the element back to the claim before it.
     */
    fun claim(element: VanillaHudElement, owner: Any, draw: ((Any?) -> Unit)?): AutoCloseable =
        add(Claim(element, owner, draw))

    /**
     * Claims an element by intercepting it rather than replacing its draw: [draw] runs with the
     * frame's graphics and whether vanilla would draw the element, and its result is what
     * [intercept] returns.
     */
    fun claimIntercept(
        element: VanillaHudElement,
        owner: Any,
        draw: (Any?, Boolean) -> Boolean,
    ): AutoCloseable = add(Claim(element, owner, null, draw))

    private fun add(claim: Claim): AutoCloseable {
        synchronized(claims) {
            claims.getOrPut(claim.element) { ArrayList(1) }.apply {
                // Owners match by identity, not equals, so a claim is only displaced by the same
                // owner object claiming again.
                removeAll { it.owner === claim.owner }
                add(claim)
            }
            // Publishing under the lock keeps each snapshot in step with the registry; after a
            // claim's removal, the claim below it wins again.
            publish()
        }
        return claim
    }

    /**
     * Registers a move for [owner], dropping its earlier one. The most recently registered move is
     * the one applied.
     */
    fun move(owner: Any, x: (Int, Int) -> Int, y: (Int, Int) -> Int): AutoCloseable {
        val move = Move(owner, x, y)
        synchronized(moves) {
            moves.removeAll { it.owner === owner }
            moves.add(move)
            topMove = move
        }
        return move
    }

    private fun release(move: Move) = synchronized(moves) {
        // Closing an already released move leaves topMove alone; otherwise the previously
        // registered move takes over.
        if (moves.remove(move)) topMove = moves.lastOrNull()
    }

    private fun release(claim: Claim) = synchronized(claims) {
        // remove returns false once the claim is gone, so closing twice or after an automatic
        // release changes nothing.
        if (claims[claim.element]?.remove(claim) == true) publish()
    }

    private fun publish() {
        // A fresh array is built and swapped in whole, so lock-free readers of tops never see a
        // half-updated one.
        val snapshot = arrayOfNulls<Claim>(VanillaHudElement.entries.size)
        for ((element, list) in claims) snapshot[element.ordinal] = list.lastOrNull()
        tops = snapshot
    }

    /** The replacement winning [element], or null when vanilla draws it. */
    fun top(element: VanillaHudElement): Claim? = tops[element.ordinal]

    /**
     * Runs the winning claim for [element] against the frame's graphics. Returns false when nothing
     * claimed the element or the claim failed; otherwise the intercept's result, or true when the
     * claim drew or has nothing to draw.
     */
    @JvmStatic
    fun intercept(element: VanillaHudElement, graphics: Any?): Boolean {
        // The snapshot is read once, so a concurrent change takes effect on the next call.
        val claim = tops[element.ordinal] ?: return false
        // An intercept takes precedence over draw; a failed intercept returns false.
        claim.intercept?.let { block -> return guarded(claim, false) { block(graphics, true) } }
        // A claim without draw hides the element and draws nothing.
        val draw = claim.draw ?: return true
        return guarded(claim, false) {
            draw(graphics)
            true
        }
    }

    /** Runs the winning intercept for [element] on a frame where vanilla would not draw it. */
    @JvmStatic
    fun interceptHidden(element: VanillaHudElement, graphics: Any?) {
        // Claims without an intercept do nothing on frames where vanilla would not draw.
        val claim = tops[element.ordinal] ?: return
        val block = claim.intercept ?: return
        guarded(claim, false) { block(graphics, false) }
    }

    /** The position moved by the latest move, or the given one when there is none or it fails. */
    @JvmStatic
    fun moveX(x: Int, y: Int): Int = topMove?.let { move -> guarded(move, x) { move.x(x, y) } } ?: x

    @JvmStatic
    fun moveY(x: Int, y: Int): Int = topMove?.let { move -> guarded(move, y) { move.y(x, y) } } ?: y

    private inline fun <T> guarded(claim: Claim, fallback: T, block: () -> T): T = try {
        val result = block()
        // Success resets the count, so only consecutive failures release: fail, fail, succeed,
        // fail leaves failures at 1.
        claim.failures = 0
        result
    } catch (e: Throwable) {
        // A VirtualMachineError leaves the JVM broken, so it is not handled here.
        if (e is VirtualMachineError) throw e
        // Only the first failure is logged, but every failure is counted.
        if (!claim.failed) {
            claim.failed = true
            LOGGER.error("Replacement for vanilla {} from {} failed", claim.element, claim.owner, e)
        }
        claim.failures += 1
        if (claim.failures >= MAX_CONSECUTIVE_FAILURES) {
            LOGGER.error("Releasing the replacement for vanilla {} from {} after repeated failures", claim.element, claim.owner)
            // This takes the registry lock from the render path; later frames get the previous
            // claim or vanilla.
            release(claim)
        }
        fallback
    }

    /**
     * Unlike claims, a failing move is never released; it keeps falling back to the given
     * position.
     */
    private inline fun guarded(move: Move, fallback: Int, block: () -> Int): Int = try {
        block()
    } catch (e: Throwable) {
        // See the comment on the other guarded overload above.
        if (e is VirtualMachineError) throw e
        if (!move.failed) {
            move.failed = true
            LOGGER.error("Move for vanilla {} from {} failed", VanillaHudElement.ATTACK_INDICATOR, move.owner, e)
        }
        fallback
    }
}
