package org.melmevik.oneconfig.internal.ui.navigation

import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger
import org.melmevik.oneconfig.api.ui.v1.page.ModConfigTarget
import org.melmevik.oneconfig.api.ui.v1.page.OneConfigPage
import org.melmevik.oneconfig.api.ui.v1.page.OneConfigPages
import org.melmevik.oneconfig.api.ui.v1.page.PageGroup
import org.melmevik.oneconfig.internal.ui.components.resolve
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.navigation.graph.HotwireAddRoute
import org.melmevik.oneconfig.internal.ui.navigation.graph.ModConfigRoute
import org.melmevik.oneconfig.internal.ui.navigation.graph.ModsGraph
import org.melmevik.oneconfig.internal.ui.shell.LocalShell
import java.util.Locale

private val LOGGER: Logger = LogManager.getLogger("OneConfig/UI")

/**
 * Makes sure every OneConfig built-in is registered, then returns the page registry.
 */
internal fun registeredPages(): List<OneConfigPage> {
    // Registers the built-ins before reading, so they are listed even when this is the registry's
    // first use.
    BuiltinPages.register()
    return OneConfigPages.all()
}

/**
 * The native navigation route for [page]. Built-ins keep the dedicated route of their screen;
 * other pages route by their id.
 */
internal fun pageRoute(page: OneConfigPage): Any = (page as? BuiltinPage)?.route ?: PageRoute(page.id)

/**
 * Resolves an open target to a destination the hub can navigate to.
 */
internal fun Any?.resolveOpenTarget(): Any? = when (val target = this) {
    is String -> {
        BuiltinPages.register()
        OneConfigPages.byId(target)?.let(::pageRoute) ?: run {
            LOGGER.error("Cannot open unknown OneConfig page {}, opening the mods page instead", target)
            // An unknown id still yields a destination, so the hub never navigates to a route
            // nobody hosts.
            ModsGraph
        }
    }
    // Only trust the registered instance: another instance with the same id opens the registered one,
    // and a page not in the registry falls back to the mods page.
    is OneConfigPage -> {
        // Registers before the lookup so a built-in page can be matched by id.
        BuiltinPages.register()
        val registered = OneConfigPages.byId(target.id)
        when {
            // Identity rather than equality, so only the exact registered object routes directly;
            // an equal but different instance goes through the warning branch.
            registered === target -> pageRoute(target)
            registered != null -> {
                LOGGER.warn("OneConfig page {} was opened through an instance that is not the registered one, opening the registered page", target.id)
                pageRoute(registered)
            }
            else -> {
                LOGGER.error("Cannot open OneConfig page {} because it is not registered, opening the mods page instead", target.id)
                ModsGraph
            }
        }
    }
    is ModConfigTarget -> ModConfigRoute(target.modId, target.category)
    else -> target
}

/**
 * Hosts the registered pages the hub has no screen of its own for.
 */
internal fun NavGraphBuilder.pageDestinations() {
    composable<PageRoute> { entry ->
        val route = entry.toRoute<PageRoute>()
        val page = OneConfigPages.byId(route.pageId)
        if (page != null) {
            PageArguments.Deliver(route.pageId) {
                page.Content()
            }
        } else {
            // Unknown page: replace this destination with the mods page. LocalShell is read before
            // the effect, as a CompositionLocal can only be read during composition.
            val shell = LocalShell.current
            LaunchedEffect(route.pageId) {
                LOGGER.warn("OneConfig page {} is not registered, opening the mods page instead", route.pageId)
                shell.navigation.discard(PageRoute(route.pageId), ModsGraph)
            }
        }
    }
}

/** True when this entry is showing the destination for [route]. Id-addressed pages match their own. */
internal fun NavBackStackEntry?.isOn(route: Any): Boolean {
    val entry = this ?: return false
    val destination = entry.destination
    // All id-addressed pages share one route class, so they are matched by id instead.
    if (route is PageRoute) {
        // A route that fails to decode counts as no match, so the check returns false instead of
        // throwing.
        return destination.hasRoute<PageRoute>() &&
            runCatching { entry.toRoute<PageRoute>().pageId }.getOrNull() == route.pageId
    }
    // Searching the hierarchy lets a graph route such as ModsGraph match while any destination
    // nested inside that graph is showing.
    return destination.hierarchy.any { it.hasRoute(route::class) }
}

/** The registered page this entry is showing, or null when it shows none. */
internal fun NavBackStackEntry?.currentPage(): OneConfigPage? {
    val entry = this ?: return null
    if (entry.destination.hasRoute<PageRoute>()) {
        // A route that fails to deserialize has no page, rather than taking the hub down.
        return runCatching { entry.toRoute<PageRoute>().pageId }.getOrNull()?.let(OneConfigPages::byId)
    }
    // Built-ins carry their own route classes instead of PageRoute, so they are found by matching
    // the entry against each built-in route.
    return registeredPages().firstOrNull { it is BuiltinPage && entry.isOn(it.route) }
}

/** Whether [this] is a built-in page of the OneConfig group, shown in the about menu. */
internal val OneConfigPage.inAboutMenu: Boolean
    get() = this is BuiltinPage && this.group == PageGroup.ONECONFIG

/**
 * The sidebar's sections: one per navigation group, each route labelled with the title of the
 * registered page behind it, or with its capitalized id when no page has a title for it.
 */
internal fun sidebarSections(): List<SidebarSection> {
    val pages = registeredPages()
    return navigationGroups.map { group ->
        val modded = group.routes.map { def ->
            val page = pages.firstOrNull { pageRoute(it) == def.route }
            SidebarEntry(
                icon = def.icon,
                label = page?.title?.let(::resolve) ?: def.id.replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
                },
                route = def.route,
            )
        }
        SidebarSection(id = group.id, label = resolve(group.title), entries = modded)
    }
}

/**
 * The page the bar is on, as displayed. A registered page brings its own title; destinations
 * outside the registry keep the label their sidebar entry carried.
 */
internal fun NavBackStackEntry?.currentPageTitle(): String? {
    // A registered page's title takes precedence over the label in its sidebar entry.
    currentPage()?.title?.let { return resolve(it) }
    return sidebarSections().asSequence().flatMap { it.entries }.firstOrNull { this.isOn(it.route) }?.label
}

/**
 * The search field's prompt: fixed prompts for the mod config and hotwire add screens, otherwise
 * the one worked out from the current page and its title.
 */
internal fun searchPlaceholder(entry: NavBackStackEntry?): String {
    // These two screens are checked first, so their fixed prompts win over any page-derived one.
    if (entry?.destination?.hasRoute<ModConfigRoute>() == true) {
        return translated("oneconfig.header.filter.mod", "Filter this mod")
    }
    if (entry?.destination?.hasRoute<HotwireAddRoute>() == true) {
        return translated("oneconfig.page.hotwire.add.search", "Search mods...")
    }
    // A null entry yields no page and no title, which ends in the plain Filter prompt.
    return searchPlaceholder(entry.currentPage(), entry.currentPageTitle())
}

/**
 * The search field's prompt: the page's own when it brought one, otherwise a generic
 * `Filter <page>` built from [title], or a plain `Filter` without one.
 */
internal fun searchPlaceholder(page: OneConfigPage?, title: String?): String =
    page?.searchPlaceholder?.let(::resolve)
        ?: title?.let { translated("oneconfig.header.filter.page", "Filter %s", it) }
        ?: translated("oneconfig.header.filter", "Filter")
