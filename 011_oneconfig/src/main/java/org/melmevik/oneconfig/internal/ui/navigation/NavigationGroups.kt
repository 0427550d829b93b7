package org.melmevik.oneconfig.internal.ui.navigation

/**
 * The sidebar's navigation groups: the registered pages shown in the sidebar, one group per
 * [org.melmevik.oneconfig.api.ui.v1.page.PageGroup] in the registry's order (group order, then page order).
 */
internal val navigationGroups: List<NavigationGroup>
    get() = registeredPages()
        .filter { it.showInSidebar }
        .groupBy { it.group }
        .map { (group, pages) ->
            NavigationGroup(
                group.id,
                group.title,
                *pages.map { NavigationRoute(it.id, it.icon, pageRoute(it)) }.toTypedArray(),
            )
        }

/** One titled section of the sidebar. */
internal class SidebarSection(val id: String, val label: String, val entries: List<SidebarEntry>)

/** One sidebar entry: an icon and a label that open [route]. */
internal class SidebarEntry(val icon: String, val label: String, val route: Any)
