/*
 * Implements the UI extensions bridge with no state of its own: mod order reads and writes go to
 * ModOrder, sort mode reads and selection go to ModSortStore, and option refresh goes to
 * bumpResetEpoch for the given property.
 */
package org.melmevik.oneconfig.api.ui.v1.internal

import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.internal.ui.api.ModOrder
import org.melmevik.oneconfig.internal.ui.api.ModSortStore
import org.melmevik.oneconfig.internal.ui.components.settings.bumpResetEpoch

class OneConfigUIExtensionsBridgeImpl : OneConfigUIExtensionsBridge {
    override fun modOrder(): List<String> = ModOrder.current()

    override fun replaceModOrder(ids: List<String>) {
        ModOrder.replace(ids)
    }

    override fun modSortModeId(): String = ModSortStore.selectedId

    override fun selectModSortMode(id: String) {
        ModSortStore.select(id)
    }

    override fun refreshOption(property: Property<*>) {
        bumpResetEpoch(property)
    }
}
