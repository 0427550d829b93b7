package org.melmevik.oneconfig.internal.ui.api

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.Snapshot
import org.melmevik.oneconfig.api.config.v1.Config
import org.melmevik.oneconfig.api.config.v1.ConfigManager
import org.melmevik.oneconfig.api.config.v1.Tree
import org.melmevik.oneconfig.api.platform.v1.ModInfo
import org.melmevik.oneconfig.api.ui.v1.ModCardIcons

/**
 * The configs the UI lists: one [ConfigData] per registered config tree. Loaded from the active
 * config folder on first use and kept up to date as trees register; [revision] changes with every
 * change, so readers recompose.
 */
object ConfigRegistry {
    /** The trees of HUDs ("huds/<mod>/<hud>.json") are edited in the HUD editor, not from a mod card. */
    private const val HUD_TREE_PREFIX = "huds/"

    /** The theme settings have their own page. */
    private const val THEMES_ID = "themes.json"

    private val lock = Any()

    /** Replaced whole on every change. */
    private var entries: List<ConfigData> by mutableStateOf(emptyList())

    var revision by mutableIntStateOf(0)
        private set

    init {
        ConfigManager.addTreeRegistrationListener { add(it, ConfigSource.OC) }
        loadFrom(ConfigManager.active(), ConfigSource.OC)
    }

    /** Every config, in registration order. */
    val configs: List<ConfigData> get() = entries

    /** The configs shown as cards on the mods page. */
    val modCardConfigs: List<ConfigData>
        get() = entries.filter { !it.id.startsWith(HUD_TREE_PREFIX) && it.id != THEMES_ID }

    fun findById(id: String): ConfigData? = entries.firstOrNull { it.id == id }

    fun findTree(id: String): Tree? = (findById(id) as? TreeConfigData)?.tree

    /** Whether the options of [config] are indexed by the global search (a HUD's are found through the HUD editor). */
    fun shouldShowInSearch(config: ConfigData): Boolean = !config.id.startsWith(HUD_TREE_PREFIX)

    /** Replaces the configs of [source] with the trees registered in [manager]. */
    fun loadFrom(manager: ConfigManager, source: ConfigSource) {
        val loaded = manager.trees().filter { it.id != null }.map { TreeConfigData(it, source) }
        update { current -> current.filter { it.source != source || it is ModConfigData } + loaded }
    }

    /** Lists [mod], a loaded mod without a config that OneConfig can switch on and off, so its card holds the toggle. */
    fun addMod(mod: ModInfo) = update { it + ModConfigData(mod) }

    private fun add(tree: Tree, source: ConfigSource) {
        if (tree.id == null) return
        val data = TreeConfigData(tree, source)
        update { current ->
            val index = current.indexOfFirst { it.id == data.id }
            if (index < 0) current + data else current.toMutableList().also { it[index] = data }
        }
    }

    private fun update(change: (List<ConfigData>) -> List<ConfigData>) {
        synchronized(lock) {
            Snapshot.withMutableSnapshot {
                entries = change(entries)
                revision++
            }
        }
    }
}

/** A mod's card without a config tree: its id is the mod's, its page tells that the mod manages its own configuration. */
private class ModConfigData(mod: ModInfo) : ConfigData {
    override val id = mod.id
    override val title: Any = mod.name
    override val authors = mod.authors
    override val credits = mod.credits
    override val version: String = mod.version
    override val icon: String? get() = ModCardIcons.resolve(id, null)
    override val source = ConfigSource.OC
    override val category = Config.Category.OTHER
}
