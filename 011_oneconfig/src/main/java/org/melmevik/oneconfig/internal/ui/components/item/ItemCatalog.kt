/*
 * Wraps an optional ItemCatalogService found through ServiceLoader. When no service exists, it
 * reports no items and no icons. The lookup happens lazily, once, on first use. Icon access is
 * gated on iconsAvailable, so openIcon returns null until the service reports that its icons are
 * available.
 */
package org.melmevik.oneconfig.internal.ui.components.item

import java.util.ServiceLoader

object ItemCatalog {
    private val service: ItemCatalogService? by lazy {
        try {
            ServiceLoader
                .load(ItemCatalogService::class.java, ItemCatalogService::class.java.classLoader)
                .iterator().let { if (it.hasNext()) it.next() else null }
        } catch (_: Throwable) {
            null
        }
    }

    val iconsAvailable: Boolean get() = service?.iconsAvailable == true

    fun items(): List<ItemDescriptor> = service?.items().orEmpty()

    /** Asks the service to load icons, unless they are already available. */
    fun requestIcons() {
        if (!iconsAvailable) service?.requestIcons()
    }

    fun openIcon(id: String): ItemIconHandle? = if (iconsAvailable) service?.openIcon(id) else null
}
