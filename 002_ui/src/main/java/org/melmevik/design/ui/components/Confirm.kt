package org.melmevik.design.ui.components

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger
import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * Holds the pending confirm requests, each bound to the screen that was open when it was asked.
 */
@ExperimentalDesignUiApi
object Confirm {

    private val LOGGER: Logger = LogManager.getLogger("DesignUI")

    internal val queue: SnapshotStateList<ConfirmRequest> = mutableStateListOf()

    /** The hosts still alive; a host that goes away releases the requests it owns. */
    internal val hosts: HostStack = HostStack(::release)

    /** Whether any confirm is currently waiting for an answer. */
    @JvmStatic
    val hasPending: Boolean get() = queue.isNotEmpty()

    /**
     * Registers [onConfirm] and returns the request so it can be cancelled by reference.
     *
     * The request is bound to the screen that is open right now. A request made with no screen open
     * is returned without being queued.
     */
    @JvmStatic
    fun ask(
        title: String,
        text: String,
        confirmLabel: String,
        onConfirm: () -> Unit,
        style: ControlStyle = ControlStyle.Danger,
        icon: String? = null,
        onCancel: () -> Unit = {},
    ): ConfirmRequest {
        val owner = currentScreen()
        val request = ConfirmRequest(title, text, confirmLabel, style, icon, owner, onConfirm, onCancel)

        if (owner == null) {
            LOGGER.warn("Confirm.ask was called with no screen open, so nothing can show it: {}", title)
            // The caller still gets a request, but it is never queued, so cancelling it later
            // returns false.
            return request
        }

        // Requests owned by another screen that is no longer hosted are swept out in the same
        // mutation that inserts the new request, then cancelled.
        val stale = queue.filter { it.owner !== owner && !hosts.hosts(it.owner) }
        // Sweep and insert share one mutation, so observers see both changes together.
        mutateFeedbackState { queue.removeAll(stale); queue.add(request) }
        // Completed with false only after the mutation, so the queue no longer holds them when
        // they finish.
        stale.forEach { it.complete(false) }
        return request
    }

    /** Cancels [request] as if it had been dismissed. Safe to call twice. */
    @JvmStatic
    fun cancel(request: ConfirmRequest): Boolean = finish(request, confirmed = false)

    /** Cancels every outstanding request. */
    @JvmStatic
    fun cancelAll() {
        // Iterates a copy because finish removes from the queue during the loop.
        queue.toList().forEach { finish(it, confirmed = false) }
    }

    /** Removes [request] and completes it if it was still pending. Also serves [cancel]. */
    internal fun finish(request: ConfirmRequest, confirmed: Boolean): Boolean {
        var removed = false
        mutateFeedbackState { removed = queue.remove(request) }
        // Only the call that actually removed the request completes it, so a repeated cancel or
        // finish returns false and does nothing.
        if (removed) request.complete(confirmed)
        return removed
    }

    /** Cancels everything owned by [owner]. */
    internal fun release(owner: Any) {
        // The filter copies the matches first, so finish can mutate the queue while looping.
        queue.filter { it.owner === owner }.forEach { finish(it, confirmed = false) }
    }
}
