package org.melmevik.oneconfig.api.event.v1

import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Consumer
import org.melmevik.oneconfig.api.event.v1.invoke.EventHandler
import org.slf4j.LoggerFactory

/**
 * Hands each event [post]ed to the handlers registered for its class.
 */
object EventManager {
    private val LOGGER = LoggerFactory.getLogger("OneConfig/Events")
    private val handlers = CopyOnWriteArrayList<EventHandler<*>>()

    fun register(handler: EventHandler<*>) {
        // kept highest priority first; equal priorities run in registration order
        synchronized(handlers) {
            val index = handlers.indexOfFirst { it.getPriority() < handler.getPriority() }
            if (index < 0) handlers.add(handler) else handlers.add(index, handler)
        }
    }

    /** Runs [handler] on every event of [cls]. */
    @JvmStatic
    fun <T : Any> register(cls: Class<T>, handler: Consumer<T>): EventHandler<T> =
        EventHandler.ofRemoving(cls) { handler.accept(it); false }.register()

    fun unregister(handler: EventHandler<*>) {
        handlers.remove(handler)
    }

    /** Hands [event] to the handlers of its class (and of its superclasses); a failing handler is logged. */
    @JvmStatic
    fun post(event: Any) {
        for (handler in handlers) {
            if (!handler.getEventClass().isInstance(event)) continue
            @Suppress("UNCHECKED_CAST")
            val remove = try {
                (handler as EventHandler<Any>).handle(event)
            } catch (t: Throwable) {
                LOGGER.error("An event handler failed on {}", event, t)
                false
            }
            if (remove) handlers.remove(handler)
        }
    }
}
