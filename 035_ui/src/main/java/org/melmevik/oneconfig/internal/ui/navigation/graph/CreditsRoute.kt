/*
 * Argument-free serializable key for the credits graph's start and only screen.
 */
package org.melmevik.oneconfig.internal.ui.navigation.graph

import kotlinx.serialization.Serializable

@Serializable
data object CreditsRoute
