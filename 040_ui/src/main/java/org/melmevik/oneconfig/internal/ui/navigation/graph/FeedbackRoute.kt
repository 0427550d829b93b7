/*
 * Serializable object serving as the type-safe route for the feedback screen.
 */
package org.melmevik.oneconfig.internal.ui.navigation.graph

import kotlinx.serialization.Serializable

@Serializable
data object FeedbackRoute
