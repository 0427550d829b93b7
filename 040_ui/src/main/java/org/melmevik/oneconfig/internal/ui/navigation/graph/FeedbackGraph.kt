/*
 * Serializable object serving as the type-safe key for the feedback graph.
 */
package org.melmevik.oneconfig.internal.ui.navigation.graph

import kotlinx.serialization.Serializable

@Serializable
data object FeedbackGraph
