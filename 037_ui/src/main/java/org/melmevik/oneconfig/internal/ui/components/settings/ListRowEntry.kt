package org.melmevik.oneconfig.internal.ui.components.settings

/**
 * A single entry in a list setting.
 */
data class ListRowEntry<T>(
    val id: Int,
    val value: T,
)
