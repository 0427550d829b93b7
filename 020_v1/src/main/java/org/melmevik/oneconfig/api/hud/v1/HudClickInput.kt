package org.melmevik.oneconfig.api.hud.v1

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.Snapshot
import org.jetbrains.annotations.ApiStatus
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.InternalOneConfigUiApi
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.atomic.AtomicLong

@InternalOneConfigUiApi
@ExperimentalOneConfigUiApi
@ApiStatus.Internal
object HudClickInput {

    /** A click-region a [Hud] currently declares: bounds in body pixels plus its live hover flag. */
    private class Region(
        val hud: Hud,
    ) {
        // Written and read from more than one thread, so every field is volatile.
        @Volatile var x: Float = 0f
        @Volatile var y: Float = 0f
        @Volatile var w: Float = 0f
        @Volatile var h: Float = 0f

        /** Whether it answers to the [HudClickInput.anyScreen] gate rather than only the editor gate. */
        @Volatile var anyScreen = false

        @Volatile var buttons: Int = 0

        /** Whether a press on it is claimed, and whether it blocks hover for regions beneath it. */
        @Volatile var consumes = true

        // [onPlainClick] wins when both are set.
        @Volatile var onClick: ((HudMouseButton) -> Unit)? = null
        @Volatile var onPlainClick: (() -> Unit)? = null

        /** Clock value of its most recent declaration, compared against the HUD's recorded pass. */
        @Volatile var declaredAt = 0L

        /** Whether it was declared during the HUD's own pass rather than loosely. */
        @Volatile var inPass = false

        /** The pass epoch it was last declared under. */
        @Volatile var epoch = 0L

        /** When it was declared, in [System.nanoTime]; the anchor a finite [lifetime] is measured against. */
        @Volatile var declaredNanos = 0L

        /** Longest it survives without being refreshed, in nanoseconds; [Long.MAX_VALUE] means indefinitely. */
        @Volatile var lifetime = Long.MAX_VALUE

        val hovered: MutableState<Boolean> = mutableStateOf(false)
    }

    /**
     * The array is read once; its indices line up with consumedPress and pressedRegion.
     */
    private val BUTTONS = HudMouseButton.values()

    /** Every declared region, by HUD and then by id in declaration order. Also the lock for the tables below. */
    private val regions = IdentityHashMap<Hud, LinkedHashMap<String, Region>>()

    /** Register or refresh a region; returns its current hover flag. */
    internal fun region(
        hud: Hud,
        id: String,
        x: Float,
        y: Float,
        w: Float,
        h: Float,
        anyScreen: Boolean,
        buttons: Int,
        hasAction: Boolean,
        expireAfterMillis: Long,
        onClickButton: ((HudMouseButton) -> Unit)?,
        onClick: (() -> Unit)?,
    ): Boolean {
        // Declared inside the HUD's own pass, or loosely from elsewhere.
        val inPass = drawing == hud
        // Loose declarations are tagged with the most recent pass start. If A is declared loosely
        // at epoch 5 and B at epoch 8, then A is stale until it is declared again.
        val epoch = lastPassStart
        // Get or create the region under the registry's lock.
        val region = synchronized(regions) {
            if (!inPass) {
                val recorded = looseEpochs[hud]
                // Keep the newest epoch a loose declaration of this HUD was made under.
                if (recorded == null || recorded < epoch) looseEpochs[hud] = epoch
            }
            // Redeclaring an existing id keeps its original position, so declaration order means
            // first declaration.
            regions.getOrPut(hud) { LinkedHashMap() }.getOrPut(id) { Region(hud) }
        }
        // Fields are only written when they changed.
        if (region.inPass != inPass) region.inPass = inPass
        region.epoch = epoch
        if (region.x != x) region.x = x
        if (region.y != y) region.y = y
        if (region.w != w) region.w = w
        if (region.h != h) region.h = h
        if (region.anyScreen != anyScreen) region.anyScreen = anyScreen
        if (region.buttons != buttons) region.buttons = buttons
        if (region.consumes != hasAction) region.consumes = hasAction
        if (region.onClick != onClickButton) region.onClick = onClickButton
        if (region.onPlainClick != onClick) region.onPlainClick = onClick
        region.declaredAt = clock.incrementAndGet()
        // Always restamped, so a finite lifetime runs from the most recent declaration.
        region.declaredNanos = System.nanoTime()
        // In-pass regions never expire by time; only a newer recorded pass makes them stale.
        region.lifetime = if (inPass) Long.MAX_VALUE else lifetimeNanos(expireAfterMillis)
        return region.hovered.value
    }

