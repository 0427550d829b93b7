/*
 * Finds the first registered catalog provider on first use and forwards calls to it, answering
 * empty, false or null when none exists or loading failed.
 */
package org.melmevik.oneconfig.internal.ui.components.item

import java.util.ServiceLoader

/**
 * Discovers the [ItemCatalogService] via [ServiceLoader].
 */
object ItemCatalog {
    private val service: ItemCatalogService? by lazy {
        runCatching {
            ServiceLoader.load(ItemCatalogService::class.java, ItemCatalogService::class.java.classLoader)
                .iterator()
                .takeIf { it.hasNext() }
                ?.next()
        }.getOrNull()
    }

    val iconsAvailable: Boolean get() = service?.iconsAvailable == true

    fun items(): List<ItemDescriptor> = service?.items().orEmpty()

    fun requestIcons() {
        // Skipped once icons are available, so repeated calls don't request them again.
        if (!iconsAvailable) service?.requestIcons()
    }

    fun openIcon(id: String): ItemIconHandle? = if (iconsAvailable) service?.openIcon(id) else null
}
