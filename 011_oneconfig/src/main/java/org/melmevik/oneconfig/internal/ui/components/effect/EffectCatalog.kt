package org.melmevik.oneconfig.internal.ui.components.effect

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.snapshots.Snapshot
import java.util.ServiceLoader
import org.melmevik.compose.render.PolyBitmap

/**
 * Lazy holder for the platform's effect catalog, resolved once through [ServiceLoader]. When no
 * [EffectCatalogService] is available, [effects] returns an empty list and [icon] null.
 */
object EffectCatalog {
    /**
     * Only the first provider found is used. Any lookup failure yields null, and the result is
     * cached for the object's lifetime.
     */
    private val service: EffectCatalogService? by lazy {
        runCatching {
            ServiceLoader.load(EffectCatalogService::class.java, EffectCatalogService::class.java.classLoader).iterator()
                .let { if (it.hasNext()) it.next() else null }
        }.getOrNull()
    }

    private val _revision = mutableIntStateOf(0)

    /** Snapshot-state counter; bumped by [invalidate]. */
    val revision: Int get() = _revision.intValue

    fun platformService(): EffectCatalogService? = service

    fun effects(): List<EffectDescriptor> = service?.effects() ?: emptyList()

    /**
     * The id is normalized first, so "Speed" and "minecraft:speed" resolve to the same icon.
     */
    fun icon(id: String): PolyBitmap? = service?.icon(normalizeEffectId(id))

    /** Bumps [revision] so state readers recompose. */
    fun invalidate() {
        // Done in a mutable snapshot so the write is applied even when called outside composition.
        Snapshot.withMutableSnapshot { _revision.intValue += 1 }
    }
}
