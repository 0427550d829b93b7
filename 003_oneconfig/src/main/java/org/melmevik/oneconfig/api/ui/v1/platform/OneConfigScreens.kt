package org.melmevik.oneconfig.api.ui.v1.platform

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import net.minecraft.class_437
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger
import org.melmevik.oneconfig.api.event.v1.events.ScreenOpenEvent
import org.melmevik.oneconfig.api.event.v1.invoke.EventHandler
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Displays OneConfig screens on the Minecraft client.
 *
 * ```kotlin
 * OneConfigScreens.display(MyConfigScreen())
 * ```
 */
@ExperimentalOneConfigUiApi
object OneConfigScreens {
    private val LOGGER = LogManager.getLogger("OneConfig/Screens")

    private class Guard(val owner: Any, val allow: (class_437?) -> Boolean)
    /**
     * Copy-on-write, so allows() can remove stale guards while iterating, and guards can be added
     * or closed from other threads without a ConcurrentModificationException.
     */
    private val guards = CopyOnWriteArrayList<Guard>()

    @JvmStatic
    fun display(screen: class_437?) {
        Platform.screen().display(screen, 0)
    }

    @JvmStatic
    fun current(): class_437? = Platform.screen().current() as class_437?

    /**
     * Stops screen changes while this guard is active. [allow] receives the screen about to
     * replace the open one and returns `false` to cancel the change. Returns an
     * [AutoCloseable] that removes the guard, so the result is `try`-compatible:
     *
     * ```kotlin
     * OneConfigScreens.preventReplacement(this) { it === mySettingsScreen }.use {
     *     // ...
     * }
     * ```
     *
     * The owner itself can always be opened. Guards whose owner is a screen remember it by
     * identity; once that screen is no longer the current one, the next screen change clears the
     * stale guard and is allowed through. A failing guard is logged and lets the screen change
     * through rather than trapping the player on a broken screen.
     */
    @JvmStatic
    fun preventReplacement(owner: Any, allow: (class_437?) -> Boolean): AutoCloseable {
        ReplacementHandler.install()
        val guard = Guard(owner, allow)
        guards.add(guard)
        // Guard has no equals, so removal is by identity; closing twice removes it only once.
        return AutoCloseable { guards.remove(guard) }
    }

    internal fun allows(next: class_437?): Boolean {
        // A guard whose screen is no longer the current one is stale and gets dropped.
        val current = runCatching { current() }
        for (guard in guards) {
            // Opening the owner screen itself skips that guard's allow check.
            if (next === guard.owner) continue
            // A null current screen also makes a screen-owned guard stale.
            if (guard.owner is class_437 && current.isSuccess && guard.owner !== current.getOrNull()) {
                guards.remove(guard)
                continue
            }
            val allowed = try {
                guard.allow(next)
            } catch (t: Throwable) {
                LOGGER.error("Screen guard of {} failed; letting the screen change through", guard.owner, t)
                true
            }
            // The first refusal wins; guards after it are neither asked nor checked for staleness.
            if (!allowed) return false
        }
        return true
    }

    /** Cancels screen replacements while at least one [preventReplacement] guard
     *  remains; one handler, however many guards ever existed. */
    private object ReplacementHandler : EventHandler<ScreenOpenEvent>() {
        private val installed = AtomicBoolean(false)

        fun install() {
            // compareAndSet makes concurrent first calls register the handler only once.
            if (installed.compareAndSet(false, true)) register()
        }

        override fun handle(event: ScreenOpenEvent): Boolean {
            if (!allows(event.screen as class_437?)) event.cancelled = true
            return false
        }

        override fun getEventClass(): Class<ScreenOpenEvent> = ScreenOpenEvent::class.java
        override fun getPriority(): Int = Int.MAX_VALUE
    }
}
