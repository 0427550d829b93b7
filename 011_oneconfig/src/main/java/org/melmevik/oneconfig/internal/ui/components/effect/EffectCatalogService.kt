package org.melmevik.oneconfig.internal.ui.components.effect

import org.melmevik.compose.render.PolyBitmap
import org.melmevik.oneconfig.internal.ui.components.picker.PickerEntry

/** Service that supplies the status effects and their icons. Discovered via [java.util.ServiceLoader]. */
interface EffectCatalogService {
    fun effects(): List<EffectDescriptor>

    /** The icon of effect [id] (namespaced), or null when there is none. */
    fun icon(id: String): PolyBitmap?
}

/** A status effect: its id (`namespace:path`), its shown [name] and its [category]. */
data class EffectDescriptor(
    override val id: String,
    val name: String,
    val category: EffectCategory,
) : PickerEntry {
    override val displayName: String get() = name
}

enum class EffectCategory { BENEFICIAL, NEUTRAL, HARMFUL }
