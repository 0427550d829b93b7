package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * A confirmation request held by [Confirm].
 *
 * The request can be resolved programmatically with [confirm] or [cancel]; confirming runs
 * `onConfirm`, cancelling runs `onCancel`.
 *
 * @param title dialog title.
 * @param text body text.
 * @param confirmLabel label of the confirm button.
 * @param style confirm button style.
 * @param icon optional icon for the confirm button.
 * @param onConfirm runs when the request is confirmed.
 * @param onCancel runs when the request is cancelled.
 */
@ExperimentalDesignUiApi
class ConfirmRequest internal constructor(
    val title: String,
    val text: String,
    val confirmLabel: String,
    val style: ControlStyle,
    val icon: String?,
    internal val owner: Any?,
    private val onConfirm: () -> Unit,
    private val onCancel: () -> Unit
) {
    /** Whether this request is still in [Confirm]'s queue. */
    val isPending: Boolean get() = this in Confirm.queue

    /**
     * Confirms this request through [Confirm].
     *
     * Returns whether this call actually resolved the request.
     */
    fun confirm(): Boolean = Confirm.finish(this, confirmed = true)

    /**
     * Cancels this request through [Confirm].
     *
     * Returns whether this call actually resolved the request.
     */
    fun cancel(): Boolean = Confirm.finish(this, confirmed = false)

    /**
     * Runs exactly one callback per call and keeps no resolved flag of its own. Resolving only
     * once is left to Confirm.finish, whose result confirm() and cancel() pass back.
     */
    internal fun complete(confirmed: Boolean) {
        if (confirmed) onConfirm() else onCancel()
    }
}