    /**
     * Clear one region by id. Returns whether it was registered. A HUD left with no regions is dropped
     * from every table.
     */
    internal fun remove(hud: Hud, id: String): Boolean {
        val dropped = synchronized(regions) {
            val regs = regions[hud] ?: return false
            val region = regs.remove(id) ?: return false
            // A HUD's side-table entries live only as long as it has regions.
            if (regs.isEmpty()) {
                regions.remove(hud)
                recorded.remove(hud)
                looseEpochs.remove(hud)
            }
            region
        }
        // The write goes through a mutable snapshot only when the flag was raised.
        if (dropped.hovered.value) {
            // Only written when it was actually raised.
            Snapshot.withMutableSnapshot { dropped.hovered.value = false }
        }
        return true
    }

    internal fun hovered(hud: Hud, id: String): Boolean {
        val region = synchronized(regions) { regions[hud]?.get(id) } ?: return false
        return region.hovered.value
    }

    /** The id of the last-declared hovered region of [hud], or null. */
    internal fun hoveredId(hud: Hud): String? {
        // Pairs are copied under the lock and flags read outside it. Later entries overwrite
        // earlier ones, giving the last hovered id in declaration order.
        val regs = synchronized(regions) { regions[hud]?.entries?.map { it.key to it.value } }
            ?: return null
        var last: String? = null
        for ((id, region) in regs) if (region.hovered.value) last = id
        return last
    }

    /** The HUD whose pass is currently open, if any. */
    @Volatile private var drawing: Hud? = null

    /** The clock value at which the most recent pass opened, for stamping loose declarations. */
    @Volatile private var lastPassStart = 0L

    /** Open a pass for [hud] and hand back the clock value it began at. */
    internal fun passStart(hud: Hud): Long {
        // The increment puts every declaration made during this pass strictly above the returned
        // value.
        val pass = clock.incrementAndGet()
        lastPassStart = pass
        drawing = hud
        return pass
    }

    /** Close the pass [passStart] opened. */
    internal fun passEnd() {
        drawing = null
    }

    /** Record [pass] as the last completed pass of [hud], if it has regions. */
    internal fun recorded(hud: Hud, pass: Long) {
        synchronized(regions) {
            // Only HUDs with regions get an entry, so the side tables never hold HUDs that the
            // sweep cannot reach.
            if (regions.containsKey(hud)) recorded[hud] = pass
        }
    }

    /** The last recorded pass of each HUD; in-pass regions declared before it are stale. Guarded by [regions]. */
    private val recorded = IdentityHashMap<Hud, Long>()

    /** The newest epoch each HUD's loose declarations were made under; older loose regions are stale. Guarded by [regions]. */
    private val looseEpochs = IdentityHashMap<Hud, Long>()

    /** A global strictly-increasing counter for passes and declarations. */
    private val clock = AtomicLong()

    /**
     * Converts an expiry in milliseconds to nanoseconds. Values too large to convert never expire,
     * and non-positive ones expire at once.
     */
    private fun lifetimeNanos(expireAfterMillis: Long): Long = when {
        // The threshold is about 9.22e12 ms; anything at or above it would overflow when
        // multiplied by 1_000_000, so it is treated as never expiring.
        expireAfterMillis >= Long.MAX_VALUE / 1_000_000 -> Long.MAX_VALUE
        expireAfterMillis <= 0 -> 0L
        else -> expireAfterMillis * 1_000_000
    }

    // ---- Pointer ----------------------------------------------------------------------------

    /** Per-button latches from a claimed press to its release. */
    private val consumedPress = BooleanArray(BUTTONS.size)

