/*
 * Adapts a MenuControllerFocus to a FocusState callback by forwarding each change to
 * onFocusChanged.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.focus.FocusState

private class MenuSurfaceFocusChangedReference(private val receiver: MenuControllerFocus) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) = receiver.onFocusChanged(focusState)
}
