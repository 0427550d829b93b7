/*
 * Adapts a per-mod key function to the index-based form a lazy grid calls, by resolving the index
 * through items.
 */
package org.melmevik.oneconfig.internal.ui.screens

import org.melmevik.oneconfig.internal.ui.api.HotwireBridge.ModState

internal class HotwireItemKey(
    private val key: (ModState) -> Any?,
    private val items: List<ModState>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
