/*
 * Lets a caller query or dismiss one toast, whether it sits in the in-app queue or was shown
 * through the host's fallback.
 */
package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.host.PolyToast

/**
 * Handle for dismissing an active toast or fallback toast.
 */
@ExperimentalDesignUiApi
class ToastHandle internal constructor(
    private val toast: Toasts.Toast?,
    private val fallback: PolyToast?,
) {
    /**
     * A queued toast stops counting as showing as soon as it starts closing, even before it leaves
     * the queue.
     */
    val isShowing: Boolean
        get() = if (toast != null) toast in Toasts.queue && toast.visibility.targetState
        else fallback?.isShowing == true

    fun dismiss() {
        toast?.let { mutateFeedbackState { it.close() } }
        fallback?.dismiss()
    }
}
