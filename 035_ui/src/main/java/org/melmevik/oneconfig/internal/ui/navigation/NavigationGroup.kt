package org.melmevik.oneconfig.internal.ui.navigation

import org.melmevik.oneconfig.api.ui.v1.page.PageText

/**
 * Ties routes to one id; vararg lets callers list routes inline. [title] heads the group in the
 * sidebar.
 */
class NavigationGroup(
    val id: String,
    val title: PageText,
    vararg val routes: NavigationRoute
)
