/*
 * Adapts a per-mod content-type function to the index-based form a lazy grid calls, by resolving
 * the index through items.
 */
package org.melmevik.oneconfig.internal.ui.screens

import org.melmevik.oneconfig.internal.ui.api.HotwireBridge.ModState

internal class HotwireItemContentType(
    private val contentType: (ModState) -> Any?,
    private val items: List<ModState>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
