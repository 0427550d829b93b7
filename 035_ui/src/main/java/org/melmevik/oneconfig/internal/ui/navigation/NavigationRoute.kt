/*
 * Pairs an id and icon string with an untyped route object.
 */
package org.melmevik.oneconfig.internal.ui.navigation

data class NavigationRoute(
    val id: String,
    val icon: String,
    val route: Any
)
