package org.melmevik.oneconfig.internal.ui.components.item

import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_7923
import org.melmevik.compose.minecraft.mc.McItemIconHandle
import org.melmevik.compose.minecraft.mc.McItemIcons
import org.melmevik.compose.render.RenderContext

/** Catalogs the items registered in the running game, except air, in registry order. */
internal class MinecraftItemCatalogService : ItemCatalogService {

  /** One registry entry: the item and its canonical `namespace:path` id. */
  private data class RegistryEntry(val item: class_1792, val id: String)

  /**
   * Names are translated once, on first use, and then reused.
   */
  private val descriptors: List<ItemDescriptor> by lazy {
    entries.map { ItemDescriptor(id = it.id, name = class_2561.method_43471(it.item.method_7876()).string) }
  }

  override val iconsAvailable: Boolean
    get() = McItemIcons.available

  override fun items(): List<ItemDescriptor> = descriptors

  override fun requestIcons() = McItemIcons.requestAvailability()

  override fun openIcon(id: String): ItemIconHandle? {
    val item = item(id) ?: return null
    // Each call opens a new handle, which the caller owns and must close.
    return Icon(McItemIcons.open(class_1799(item)))
  }

  private class Icon(private val handle: McItemIconHandle) : ItemIconHandle {
    override fun draw(ctx: RenderContext, x: Float, y: Float, width: Float, height: Float, alpha: Float): Boolean =
      handle.draw(ctx, x, y, width, height, alpha)

    override fun close() = handle.close()
  }

  companion object {
    /** All registered items except air, resolved once. */
    private val entries: List<RegistryEntry> by lazy {
      // Air is left out, so it is neither listed nor resolvable by id.
      class_7923.field_41178.mapNotNull { item ->
        if (item == class_1802.field_8162) null
        else RegistryEntry(item, class_7923.field_41178.method_10221(item).toString())
      }
    }

    /**
     * If two entries share an id, the later one wins.
     */
    private val entriesById: Map<String, RegistryEntry> by lazy { entries.associateBy(RegistryEntry::id) }

    /** The item registered to [id], or null when the catalog has no such item. */
    @JvmStatic
    fun item(id: String): class_1792? = entriesById[id]?.item
  }
}