    /** The region a press landed on, by button, so its release can confirm it before firing. */
    private val pressedRegion = arrayOfNulls<Region>(BUTTONS.size)

    /** Whether every hover flag has been cleared since the pointer last went idle. Guarded by [regions]. */
    private var hoverCleared = true

    /** Reusable destination for [HudManager.pointerBody]. */
    private val bodyScratch = FloatArray(4)

    /** The last reported pointer position, or [Float.NaN]. */
    @Volatile private var pointerX = Float.NaN
    @Volatile private var pointerY = Float.NaN

    /** Whether the editor gate is open. */
    @Volatile private var active = false

    /** Whether the pointer belongs to any screen; also true whenever [active] is. */
    @Volatile private var anyScreen = false

    /** [System.nanoTime] of the latest pointer report. */
    @Volatile private var pointerAt = 0L

    /** Report where the pointer is, with [active] as both the editor and the any-screen gate. */
    fun updatePointer(guiX: Float, guiY: Float, active: Boolean) = updatePointer(guiX, guiY, active, active)

    /**
     * Report the pointer with its screen context and refresh every region's hover flag. With no screen,
     * or while editing, all hover is cleared instead.
     */
    fun updatePointer(guiX: Float, guiY: Float, active: Boolean, anyScreen: Boolean) {
        pointerX = guiX
        pointerY = guiY
        this.active = active
        // An open editor gate implies the any-screen gate.
        this.anyScreen = anyScreen || active
        pointerAt = System.nanoTime()

        // With no screen, or while editing, hover is cleared rather than computed.
        if (!this.anyScreen || HudManager.isEditing()) {
            idlePointer()
            return
        }

        var changed = synchronized(regions) {
            // Leaving the idle state re-arms the one-time clear in idlePointer.
            hoverCleared = false
            // This return leaves updatePointer itself, with no hover work when nothing is
            // declared.
            if (regions.isEmpty()) return
            sweep()
        }
        val hoveredNow = hoverTargets()
        synchronized(regions) {
            // Only regions whose hover actually changes are collected.
            for (regs in regions.values) {
                for (region in regs.values) {
                    val now = hoveredNow?.contains(region) == true
                    if (region.hovered.value != now) changed = changed.with(region)
                }
            }
        }
        val touched = changed ?: return
        // Flipping is enough because only regions whose flag differs from its target were
        // collected: hover targets from the loop, and hovered regions dropped by the sweep, which
        // sets them to false. A dropped region is gone from the table, so it is never collected
        // twice.
        Snapshot.withMutableSnapshot { for (region in touched) region.hovered.value = !region.hovered.value }
    }

    /** Sweep dead regions and, once per idle stretch, clear every hover flag. */
    private fun idlePointer() {
        val touched = synchronized(regions) {
            if (regions.isEmpty()) {
                // With nothing declared there is nothing to clear, so the stretch counts as
                // cleared.
                hoverCleared = true
                return
            }
            var cleared = sweep()
            // Flags are cleared only on the first idle report after activity, so repeated idle
            // reports cost just the sweep.
            if (!hoverCleared) {
                for (regs in regions.values) {
                    for (region in regs.values) if (region.hovered.value) cleared = cleared.with(region)
                }
                hoverCleared = true
            }
            cleared
        } ?: return
        Snapshot.withMutableSnapshot {
            for (region in touched) region.hovered.value = false
        }
    }

    /** Append [region], creating the list on first use. */
    private fun ArrayList<Region>?.with(region: Region): ArrayList<Region> {
        val list = this ?: ArrayList(2)
        list.add(region)
        return list
    }

