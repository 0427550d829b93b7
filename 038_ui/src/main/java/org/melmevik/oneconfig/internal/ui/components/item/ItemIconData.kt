package org.melmevik.oneconfig.internal.ui.components.item

/** ARGB pixels of an item icon. */
data class ItemIconData(val width: Int, val height: Int, val argb: IntArray)
