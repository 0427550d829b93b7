package org.melmevik.oneconfig.api.ui.v1.platform

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import net.minecraft.client.gui.screens.Screen
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger
import org.melmevik.oneconfig.api.event.v1.events.ScreenOpenEvent
import org.melmevik.oneconfig.api.event.v1.invoke.EventHandler
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * The gated entry point for setting the client's screen, plus guards that can veto a screen
 * replacement.
 *
 * Guards are checked on every [ScreenOpenEvent]; any guard answering `false` cancels the event.
 *
 * ## Coexisting across modules
 *
 * Each mod installs its own guard, keyed by `owner`, and removes it with the returned
 * `AutoCloseable`. A guard whose owner is a screen that is no longer current is dropped
 * automatically.
 */
@ExperimentalOneConfigUiApi
object OneConfigScreens {
    private val LOGGER: Logger = LogManager.getLogger("OneConfig/Screens")

    /** One installed policy: the [owner] that identifies it, and the [allow] predicate it runs. */
    private class Guard(val owner: Any, val allow: (Screen?) -> Boolean)

    // Copy-on-write: iteration in the event hook is lock-free; install/close are rare.
    private val guards = CopyOnWriteArrayList<Guard>()

    /** Open [screen] as the current client screen. */
    @JvmStatic
    fun display(screen: Screen?) {
        Platform.screen().display(screen, 0)
    }

    /** The current client screen ([Platform.screen]'s current screen), read at call time. */
    @JvmStatic
    fun current(): Screen? = Platform.screen().current() as Screen?

    /**
     * Install a guard against another screen replacing the current one.
     *
     * [allow] receives every screen a replacement would put up. `false` cancels the replacement;
     * `true` lets it through to the next guard. A guard that throws is logged and treated as `true`.
     *
     * @param owner identifies the guard; if it is a screen, the guard is dropped once that screen
     *   is no longer current
     * @return an [AutoCloseable] that removes the guard
     */
    @JvmStatic
    fun preventReplacement(owner: Any, allow: (Screen?) -> Boolean): AutoCloseable {
        // The first guard registers the event handler; later calls are no-ops.
        ReplacementHandler.install()
        // Each call builds a distinct Guard, even for the same owner. Closing a handle therefore
        // removes only its own guard, and closing it again does nothing.
        val guard = Guard(owner, allow)
        guards.add(guard)
        return AutoCloseable { guards.remove(guard) }
    }

    /**
     * Whether [next] is allowed: every guard must answer `true`. A guard whose owner is a screen
     * that is no longer current is dropped and ignored.
     */
    internal fun allows(next: Screen?): Boolean {
        // Resolved once per hook call, not once per guard.
        val current = runCatching { current() }
        for (guard in guards) {
            // displaying an owner never blocks itself.
            if (next === guard.owner) continue
            // If reading the current screen threw, no guard is treated as stale. Such guards are
            // kept and still consulted. Owners that are not screens are never dropped here.
            val ownerBroke = guard.owner is Screen && current.isSuccess && guard.owner !== current.getOrNull()
            // Removing while iterating is allowed because the CopyOnWriteArrayList iterator walks
            // a snapshot.
            if (ownerBroke) {
                // the owning screen is no longer current - drop its guard.
                guards.remove(guard)
                continue
            }
            // fail open on a guard that throws: one broken predicate must not wedge screen changes.
            val allowed = runCatching { guard.allow(next) }.getOrElse { t ->
                LOGGER.error("Screen guard of {} failed; letting the screen change through", guard.owner, t)
                true
            }
            // The first denial stops the loop, so later guards neither run nor get pruned on this
            // call.
            if (!allowed) return false
        }
        return true
    }

    /**
     * Subscribes to [ScreenOpenEvent] once and cancels the event when the guards deny the screen.
     */
    private object ReplacementHandler : EventHandler<ScreenOpenEvent>() {
        private val installed = AtomicBoolean(false)

        fun install() {
            // compareAndSet makes registration happen once, even when several threads install
            // their first guard at the same time.
            if (installed.compareAndSet(false, true)) register()
        }

        override fun handle(event: ScreenOpenEvent): Boolean {
            // The handler only ever sets cancelled. A cancellation made by another handler is
            // never undone here.
            if (!allows(event.screen as Screen?)) event.cancelled = true
            return false
        }

        override fun getPriority(): Int = Int.MAX_VALUE
        override fun getEventClass(): Class<ScreenOpenEvent> = ScreenOpenEvent::class.java
    }
}
