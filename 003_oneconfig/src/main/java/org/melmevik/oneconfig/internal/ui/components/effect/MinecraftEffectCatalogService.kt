/*
 * Lists the registered status effects as descriptors with a category, and loads each effect's icon
 * from its mob_effect texture. Both results are cached under one lock, and a resource reload
 * empties both caches so the next call rebuilds them. The catalog has a lock-free fast path, while
 * icon lookups always take the lock.
 */
package org.melmevik.oneconfig.internal.ui.components.effect

import java.util.HashMap
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_4081
import net.minecraft.class_7923
import org.melmevik.compose.render.PolyBitmap
import org.melmevik.oneconfig.api.event.v1.EventManager
import org.melmevik.oneconfig.api.event.v1.events.ResourceFinishedLoading
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The [EffectCatalogService] backed by a live Minecraft client: the status-effect registry
 * supplies the effects and their vanilla textures supply the icons. Both are computed once and
 * cached, and the caches are cleared after every resource reload.
 */
internal class MinecraftEffectCatalogService : EffectCatalogService {
    init {
        // Each constructed instance registers its own reload listener.
        EventManager.register(ResourceFinishedLoading::class.java) { clearCaches() }
    }

    private companion object {
        private val LOG: Logger = LoggerFactory.getLogger("OneConfig/Effect Catalog")
    }

    private val lock = Any()

    /**
     * Volatile lets effects() read a finished list without locking; null means the list is not
     * built yet.
     */
    @Volatile
    private var catalogCache: List<EffectDescriptor>? = null

    /**
     * Null values are stored too, so a missing or undecodable icon is not loaded again until the
     * next reload.
     */
    private val iconCache = HashMap<String, PolyBitmap?>()

    private fun clearCaches() {
        synchronized(lock) {
            catalogCache = null
            iconCache.clear()
        }
        EffectCatalog.invalidate()
    }

    override fun effects(): List<EffectDescriptor> {
        catalogCache?.let { return it }
        return synchronized(lock) {
            // The second check inside the lock means two threads that both miss the fast path
            // build the list only once.
            catalogCache ?: buildCatalog().also { catalogCache = it }
        }
    }

    private fun buildCatalog(): List<EffectDescriptor> {
        val registry = class_7923.field_41174
        return registry.mapNotNull { effect ->
            val id = registry.method_10221(effect) ?: return@mapNotNull null
            val category = when (effect.method_18792()) {
                class_4081.field_18271 -> EffectCategory.BENEFICIAL
                class_4081.field_18273 -> EffectCategory.NEUTRAL
                class_4081.field_18272 -> EffectCategory.HARMFUL
            }
            EffectDescriptor(id.toString(), effect.method_5560().string, category)
        }
    }

    override fun icon(id: String): PolyBitmap? = synchronized(lock) {
        // Using containsKey rather than a null check separates a cached null from an id that was
        // never tried.
        if (!iconCache.containsKey(id)) {
            val bitmap = loadIcon(id)
            iconCache[id] = bitmap
            bitmap
        } else {
            iconCache[id]
        }
    }

    private fun loadIcon(id: String): PolyBitmap? {
        // An id without a colon, such as "speed", gets namespace minecraft and path speed, giving
        // textures/mob_effect/speed.png.
        val namespace = id.substringBefore(':', "minecraft")
        val path = id.substringAfter(':')
        val texture = class_2960.method_43902(namespace, "textures/mob_effect/$path.png") ?: return null
        // Read or decode failures are logged and return null, which icon() then caches.
        return try {
            val resource = class_310.method_1551().method_1478().method_14486(texture).orElse(null)
            resource?.method_14482()?.use { PolyBitmap.decode(it.readAllBytes()) }
        } catch (e: Exception) {
            LOG.warn("Failed to load the icon for status effect {}", id, e)
            null
        }
    }
}
