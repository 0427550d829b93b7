/*
 * Builds a list of status-effect descriptors from the game registry and loads their icon bitmaps
 * from game resources on demand. Both caches are guarded by one lock, and the catalog field is
 * volatile so repeat reads skip the lock. A resource-reload event clears both caches, then
 * invalidates EffectCatalog, so the next call rebuilds from fresh resources.
 */
package org.melmevik.oneconfig.internal.ui.components.effect

import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_4081
import net.minecraft.class_7923
import org.melmevik.compose.render.PolyBitmap
import org.melmevik.oneconfig.api.event.v1.EventManager
import org.melmevik.oneconfig.api.event.v1.events.ResourceFinishedLoading
import org.slf4j.LoggerFactory

/** Catalogs effects from the running game's registry of status effects. */
internal class MinecraftEffectCatalogService : EffectCatalogService {
  private val lock = Any()

  // Built lazily and cleared on resource reload.
  @Volatile
  private var catalogCache: List<EffectDescriptor>? = null

  /**
   * Also stores null results, so a missing icon is looked up once per reload; only touched while
   * holding lock.
   */
  private val iconCache = HashMap<String, PolyBitmap?>()

  init {
    EventManager.register(ResourceFinishedLoading::class.java) {
      synchronized(lock) {
        catalogCache = null
        iconCache.clear()
      }
      EffectCatalog.invalidate()
    }
  }

  override fun effects(): List<EffectDescriptor> {
    // Lock-free fast path; the re-check inside the lock keeps two threads from both building the
    // catalog.
    catalogCache?.let { return it }
    return synchronized(lock) {
      catalogCache ?: buildCatalog().also { catalogCache = it }
    }
  }

  private fun buildCatalog(): List<EffectDescriptor> = class_7923.field_41174.mapNotNull { effect ->
    val id = class_7923.field_41174.method_10221(effect) ?: return@mapNotNull null
    val category = when (effect.method_18792()) {
      class_4081.field_18271 -> EffectCategory.BENEFICIAL
      class_4081.field_18273 -> EffectCategory.NEUTRAL
      class_4081.field_18272 -> EffectCategory.HARMFUL
    }
    EffectDescriptor(id = id.toString(), name = effect.method_5560().string, category = category)
  }

  override fun icon(id: String): PolyBitmap? = synchronized(lock) {
    // Tests containment rather than null because a cached null is a valid answer.
    if (id in iconCache) return@synchronized iconCache[id]
    loadIcon(id).also { iconCache[id] = it }
  }

  private fun loadIcon(id: String): PolyBitmap? {
    // An id without a colon, such as speed, gets the minecraft namespace and keeps the whole id as
    // its path, giving textures/mob_effect/speed.png.
    val first = id.substringBefore(':', "minecraft")
    val rest = id.substringAfter(':')
    val location = class_2960.method_43902(first, "textures/mob_effect/$rest.png") ?: return null
    return try {
      // A missing texture or stream yields no icon.
      val resource = class_310.method_1551().method_1478().method_14486(location).orElse(null)
      val stream = resource?.method_14482() ?: return null
      // use closes the stream even when decoding throws.
      stream.use { PolyBitmap.decode(it.readAllBytes()) }
    } catch (e: Exception) {
      LOG.warn("Failed to load the icon for status effect {}", id, e)
      null
    }
  }

  private companion object {
    private val LOG = LoggerFactory.getLogger("OneConfig/Effect Catalog")
  }
}
