package org.melmevik.oneconfig.api.event.v1.invoke

import org.melmevik.oneconfig.api.event.v1.EventManager

/**
 * Handles events of one class ([eventClass]), once registered with [register]. Handlers of higher [priority] run
 * first; a handler whose [handle] returns true is removed.
 */
abstract class EventHandler<T : Any> {
    abstract val eventClass: Class<T>

    open val priority: Int get() = 0

    /** Handles [event]; returns true to be removed. */
    abstract fun handle(event: T): Boolean

    fun register(): EventHandler<T> {
        EventManager.register(this)
        return this
    }

    companion object {
        /** A handler running [handler] on each event of [cls] until it returns true. */
        @JvmStatic
        fun <T : Any> ofRemoving(cls: Class<T>, handler: (T) -> Boolean): EventHandler<T> = object : EventHandler<T>() {
            override val eventClass: Class<T> = cls

            override fun handle(event: T): Boolean = handler(event)
        }
    }
}
