package org.melmevik.oneconfig.api.platform.v1

import net.fabricmc.loader.api.FabricLoader
import net.fabricmc.loader.api.ModContainer
import net.fabricmc.loader.api.metadata.Person

/**
 * A loaded mod, as the mod loader lists it.
 */
class ModInfo(
    val id: String,
    val name: String,
    val version: String,
    /** The authors' names, comma-separated; null when the mod names none. */
    val authors: String? = null,
    /** The contributors' names, comma-separated; null when the mod names none. */
    val credits: String? = null,
) {
    override fun toString(): String = "$id $version"

    companion object {
        @JvmStatic
        fun of(container: ModContainer): ModInfo = container.metadata.let {
            ModInfo(it.id, it.name, it.version.friendlyString, names(it.authors), names(it.contributors))
        }

        private fun names(people: Collection<Person>): String? = people.joinToString(", ") { it.name }.ifEmpty { null }

        /** Every mod the loader loaded. */
        @JvmStatic
        val loadedMods: List<ModInfo>
            get() = FabricLoader.getInstance().allMods.map(::of)
    }
}
