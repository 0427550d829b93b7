/*
 * Supplies the list of status effects and their icon bitmaps, taken from the game's effect
 * registry and loaded resources. The effect list is built on first use with double-checked
 * locking, and icons are loaded one id at a time on demand. Both caches share one lock and are
 * cleared, and EffectCatalog is invalidated, whenever a ResourceFinishedLoading event fires.
 */
package org.melmevik.oneconfig.internal.ui.components.effect

import net.minecraft.client.Minecraft
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.Identifier
import net.minecraft.world.effect.MobEffectCategory
import org.melmevik.compose.render.PolyBitmap
import org.melmevik.oneconfig.api.event.v1.EventManager
import org.melmevik.oneconfig.api.event.v1.events.ResourceFinishedLoading
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class MinecraftEffectCatalogService : EffectCatalogService {
    private val lock = Any()

    // Built lazily under the lock and dropped whenever resources finish reloading.
    @Volatile
    private var catalogCache: List<EffectDescriptor>? = null
    /**
     * Keyed by effect id string, where a null value means loading was already tried and failed.
     */
    private val iconCache = HashMap<String, PolyBitmap?>()

    init {
        EventManager.register(ResourceFinishedLoading::class.java) { clearCaches() }
    }

    private fun clearCaches() {
        synchronized(lock) {
            catalogCache = null
            iconCache.clear()
        }
        // This is called after the lock is released.
        EffectCatalog.invalidate()
    }

    override fun effects(): List<EffectDescriptor> =
        catalogCache ?: synchronized(lock) { catalogCache ?: buildCatalog().also { catalogCache = it } }

    private fun buildCatalog(): List<EffectDescriptor> {
        val registry = BuiltInRegistries.MOB_EFFECT
        // Registry entries with no key are dropped, and each id takes the "namespace:path" form.
        return registry.mapNotNull { effect ->
            val id = registry.getKey(effect) ?: return@mapNotNull null
            EffectDescriptor(
                id = id.toString(),
                name = effect.displayName.string,
                category = when (effect.category) {
                    MobEffectCategory.BENEFICIAL -> EffectCategory.BENEFICIAL
                    MobEffectCategory.NEUTRAL -> EffectCategory.NEUTRAL
                    MobEffectCategory.HARMFUL -> EffectCategory.HARMFUL
                },
            )
        }
    }

    // Failed lookups are cached as null too, so they are not retried until the next reload.
    override fun icon(id: String): PolyBitmap? =
        synchronized(lock) {
            // containsKey tells a cached failure apart from an id never seen, since get returns
            // null for both.
            if (!iconCache.containsKey(id)) {
                loadIcon(id).also { iconCache[id] = it }
            } else {
                iconCache[id]
            }
        }

    private fun loadIcon(id: String): PolyBitmap? {
        // An id with no colon uses the namespace "minecraft" and keeps the whole id as its path,
        // so "speed" gives minecraft:textures/mob_effect/speed.png.
        val namespace = id.substringBefore(':', "minecraft")
        val path = id.substringAfter(':')
        // tryBuild gives null for characters not allowed in an identifier, which leaves the icon
        // null.
        val texture = Identifier.tryBuild(namespace, "textures/mob_effect/$path.png") ?: return null
        return try {
            // A missing resource gives null without any log entry, and only exceptions thrown
            // while opening or decoding are logged.
            val resource = Minecraft.getInstance().resourceManager.getResource(texture).orElse(null)
            resource?.open()?.use { stream -> PolyBitmap.decode(stream.readAllBytes()) }
        } catch (e: Exception) {
            LOG.warn("Failed to load the icon for status effect {}", id, e)
            null
        }
    }

    private companion object {
        val LOG: Logger = LoggerFactory.getLogger("OneConfig/Effect Catalog")
    }
}
