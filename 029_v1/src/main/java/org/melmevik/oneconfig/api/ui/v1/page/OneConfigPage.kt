package org.melmevik.oneconfig.api.ui.v1.page

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * A single page in the OneConfig menu, registered with [OneConfigPages].
 *
 * @param id        namespaced unique id (`"mymod:settings"`).
 * @param title     localized display name of the page.
 * @param icon      icon reference for the page.
 * @param group     [PageGroup] this page belongs to; pages with the same
 *                  group sort together in the menu.
 */
@ExperimentalOneConfigUiApi
abstract class OneConfigPage(
    val id: String,
    val title: PageText,
    val icon: String,
    val group: PageGroup,
) {
    init {
        // Runs during construction, so an id that is not namespaced throws
        // IllegalArgumentException before any subclass initializer runs and before the page can be
        // registered.
        OneConfigPages.requireNamespacedId(id)
    }

    /** Sort weight inside [group]; lower = first. */
    open val order: Int
        get() = 0

    /** Show this page in the sidebar? Pages that are only deep-linked into
     *  can set this to `false`. */
    open val showInSidebar: Boolean
        get() = true

    /** Localized placeholder for the page's own search field, or `null`. */
    open val searchPlaceholder: PageText?
        get() = null

    /**
     * Subclasses supply the page body here. Because it is composable, it may run many times.
     */
    @Composable
    abstract fun Content()

    override fun toString(): String = "OneConfigPage(id=$id)"
}
