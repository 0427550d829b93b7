package org.melmevik.design.ui.host

import org.melmevik.design.ui.InternalDesignUiApi

/**
 * Handle to a displayed toast. Call [dismiss] to remove the toast.
 */
@InternalDesignUiApi
public interface PolyToast {
    /**
     * Whether the toast is still showing.
     */
    public val isShowing: Boolean

    /**
     * Programmatically dismiss this toast.
     */
    public fun dismiss()
}