    /**
     * Drop the regions of inactive HUDs and every stale region, and the table entries of HUDs left
     * empty. Returns the dropped regions that were hovered, or null. Called under the [regions] lock.
     */
    private fun sweep(): ArrayList<Region>? {
        var changed: ArrayList<Region>? = null
        val iter = regions.entries.iterator()
        while (iter.hasNext()) {
            val (hud, byId) = iter.next()
            // Regions of a HUD no longer active are dropped wholesale, whatever their stamps.
            if (!isActive(hud)) {
                for (region in byId.values) if (region.hovered.value) changed = changed.with(region)
                iter.remove()
                recorded.remove(hud)
                looseEpochs.remove(hud)
                continue
            }
            val regionIter = byId.values.iterator()
            while (regionIter.hasNext()) {
                val region = regionIter.next()
                if (stale(region)) {
                    if (region.hovered.value) changed = changed.with(region)
                    regionIter.remove()
                }
            }
            if (byId.isEmpty()) {
                iter.remove()
                recorded.remove(hud)
                looseEpochs.remove(hud)
            }
        }
        return changed
    }

    /**
     * Offer a mouse button event ([button] indexes [HudMouseButton]'s entries). Returns whether a HUD
     * region owns the press, or the release of a press it owned. A release fires the click only if the
     * same region is still the topmost hit.
     */
    fun consumeButton(button: Int, pressed: Boolean): Boolean {
        val which = BUTTONS.getOrNull(button) ?: return false
        if (!pressed) {
            val landed = pressedRegion[button]
            // The saved region is cleared on every release, even one that was never claimed.
            pressedRegion[button] = null
            if (!consumedPress[button]) return false
            consumedPress[button] = false
            // The release is still reported as owned when the handler does not fire, because the
            // press was claimed. The check is by identity, so moving off the region cancels the
            // click.
            if (landed != null && topmostHit(which) === landed) click(landed, which)
            return true
        }

        // A press resets whatever latch its button had.
        pressedRegion[button] = null
        consumedPress[button] = false
        // With neither gate open, presses pass through.
        if (!active && !anyScreen) return false
        if (HudManager.isEditing()) return false
        val hit = topmostHit(which) ?: return false
        consumedPress[button] = true
        pressedRegion[button] = hit
        return true
    }

    /** Run the region's handler; a throwing handler is logged unless it is a [VirtualMachineError]. */
    private fun click(target: Region, button: HudMouseButton) {
        try {
            // When onPlainClick is set its call yields non-null Unit, so the elvis branch and
            // onClick run only when onPlainClick is null.
            target.onPlainClick?.invoke() ?: target.onClick?.invoke(button)
        } catch (t: Throwable) {
            // VirtualMachineError is rethrown and every other failure is logged, so one faulty
            // handler does not break input handling.
            if (t is VirtualMachineError) throw t
            HudManager.LOGGER.error("Click handler of HUD ${target.hud.title} failed", t)
        }
    }

    /** The declarations in arrival order, copied out under the lock; null when there are none. */
    private fun snapshot(): IdentityHashMap<Hud, List<Region>>? = synchronized(regions) {
        if (regions.isEmpty()) return null
        IdentityHashMap<Hud, List<Region>>(regions.size).also { map ->
            regions.forEach { (hud, byId) -> map[hud] = byId.values.toList() }
        }
    }

    /**
     * The frontmost consuming region under the pointer whose mask covers [button], or null. A HUD body
     * covering the pointer stops the search.
     */
    private fun topmostHit(button: HudMouseButton): Region? {
        val regions = snapshot() ?: return null
        // Ordinal 1 tests bit 2, so buttons is a mask over HudMouseButton ordinals.
        val bit = 1 shl button.ordinal
        val order = HudManager.pointerOrder()
        val bounds = bodyScratch
        // The search runs from the end of the pointer order, so later entries count as in front.
        for (index in order.indices.reversed()) {
            val hud = order[index]
            val hudRegions = regions[hud]
            if (hudRegions != null) {
                // Last declared first.
                for (i in hudRegions.indices.reversed()) {
                    val region = hudRegions[i]
                    if (region.consumes && region.buttons and bit != 0 && hits(region)) return region
                }
            }
            // A body under the pointer shields the HUDs behind it even when none of its own
            // regions matched.
            if (coversPointer(hud, index, bounds)) return null
        }
        return null
    }

