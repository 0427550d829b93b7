/*
 * Maps game items to their registry id strings and back, accepting any object and returning null
 * when the input is not usable.
 */
package org.melmevik.oneconfig.internal.compat

import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.world.item.Item

/** Converts items to and from their registry id strings. */
object CompatItems {
    @JvmStatic
    fun id(item: Any?): String? = (item as? Item)?.let { BuiltInRegistries.ITEM.getKey(it).toString() }

    @JvmStatic
    fun byId(id: Any?): Item? {
        // Any non-null input is matched by its toString() form.
        val target = id?.toString() ?: return null
        // Linear scan of the item registry; the first matching id wins, null if none.
        return BuiltInRegistries.ITEM.firstOrNull { BuiltInRegistries.ITEM.getKey(it).toString() == target }
    }
}
