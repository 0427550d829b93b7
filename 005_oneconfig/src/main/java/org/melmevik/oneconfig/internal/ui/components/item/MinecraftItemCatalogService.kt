/*
 * Builds a lazily cached catalogue of items from C_98888256.f_01608225, each identified by the
 * string form of what m_55287479 returns for it, and opens drawable icon handles by id. The
 * companion's entries and entriesById are shared by every instance, so descriptor lists and icon
 * lookups draw on one id set.
 */
package org.melmevik.oneconfig.internal.ui.components.item

import net.minecraft.unmapped.C_88708284
import net.minecraft.unmapped.C_98888256
import org.melmevik.compose.minecraft.mc.McItemIconHandle
import org.melmevik.compose.minecraft.mc.McItemIcons
import org.melmevik.compose.render.RenderContext

internal class MinecraftItemCatalogService : ItemCatalogService {
    private val descriptors by lazy {
        // Each label comes from calling m_73730785 on the item with a new C_88708284 wrapping that
        // same item, and is computed only on the first items() call.
        entries.map { ItemDescriptor(it.id, it.item.m_73730785(C_88708284(it.item))) }
    }

    override val iconsAvailable: Boolean
        get() = McItemIcons.getAvailable()

    override fun items(): List<ItemDescriptor> = descriptors

    override fun requestIcons() {
        McItemIcons.requestAvailability()
    }

    override fun openIcon(id: String): ItemIconHandle? =
        item(id)?.let { Icon(McItemIcons.open(C_88708284(it))) }

    private class Icon(private val handle: McItemIconHandle) : ItemIconHandle {
        override fun draw(ctx: RenderContext, x: Float, y: Float, w: Float, h: Float, alpha: Float) =
            handle.draw(ctx, x, y, w, h, alpha)

        override fun close() = handle.close()
    }

    companion object {
        private val entries by lazy {
            // Any entry whose m_55287479 result is null is dropped, so it gets no id, descriptor
            // or icon.
            C_98888256.f_01608225.mapNotNull { item ->
                C_98888256.f_01608225.m_55287479(item)?.toString()?.let { RegistryEntry(item, it) }
            }
        }

        /**
         * If two entries produce the same id, associateBy keeps the later one.
         */
        private val entriesById by lazy { entries.associateBy { it.id } }

        @JvmStatic
        fun item(id: String): C_98888256? = entriesById[id]?.item
    }

    private data class RegistryEntry(val item: C_98888256, val id: String)
}
