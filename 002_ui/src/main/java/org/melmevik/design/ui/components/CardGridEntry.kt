package org.melmevik.design.ui.components

/** A card grid entry — an [Item] cell or a [Header]. Not for direct use. */
internal sealed class CardGridEntry<out T> {
    class Item<T>(val value: T, val key: Any) : CardGridEntry<T>()
    /**
     * Typed Nothing so that, by covariance, one Header fits any CardGridEntry<T> list.
     */
    class Header(val name: String, val key: CardGridHeaderKey) : CardGridEntry<Nothing>()
}
