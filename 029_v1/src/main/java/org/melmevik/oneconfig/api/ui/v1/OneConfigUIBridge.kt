package org.melmevik.oneconfig.api.ui.v1

import org.melmevik.oneconfig.api.ui.v1.page.OneConfigPage

/**
 * Loader-implemented bridge. Receives a route describing what to show and creates or opens
 * the screen hosting it.
 */
interface OneConfigUIBridge {
    /**
     * Returns Any so the interface names no loader-specific screen class.
     */
    fun createScreen(route: Any?): Any

    fun open(route: Any?)

    /**
     * The default reports no screen as a OneConfig screen; bridges must override to recognise
     * their own.
     */
    fun isOneConfigScreen(screen: Any?): Boolean = false

    /**
     * Open [page] directly, binding the passed [argument] to the page config that declared
     * an argument. When [argument] is null this behaves identically to
     * `open(page)`.
     *
     * The default implementation falls back to [open] without binding. Loader bridges that
     * override this method must also override [takePageArgument] so the factory can read what
     * was passed.
     */
    @ExperimentalOneConfigUiApi
    fun openPage(
        page: OneConfigPage,
        argument: Any?,
    ) {
        // The argument is dropped here, and the default takePageArgument then yields null.
        open(page)
    }

    /**
     * Consume and return the argument stashed by the most recent [openPage] call, or
     * null if no argument was queued. Loader bridges that implement page-argument dispatch must
     * override this so the screen factory can read the argument when constructing the hosting
     * screen. The default returns null.
     */
    @ExperimentalOneConfigUiApi
    fun takePageArgument(): Any? = null

    /**
     * One-shot up-front bridge wiring. The default is a no-op.
     */
    @ExperimentalOneConfigUiApi
    fun ensureInitialized() {}
}
