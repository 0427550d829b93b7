package org.melmevik.oneconfig.internal.ui.hud.screens

import kotlin.collections.ArrayDeque
import org.melmevik.oneconfig.api.hud.v1.Hud

// Capped so a long placement session can't grow the stack without bound; the oldest
// step falls off the bottom once it's full.
private const val MAX_UNDO_STEPS = 100

/**
 * The editor's undo/redo stack, built on whole-layout snapshots.
 *
 * A [Layout] is captured and restored as a whole, so every kind of edit is undone through the
 * same code path. Edits are recorded once the layout has come to rest, so one drag becomes one
 * undo step.
 */
class HudHistory {
    /**
     * Oldest entries sit at the front and the newest at the back.
     */
    private val undoStack = ArrayDeque<Layout>()
    private val redoStack = ArrayDeque<Layout>()

    /** The layout the last step landed on — the baseline the next change is compared against. */
    private var recorded: Layout? = null

    /** A change observed on the previous tick but not settled yet. */
    private var settling: Layout? = null

    /** The most recent distinct rest-state seen but not committed yet. */
    private var pending: Layout? = null

    /** Whether the previous [poll] saw a drag/resize in progress. */
    private var wasBusy = false

    /**
     * Drops all history and takes [now] as the new baseline. Used when the captured layout belongs
     * to a different owner than the recorded one.
     */
    private fun reset(now: Layout) {
        undoStack.clear()
        redoStack.clear()
        recorded = now
        settling = null
        pending = null
    }

    /**
     * Whether there's anything to roll back to: recorded steps, or a change on screen that hasn't
     * been recorded yet.
     */
    val canUndo: Boolean get() = undoStack.isNotEmpty() || unrecorded()

    /**
     * Whether there's anything to roll forward to — but only while the screen still shows the
     * recorded layout; an unrecorded change would discard the redo steps.
     */
    val canRedo get() = redoStack.isNotEmpty() && !unrecorded()

    /** Whether the screen moved away from the last recorded layout. */
    private fun unrecorded() = recorded?.let { !sameLayout(it, capture()) } ?: false

    /**
     * Called with whether a drag/resize is in progress. Records one entry per gesture — the layout
     * the change came to rest on — so a single undo reverts the whole drag.
     */
    fun poll(busy: Boolean) {
        val now = capture()
        val last = recorded
        // A different owner is not an edit: rebase instead of recording the transition.
        if (last == null || last.owner != now.owner) {
            reset(now)
            return
        }
        // True only on the first busy poll after an idle one.
        val gestureStarted = busy && !wasBusy
        wasBusy = busy

        // A new gesture commits the rest state the previous one left pending.
        if (gestureStarted) {
            // The earlier rest state becomes its own step even if it never stayed the same over
            // two polls.
            pending?.let(::record)
        }
        if (busy) {
            // A layout that is still being dragged never counts toward settling.
            settling = null
            return
        }

        if (sameLayout(last, now)) {
            pending = null
            settling = null
            return
        }
        // Kept so that a new gesture can commit it before the layout has settled.
        pending = now

        // Record the change only once it has stopped changing: the same layout on two
        // consecutive polls.
        val previous = settling
        if (previous != null && sameLayout(previous, now)) {
            // This is the second poll in a row showing this layout, so it is recorded now.
            record(now)
        } else {
            settling = now
        }
    }

    /** Records the current layout right away if it differs from the recorded one. */
    fun checkpoint() {
        val now = capture()
        val last = recorded
        if (last == null || last.owner != now.owner) {
            reset(now)
            return
        }
        if (!sameLayout(last, now)) record(now)
    }

    private fun record(now: Layout) {
        recorded?.let(undoStack::addLast)
        // The oldest step is dropped, which keeps at most MAX_UNDO_STEPS entries.
        if (undoStack.size > MAX_UNDO_STEPS) undoStack.removeFirst()
        // Any new edit makes the redo steps unreachable.
        redoStack.clear()
        recorded = now
        settling = null
        pending = null
    }

    /** Steps back, or `null` when there's nothing earlier to go to — e.g. nothing has been edited yet. */
    fun undo(): List<Hud>? = step(undoStack, redoStack)

    /**
     * Jumps straight to the oldest layout in the history, in one step. Every intermediate step is
     * kept on the redo stack rather than discarded.
     */
    fun undoAll(): List<Hud>? {
        val now = capture()
        val last = recorded
        if (last == null || last.owner != now.owner) {
            reset(now)
            return null
        }
        // An unrecorded change is recorded first, so it can be redone.
        if (!sameLayout(last, now)) record(now)
        if (undoStack.isEmpty()) return null

        // Down to the baseline: the bottom entry is the oldest layout, everything above it
        // moves to the redo stack.
        recorded?.let(redoStack::addLast)
        // Everything but the bottom entry goes to the redo stack, newest first, so redo replays
        // them in order.
        while (undoStack.size > 1) redoStack.addLast(undoStack.removeLast())
        val revived = restore(undoStack.removeLast())
        // The baseline is taken from the screen after the restore, not from the stored entry.
        recorded = capture()
        settling = null
        pending = null
        return revived
    }

    /** Steps forward again; undone by the next [undo]. */
    fun redo(): List<Hud>? = step(redoStack, undoStack)

    /** Restores the newest entry of [from], parking the recorded layout on [to]. */
    private fun step(from: ArrayDeque<Layout>, to: ArrayDeque<Layout>): List<Hud>? {
        val now = capture()
        val last = recorded
        if (last == null || last.owner != now.owner) {
            reset(now)
            return null
        }
        if (!sameLayout(last, now)) record(now)
        // The unrecorded change above is kept even when there's nothing to step to.
        val target = from.removeLastOrNull() ?: return null
        recorded?.let(to::addLast)
        val revived = restore(target)
        recorded = capture()
        settling = null
        pending = null
        return revived
    }
}
