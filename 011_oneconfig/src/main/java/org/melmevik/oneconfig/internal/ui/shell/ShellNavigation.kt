package org.melmevik.oneconfig.internal.ui.shell

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.navigation.NavHostController
import org.apache.logging.log4j.LogManager
import org.melmevik.oneconfig.internal.OneConfigConfig
import org.melmevik.oneconfig.internal.ThemeConfig
import org.melmevik.oneconfig.internal.ui.navigation.PageArguments
import org.melmevik.oneconfig.internal.ui.navigation.PageRoute
import org.melmevik.oneconfig.internal.ui.navigation.graph.ModConfigRoute
import org.melmevik.oneconfig.internal.ui.navigation.graph.ModsGraph

private val LOGGER = LogManager.getLogger("OneConfig/UI")

/**
 * Owner of the shell's navigation state: the [NavHostController] handle, the back/forward stacks, per-page category
 * memory, and the queued jump/search.
 */
internal class ShellNavigation(
    private val search: ShellSearch,
    private val transitions: ShellTransitions,
    private val layout: ShellLayout,
) {
    /**
     * Stays null until attach; every history move that needs the controller also requires a
     * current destination before it acts.
     */
    private var host: NavHostController? = null

    /** A page-level position: the destination, the category, the search text and the page argument it carried. */
    private data class Entry(
        val route: Any,
        val categoryKey: String? = null,
        val category: String? = null,
        val searchQuery: String = "",
        val pageArgument: Any? = null,
    )

    /**
     * The most recent entry is at the end. New navigations and category selections clear the
     * forward stack, so forward only replays entries that back() parked.
     */
    private val backStack = ArrayDeque<Entry>()
    private val forwardStack = ArrayDeque<Entry>()
    /**
     * The deques are not Compose state, so each mutation bumps this counter to make readers of
     * historyRevision recompose.
     */
    private var historyRevisionState by mutableStateOf(0)

    /** Page key → currently selected category; remembered per page. */
    private val selectedCategories = mutableStateMapOf<String, String>()

    /** Anchor for the element to scroll to. */
    var pendingJump: Any? by mutableStateOf(null)
        private set

    val historyRevision: Int get() = historyRevisionState

    var lastRoute: Any? = null
        private set
    private var queuedJump: Any? = null
    private var queuedSearch: String? = null
    private var currentEntry = Entry(ModsGraph)
    val currentRoute: Any get() = currentEntry.route

    /** Request to scroll to the given anchor. */
    fun jumpTo(anchor: Any) {
        pendingJump = anchor
    }

    /**
     * Called by the page after finishing the scroll. Clears [pendingJump] only if the caller's anchor is still the
     * active one, so a late callback doesn't wipe out a newer request.
     */
    fun consumeJump(anchor: Any) {
        if (pendingJump === anchor) pendingJump = null
    }

    /** Queues [anchor] to be jumped to after the next [navigate] or [takeQueued]. */
    fun jumpAfterNextNavigation(anchor: Any) {
        queuedJump = anchor
    }

    /** Queues [text] to become the active search once the next navigation lands. */
    fun searchAfterNextNavigation(text: String) {
        queuedSearch = text
    }

    /**
     * Apply anything queued for the next navigation, in order: first a jump (which clears search so the anchor can be
     * laid out), then a search (after the clear).
     */
    fun takeQueued() {
        queuedJump?.let { anchor ->
            queuedJump = null
            search.clear()
            pendingJump = anchor
        }
        applyQueuedSearch()
    }

    /** Applies the queued search, if any. */
    private fun applyQueuedSearch() {
        val text = queuedSearch ?: return
        queuedSearch = null
        search.update(text)
    }

    val isReady: Boolean
        get() = host?.currentDestination != null

    fun attach(controller: NavHostController) {
        // Re-attaching the same controller keeps history; only a different controller restarts it.
        if (host === controller) return
        host = controller
        reset()
    }

    fun detach(controller: NavHostController) {
        // A detach from a controller that has already been replaced leaves the newer host
        // attached.
        if (host === controller) host = null
    }

    fun recordLastRoute(route: Any?) {
        lastRoute = route
    }

    fun selectedCategory(pageKey: String): String? = selectedCategories[pageKey]

    fun canGoBack(): Boolean = backStack.isNotEmpty()
    fun canGoForward(): Boolean = forwardStack.isNotEmpty()

    /** Called after stack mutations to let the arrow buttons re-evaluate. */
    private fun commitHistory() {
        historyRevisionState++
    }

    /** Restarts history at the Mods root. */
    fun reset() {
        backStack.clear()
        forwardStack.clear()
        currentEntry = Entry(ModsGraph)
        search.forgetEntries()
        commitHistory()
    }

    private fun readyHost(): NavHostController? = host?.takeIf { isReady }

    fun navigate(route: Any, clearSearch: Boolean = true, animate: Boolean = ThemeConfig.showPageAnimations) {
        // The queued jump becomes pending before any early return, so it takes effect even when
        // the route is already shown.
        pendingJump = queuedJump
        queuedJump = null
        // Leave the minimal layout on a page switch unless the initial route is still pending.
        if (!transitions.awaitingInitialRoute) layout.updateMinimal(false)
        // Navigating to the current route adds no history entry.
        if (route == currentEntry.route) {
            // Already there: still honor search/jumps queued for this click.
            if (clearSearch && pendingJump != null) search.clear()
            applyQueuedSearch()
            return
        }
        // If the host is not ready, nothing is recorded and any queued search stays queued for the
        // next navigation.
        val controller = readyHost() ?: return
        // The new page starts with an empty search unless it keeps the current one.
        val query = if (clearSearch) "" else search.query
        transitions.prepare(animate, reverse = false)
        controller.navigate(route)
        // The outgoing entry is snapshotted with the live query before currentEntry is replaced;
        // the snapshot would be lost if this order were swapped.
        forwardStack.clear()
        backStack.addLast(withCurrentState(currentEntry))
        currentEntry = Entry(route, searchQuery = query)
        lastRoute = route
        seedRouteCategory(route)
        commitHistory()
        // The query is bound to the new back-stack entry, so it must come after
        // controller.navigate.
        search.bind(controller.currentBackStackEntry?.id, query)
        applyQueuedSearch()
        if (clearSearch) instantSearch()
    }

    /** Remembers [category] for [pageKey] without recording history. */
    fun rememberCategory(pageKey: String, category: String) {
        selectedCategories[pageKey] = category
    }

    /** Removes [route] from the stacks and, when it is the live page, navigates to [fallback] in its place. */
    fun discard(route: Any, fallback: Any) {
        // A non-short-circuit `or` purges both stacks even when the back stack already matched.
        val removed = backStack.removeAll { it.route == route } or forwardStack.removeAll { it.route == route }
        if (lastRoute == route) lastRoute = fallback
        // When the discarded route is not live, the revision only changes if an entry was actually
        // removed.
        if (currentEntry.route != route) {
            if (removed) commitHistory()
            return
        }
        val controller = readyHost() ?: return
        transitions.prepare(animate = false, reverse = false)
        controller.navigate(fallback)
        currentEntry = Entry(fallback)
        lastRoute = fallback
        seedRouteCategory(fallback)
        commitHistory()
        search.bind(controller.currentBackStackEntry?.id, "")
    }

    /** Record a category switch on the tab that owns it, so back/forward restores within-tab category history. */
    fun selectCategory(pageKey: String, category: String) {
        val previous = selectedCategories[pageKey]
        if (previous == category) return
        forwardStack.clear()
        // The pushed entry carries the previous category, which may be null. On back,
        // applyCategory then either restores that category or removes the key.
        backStack.addLast(currentEntry.copy(categoryKey = pageKey, category = previous))
        currentEntry = currentEntry.copy(categoryKey = pageKey, category = category)
        selectedCategories[pageKey] = category
        commitHistory()
    }

    fun back() {
        pendingJump = null
        val entry = backStack.lastOrNull() ?: return
        // Same page: we landed here via category selection, so back just restores the previous category in place.
        if (entry.route == currentEntry.route) {
            backStack.removeLast()
            forwardStack.addLast(withCurrentState(currentEntry))
            currentEntry = entry
            applyCategory(entry)
            commitHistory()
            return
        }
        val controller = readyHost() ?: return
        transitions.prepare(ThemeConfig.showPageAnimations, reverse = true)
        // The argument is offered before navigating; if navigation fails it is cleared again
        // below.
        restoreArgument(entry)
        try {
            controller.navigate(entry.route)
        } catch (e: Throwable) {
            // The entry isn't a live destination: log and stay put rather than crash. Drop the page argument offered
            // for it and undo the prepared reverse transition.
            LOGGER.error("Failed to navigate back to {}", entry.route, e)
            if (entry.route is PageRoute) PageArguments.clear(entry.route.pageId)
            transitions.prepare(ThemeConfig.showPageAnimations, reverse = false)
            return
        }
        // The stacks are only changed after a successful navigate, so a failed back leaves history
        // as it was.
        forwardStack.addLast(withCurrentState(currentEntry))
        currentEntry = backStack.removeLast()
        applyCategory(currentEntry)
        search.bind(controller.currentBackStackEntry?.id, currentEntry.searchQuery)
        lastRoute = currentEntry.route
        instantSearch()
        commitHistory()
    }

    fun forward() {
        pendingJump = null
        val entry = forwardStack.lastOrNull() ?: return
        // Same page = a category re-selection parked in the forward stack: restore it without re-navigating.
        val samePage = entry.route == currentEntry.route
        // Same-page entries skip the readiness check. Cross-page entries return before any stack
        // change when the host is not ready.
        val controller = if (samePage) null else readyHost() ?: return
        forwardStack.removeLast()
        backStack.addLast(withCurrentState(currentEntry))
        currentEntry = entry
        if (controller != null) {
            // Arriving on another page pins its category at the one the route carries.
            seedRouteCategory(entry.route)
        }
        // This runs after seedRouteCategory, so a category recorded in the entry overrides the one
        // the route carries.
        applyCategory(entry)
        if (controller == null) {
            commitHistory()
            return
        }
        lastRoute = entry.route
        transitions.prepare(ThemeConfig.showPageAnimations, reverse = false)
        commitHistory()
        restoreArgument(entry)
        controller.navigate(entry.route)
        search.bind(controller.currentBackStackEntry?.id, entry.searchQuery)
        instantSearch()
    }

    /** Focuses the search field with its text selected when instant search is enabled. */
    private fun instantSearch() {
        if (OneConfigConfig.instantSearch) search.requestFocus(SearchFocus.SelectAll)
    }

    /** Pins a mod-config route's page at the category the route carries, if any. */
    private fun seedRouteCategory(route: Any) {
        val theme = route as? ModConfigRoute ?: return
        val category = theme.category ?: return
        selectedCategories[theme.pageKey] = category
    }

    /** A null category means the tab had no prior selection; clear the key rather than recording a phantom value. */
    private fun applyCategory(entry: Entry) {
        val key = entry.categoryKey ?: return
        if (entry.category == null) selectedCategories.remove(key) else selectedCategories[key] = entry.category
    }

    /** Snapshots the live search query and retained page argument into an entry as it leaves the current screen. */
    private fun withCurrentState(entry: Entry): Entry {
        // Routes that are not a PageRoute snapshot no argument.
        val argument = (entry.route as? PageRoute)?.let { PageArguments.retained(it.pageId) }
        return entry.copy(searchQuery = search.query, pageArgument = argument)
    }

    private fun restoreArgument(entry: Entry) {
        val route = entry.route as? PageRoute ?: return
        entry.pageArgument?.let { PageArguments.offer(route.pageId, it) }
    }
}
