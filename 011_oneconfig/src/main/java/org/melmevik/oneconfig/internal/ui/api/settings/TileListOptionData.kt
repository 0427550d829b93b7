package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.Property

/** A list of ids picked from a catalog of tiles (items, effects). */
abstract class TileListOptionData(prop: Property<*>) : ListOptionData(prop) {
    fun ids(): List<String> = elements().mapNotNull { it?.toString() }

    fun setIds(ids: List<String>) {
        elements = ids
    }
}

class ItemListOptionData(prop: Property<*>) : TileListOptionData(prop)

class EffectListOptionData(prop: Property<*>) : TileListOptionData(prop)
