package org.melmevik.oneconfig.api.ui.v1

/**
 * Bridge exposing OneConfig UI services.
 */
interface OneConfigUIBridge {
    /** Constructs the in-process OneConfigScreen for [route] without opening it. */
    fun createScreen(route: Any?): Any

    /** Opens the in-process OneConfigScreen for [route]. */
    fun open(route: Any?)

    /** True if [screen] is a OneConfigScreen instance. */
    fun isOneConfigScreen(screen: Any?): Boolean = false
}
