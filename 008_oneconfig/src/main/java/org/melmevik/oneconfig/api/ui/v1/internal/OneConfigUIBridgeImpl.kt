package org.melmevik.oneconfig.api.ui.v1.internal

import java.util.concurrent.atomic.AtomicBoolean
import net.minecraft.client.Minecraft
import org.apache.logging.log4j.LogManager
import org.melmevik.compose.minecraft.screen.ComposeScreen
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.api.ui.v1.OneConfigUIBridge
import org.melmevik.oneconfig.api.ui.v1.page.OneConfigPage
import org.melmevik.oneconfig.internal.OneConfig
import org.melmevik.oneconfig.internal.ui.compose.impls.OneConfigUIScreen
import org.melmevik.oneconfig.internal.ui.navigation.PageArguments
import org.melmevik.oneconfig.internal.ui.navigation.PageRoute
import org.melmevik.oneconfig.internal.ui.navigation.resolveOpenTarget
import org.melmevik.oneconfig.internal.ui.navigation.graph.ModsGraph
import org.melmevik.oneconfig.internal.ui.shell.ShellController

private val LOGGER = LogManager.getLogger("OneConfig/UI")

/**
 * The OneConfig UI bridge implementation, opening pages in the OneConfig UI screen.
 */
class OneConfigUIBridgeImpl : OneConfigUIBridge {
    /**
     * Clears any pending argument for the target before building the screen, so the new screen
     * cannot pick up one offered earlier.
     */
    override fun createScreen(route: Any?): Any = OneConfigUIScreen.forRoute(route.resolveOpenTarget().also { it.clearArgument() })

    override fun open(route: Any?) {
        route.resolveOpenTarget().also { it.clearArgument() }.show()
    }

    /**
     * Drops any pending argument for this target, so a screen opened without an explicit argument does not receive a
     * stale one.
     */
    private fun Any?.clearArgument() {
        if (this is PageRoute) PageArguments.clear(pageId)
    }

    /**
     * Opens this target. A `null` target reopens the last session. If a OneConfig screen is showing and its
     * navigation is ready, it navigates there, falling back to the mods page on failure; otherwise it displays a new
     * OneConfig screen at the target.
     */
    private fun Any?.show() {
        if (this == null) {
            OneConfigUIScreen.openLastSession()
            return
        }
        val navigation = ShellController.shared.navigation
        // Navigates in place only when a OneConfig screen is current and its navigation is ready.
        // Otherwise a fresh screen is displayed at the target.
        if (navigation.isReady && Platform.screen().current<Any?>() is OneConfigUIScreen) {
            try {
                navigation.navigate(this)
            } catch (thrown: Throwable) {
                LOGGER.error("Cannot open {} in the OneConfig UI, opening the mods page instead", this, thrown)
                // If this fallback also throws, the error propagates to the caller.
                navigation.navigate(ModsGraph)
            }
        } else {
            Platform.screen().display(OneConfigUIScreen.forRoute(this))
        }
    }

    override fun openPage(page: OneConfigPage, argument: Any?) {
        val target = page.resolveOpenTarget()
        // The argument is offered only when the page resolves to its own route. If it redirects
        // elsewhere, or there is no argument, any pending one is dropped.
        if (argument != null && target == PageRoute(page.id)) {
            PageArguments.offer(page.id, argument)
        } else {
            target.clearArgument()
        }
        target.show()
    }

    override fun takePageArgument(): Any? = PageArguments.take()

    override fun isOneConfigScreen(screen: Any?): Boolean = screen is OneConfigUIScreen

    private val startupChecked = AtomicBoolean(false)

    /**
     * Runs once, when Minecraft is available. Forces the [org.melmevik.compose.minecraft.screen.ComposeScreen] class
     * to load so its input handlers are armed, and schedules [finishSkippedStartup] on the client.
     */
    override fun ensureInitialized() {
        // The instance is checked before the flag, so a call made before Minecraft exists does not
        // use up the single run.
        if (Minecraft.getInstance() == null || !startupChecked.compareAndSet(false, true)) return
        runCatching {
            // Passing initialize = true runs the class's static initializers, not just loading it.
            Class.forName(ComposeScreen::class.java.name, true, ComposeScreen::class.java.classLoader)
        }.onFailure { LOGGER.warn("Failed to arm the OneConfig screen input handlers", it) }
        // Scheduled onto the client rather than run inline from whichever thread called this.
        Minecraft.getInstance().schedule { finishSkippedStartup() }
    }

    /**
     * Starts OneConfig (see [OneConfig.onInitializeClient]) if it has not been initialized yet.
     */
    private fun finishSkippedStartup() {
        if (OneConfig.isInitialized) return
        LOGGER.warn("OneConfig did not start with the game; starting it now so its screens work")
        try {
            // Failures are logged and not rethrown, so a failed late start does not break the
            // scheduled task.
            OneConfig.onInitializeClient()
        } catch (thrown: Throwable) {
            LOGGER.error("OneConfig failed to start late", thrown)
        }
    }
}
