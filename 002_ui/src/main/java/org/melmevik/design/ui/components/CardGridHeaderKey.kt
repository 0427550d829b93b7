package org.melmevik.design.ui.components

/**
 * Key for a card grid header: the header [name] and the [run] it belongs to. Not for direct use.
 */
internal data class CardGridHeaderKey(val name: String, val run: Int)
