package org.melmevik.oneconfig.api.event.v1.invoke

import org.melmevik.oneconfig.api.event.v1.EventManager

/**
 * Handles events of one class ([getEventClass]), once registered with [register]. Handlers of higher [getPriority] run
 * first; a handler whose [handle] returns true is removed.
 */
abstract class EventHandler<T : Any> {
    abstract fun getEventClass(): Class<T>

    open fun getPriority(): Int = 0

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
            override fun getEventClass(): Class<T> = cls

            override fun handle(event: T): Boolean = handler(event)
        }
    }
}
