package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.focus.FocusRequester

/**
 * Handle to what opened a popup, so focus can be returned to it.
 */
public class PopupTrigger {
    public val focusRequester: FocusRequester = FocusRequester()

    /** Whether the trigger held focus. */
    public var focused: Boolean = false

    /** Requests focus for the trigger, ignoring any failure. */
    public fun restoreFocus() {
        // requestFocus throws when the requester is not attached, for example after the trigger
        // leaves composition.
        runCatching { focusRequester.requestFocus() }
    }
}
