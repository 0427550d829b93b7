package org.melmevik.oneconfig.api.ui.v1.components

/**
 * Entry of a card grid: either a content item or a section header.
 */
private sealed class CardGridEntry<out T> {

    /** A single content item that should be laid out as one slot in the grid. */
    public class Item<T>(public val value: T, public val key: Any): CardGridEntry<T>()

    /** A section header row showing [name]. */
    public class Header(public val name: String, public val key: CardGridHeaderKey): CardGridEntry<Nothing>()
}
