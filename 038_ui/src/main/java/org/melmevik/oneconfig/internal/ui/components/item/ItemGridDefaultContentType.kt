package org.melmevik.oneconfig.internal.ui.components.item

/**
 * Content-type extractor for grid items that always yields no content type.
 */
object ItemGridDefaultContentType : (Any?) -> Any? {
    /**
     * Ignores the item, so every item shares the single content type null.
     */
    override fun invoke(p1: Any?): Any? = null
}
