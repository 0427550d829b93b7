/*
 * A static facade that reduces every open overload to one route value and hands it to a lazily
 * loaded OneConfigUIBridge. routeOf turns a Page into its id string, a ModConfig into its target
 * and a Custom into its page object. A page opened with an argument skips routing and goes to
 * openPage instead. When no bridge loads, open methods log a warning, createScreen returns null
 * and isOneConfigScreen returns false.
 */
package org.melmevik.oneconfig.api.ui.v1

import org.apache.logging.log4j.LogManager
import org.melmevik.oneconfig.api.ui.v1.internal.loadBridge
import org.melmevik.oneconfig.api.ui.v1.keybind.KeybindManager
import org.melmevik.oneconfig.api.ui.v1.page.OneConfigDestination
import org.melmevik.oneconfig.api.ui.v1.page.OneConfigPage

/**
 * The static entry point for opening the OneConfig interface.
 */
object OneConfigUI {
    private val LOGGER = LogManager.getLogger("OneConfig/UI")

    /**
     * Kotlin lazy runs loadBridge once on first use and also caches a null result. After a failed
     * lookup, later calls never try to load the bridge again.
     */
    private val bridge: OneConfigUIBridge? by lazy {
        loadBridge(OneConfigUIBridge::class.java, "the OneConfig UI cannot be opened")
    }

    /**
     * Opens the OneConfig GUI without a destination.
     */
    @JvmStatic
    fun open() {
        // Sends a null route straight to the bridge, the same as opening with a null destination.
        show(null)
    }

    /**
     * Opens the OneConfig GUI on [destination]; with `null` no route is passed to the bridge.
     */
    @ExperimentalOneConfigUiApi
    @JvmStatic
    fun open(destination: OneConfigDestination? = null) {
        // For example, OneConfigDestination.Page("hud") becomes the string "hud" before it reaches
        // bridge.open.
        show(routeOf(destination))
    }

    /**
     * Opens [page], handing it [argument]. Without an argument the page is opened as a
     * [OneConfigDestination.Custom] destination.
     */
    @ExperimentalOneConfigUiApi
    @JvmStatic
    @JvmOverloads
    fun open(page: OneConfigPage, argument: Any? = null) {
        // A null argument cannot be handed on, so the page is routed as a Custom destination and
        // the bridge receives the page object itself.
        if (argument == null) {
            open(OneConfigDestination.Custom(page))
            return
        }
        (bridge ?: run {
            // This return leaves open, so openPage is never reached without a bridge.
            LOGGER.warn("Cannot open the OneConfig UI: no OneConfigUIBridge is available")
            return
        }).openPage(page, argument)
    }

    /**
     * Takes the argument the current page was opened with from the bridge, or `null` when there is none or no bridge
     * is available.
     */
    @ExperimentalOneConfigUiApi
    @JvmStatic
    val currentPageArgument: Any?
        get() = bridge?.takePageArgument()

    /**
     * Opens the OneConfig GUI on the page with [pageId].
     */
    @ExperimentalOneConfigUiApi
    @JvmStatic
    fun open(pageId: String) {
        // Wrapping the id in Page means routeOf sends the same string back, so the bridge receives
        // the id unchanged.
        open(OneConfigDestination.Page(pageId))
    }

    /**
     * Opens [route]. A [OneConfigDestination] is routed like the typed overload; any other value is passed to the
     * bridge as it is.
     */
    @Deprecated("Open a OneConfigDestination, a OneConfigPage or a page id instead")
    @JvmStatic
    fun open(route: Any? = null) {
        // A destination is reduced the same way the typed overload does it. Any other value, such
        // as a string, is passed through untouched.
        show(normalizeRoute(route))
    }

    /**
     * Opens [route] on the bridge, or logs a warning when no bridge is available.
     */
    private fun show(route: Any?) {
        (bridge ?: run {
            LOGGER.warn("Cannot open the OneConfig UI: no OneConfigUIBridge is available")
            return
        }).open(route)
    }

    /**
     * Reduces a destination to the route the bridge takes, or `null` for no destination.
     */
    private fun routeOf(destination: OneConfigDestination?): Any? =
        when (destination) {
            // A null destination becomes a null route, which the bridge receives as "no specific
            // page".
            null -> null
            is OneConfigDestination.Page -> destination.id
            is OneConfigDestination.ModConfig -> destination.target
            is OneConfigDestination.Custom -> destination.page
        }

    /** Routes a [OneConfigDestination] via [routeOf]; any other value passes through untouched. */
    private fun normalizeRoute(route: Any?): Any? = if (route is OneConfigDestination) routeOf(route) else route

    /**
     * Builds a OneConfig screen for [route], or `null` when no bridge is available.
     */
    @JvmStatic
    @JvmOverloads
    fun createScreen(route: Any? = null): Any? = bridge?.createScreen(normalizeRoute(route))

    /**
     * Whether [screen] is OneConfig's own screen, as the bridge reports it; `false` when no bridge is available.
     */
    @ExperimentalOneConfigUiApi
    @JvmStatic
    fun isOneConfigScreen(screen: Any?): Boolean = bridge?.isOneConfigScreen(screen) ?: false

    /**
     * Loads the keybind manager and initializes the bridge, if one is available.
     */
    @ExperimentalOneConfigUiApi
    @JvmStatic
    fun ensureInitialized() {
        // Load the keybind manager up front so its keybind handlers are armed.
        try {
            // Class.forName with initialize set to true runs KeybindManager's static
            // initialisation even though nothing else is used here.
            Class.forName(KeybindManager::class.java.name, true, KeybindManager::class.java.classLoader)
        } catch (t: Throwable) {
            // Any Throwable is caught so that a keybind failure does not stop the bridge
            // initialisation below.
            LOGGER.warn("Failed to arm the OneConfig keybind handlers", t)
        }
        // Skipped silently when no bridge is available, with no warning logged here.
        bridge?.ensureInitialized()
    }
}
