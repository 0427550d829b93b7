package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Shared Escape ownership for OneConfig UI.
 *
 * Widgets register their close actions here; [closeTop] invokes the most recently registered one
 * that belongs to the current screen.
 */
@ExperimentalOneConfigUiApi
public object EscapeStack {
    private class Closer(val owner: Any?, val close: () -> Unit)

    private val closers = ArrayList<Closer>()

    @JvmStatic
    public val hasOpen: Boolean
        get() = top() != null

    @JvmStatic
    public fun closeTop(): Boolean {
        val handler = top() ?: return false
        handler()
        return true
    }

    @JvmStatic
    public fun push(close: () -> Unit) {
        // The owner is fixed at push time, so the closer answers Escape only while that screen is
        // current.
        val owner = currentScreen()
        synchronized(closers) { closers.add(Closer(owner, close)) }
    }

    @JvmStatic
    public fun remove(close: () -> Unit) {
        synchronized(closers) {
            // Matching is by reference, so a lambda pushed twice is removed entirely.
            closers.removeAll { it.close === close }
        }
    }

    // Only a closer registered on the current screen can be closed by Escape.
    private fun top(): (() -> Unit)? {
        val screen = currentScreen()
        synchronized(closers) { return closers.lastOrNull { it.owner === screen }?.close }
    }

    /**
     * Any failure counts as no screen, so null-owned closers match whenever the lookup fails or
     * yields null.
     */
    private fun currentScreen(): Any? = try {
        Platform.screen().current()
    } catch (_: Throwable) {
        null
    }
}