    /**
     * Every region the pointer hovers, or null. A hit consuming region blocks the consuming regions
     * declared before it and every HUD behind; so does a HUD body covering the pointer.
     */
    private fun hoverTargets(): MutableSet<Region>? {
        val byHud = snapshot() ?: return null
        var hovered: MutableSet<Region>? = null
        val order = HudManager.pointerOrder()
        val bounds = bodyScratch
        for (index in order.indices.reversed()) {
            val hud = order[index]
            val hudRegions = byHud[hud]
            var blocking = false
            if (hudRegions != null) for (i in hudRegions.indices.reversed()) {
                val region = hudRegions[i]
                // Once a consuming region is hit, earlier consuming regions of the same HUD are
                // skipped, but non-consuming ones can still hover.
                if (region.consumes && blocking) continue
                if (hits(region)) {
                    (hovered ?: Collections.newSetFromMap(IdentityHashMap<Region, Boolean>()).also { hovered = it }).add(region)
                    if (region.consumes) blocking = true
                }
            }
            // A blocking hit or a covering body hides every HUD earlier in the pointer order.
            if (blocking || coversPointer(hud, index, bounds)) break
        }
        return hovered
    }

    /** How old a pointer report may be before regions stop answering to it. */
    private const val STALE_NANOS = 250_000_000L // 250ms

    /**
     * Whether a region is out of date: an in-pass region declared before its HUD's last recorded pass,
     * or a loose region from an older epoch or past its lifetime.
     */
    private fun stale(region: Region): Boolean = synchronized(regions) {
        // Declarations made during a pass stamp a clock value above that pass's start. With a pass
        // opened at 10, regions declared at 11 and 12 survive recorded(hud, 10), and one last
        // declared at 7 is stale.
        if (region.inPass) region.declaredAt < recorded.getOrDefault(region.hud, 0L)
        else region.epoch < looseEpochs.getOrDefault(region.hud, 0L) || expired(region)
    }

    /** Whether a finite lifetime has passed since the region was last declared. */
    private fun expired(region: Region): Boolean = region.lifetime != Long.MAX_VALUE &&
        System.nanoTime() - region.declaredNanos > region.lifetime

    /** Whether [hud] is among the manager's active instances, by identity. */
    private fun isActive(hud: Hud): Boolean {
        val active = HudManager.activeInstances
        for (i in active.indices) if (active[i] === hud) return true
        return false
    }

    /** Whether the visible body of [hud] at [index] in the pointer order lies under the pointer. */
    private fun coversPointer(hud: Hud, index: Int, bounds: FloatArray): Boolean {
        if (!hud.isVisible.value) return false
        if (!HudManager.pointerBody(index, bounds)) return false
        val px = pointerX
        val py = pointerY
        // Both coordinates are NaN until a pointer has been reported.
        if (px.isNaN() || py.isNaN()) return false
        val fx = hud.frameX
        val fy = hud.frameY
        return px >= fx && py >= fy &&
            px < fx + bounds[2] && py < fy + bounds[3]
    }

    /** The geometric test, gated on the region's screen gate, editor mode and a recent pointer report. */
    private fun hits(region: Region): Boolean {
        val inside = if (region.anyScreen) anyScreen else active
        if (!inside || HudManager.isEditing()) return false
        // A pointer report older than 250 ms hovers and hits nothing.
        if (System.nanoTime() - pointerAt > STALE_NANOS) return false

        // A region with zero or negative size never hits.
        if (region.w <= 0f || region.h <= 0f) return false

        val hud = region.hud
        if (stale(region)) return false
        if (!hud.isVisible.value) return false

        val scale = hud.frameEffectiveScale
        // A non-positive scale is rejected before it is used as a divisor.
        if (scale <= 0f) return false

        val px = pointerX
        val py = pointerY
        if (!(px.isNaN()) && !(py.isNaN())) {
            // Into the HUD's own unscaled pixel space, where regions are stated.
            val lx = (px - hud.frameX) / scale
            val ly = (py - hud.frameY) / scale
            // Bounds are half-open, so a pointer on the right or bottom edge misses.
            return lx >= region.x && ly >= region.y && lx < region.x + region.w && ly < region.y + region.h
        }
        return false
    }
}
