package org.melmevik.oneconfig.internal.ui.components.item

/**
 * Both id and displayName are matched case-insensitively by filterItems.
 */
data class ItemDescriptor(val id: String, val displayName: String)
