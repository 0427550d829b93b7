package org.melmevik.oneconfig.api.platform.v1

import net.fabricmc.loader.api.FabricLoader
import net.fabricmc.loader.api.ModContainer

/**
 * A loaded mod, as the mod loader lists it.
 */
class ModInfo(val id: String, val name: String, val version: String) {
    override fun toString(): String = "$id $version"

    companion object {
        @JvmStatic
        fun of(container: ModContainer): ModInfo = container.metadata.let { ModInfo(it.id, it.name, it.version) }

        /** Every mod the loader loaded. */
        @JvmStatic
        val loadedMods: List<ModInfo>
            get() = FabricLoader.getInstance().allMods.map(::of)
    }
}
