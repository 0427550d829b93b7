package org.melmevik.oneconfig.internal.ui.navigation

/**
 * Ties routes to one id; vararg lets callers list routes inline.
 */
class NavigationGroup(
    val id: String,
    vararg val routes: NavigationRoute
)
