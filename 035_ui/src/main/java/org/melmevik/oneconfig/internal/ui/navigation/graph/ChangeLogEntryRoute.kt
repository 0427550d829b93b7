/*
 * Serializable destination whose idx travels as a navigation argument.
 */
package org.melmevik.oneconfig.internal.ui.navigation.graph

import kotlinx.serialization.Serializable

@Serializable
data class ChangeLogEntryRoute(
    val idx: Int
)
