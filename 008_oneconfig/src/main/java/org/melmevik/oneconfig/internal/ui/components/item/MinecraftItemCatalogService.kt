/*
 * Lists every registered item except air as id and display-name pairs, and opens drawable icons by
 * id. The registry scan and id lookup live in the companion, are built lazily once and are shared
 * by all instances. Each instance translates the names on its first items() call.
 */
package org.melmevik.oneconfig.internal.ui.components.item

import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import org.melmevik.compose.minecraft.mc.McItemIconHandle
import org.melmevik.compose.minecraft.mc.McItemIcons
import org.melmevik.compose.render.RenderContext

class MinecraftItemCatalogService : ItemCatalogService {
    private val descriptors by lazy {
        // Names are translated on first access, so they stay in the language that was active at
        // that moment.
        entries.map { ItemDescriptor(it.id, Component.translatable(it.item.descriptionId).string) }
    }

    override val iconsAvailable: Boolean
        get() = McItemIcons.available

    override fun items(): List<ItemDescriptor> = descriptors

    override fun requestIcons() = McItemIcons.requestAvailability()

    override fun openIcon(id: String): ItemIconHandle? {
        val item = item(id) ?: return null
        // The wrapper passes draw and close straight to the underlying handle, so closing it
        // releases that handle.
        return Icon(McItemIcons.open(ItemStack(item)))
    }

    private class Icon(private val handle: McItemIconHandle) : ItemIconHandle {
        override fun draw(
            ctx: RenderContext,
            x: Float,
            y: Float,
            w: Float,
            h: Float,
            alpha: Float,
        ): Boolean = handle.draw(ctx, x, y, w, h, alpha)

        override fun close() = handle.close()
    }

    private data class RegistryEntry(val item: Item, val id: String)

    companion object {
        private val entries by lazy {
            BuiltInRegistries.ITEM
                .mapNotNull { item ->
                    if (item == Items.AIR) return@mapNotNull null
                    // The id is the registry key as text, such as "minecraft:stone".
                    RegistryEntry(item, BuiltInRegistries.ITEM.getKey(item).toString())
                }
        }
        /**
         * If two entries had the same id, associateBy would keep only the last one.
         */
        private val entriesById by lazy { entries.associateBy { it.id } }

        @JvmStatic
        fun item(id: String): Item? = entriesById[id]?.item
    }
}
