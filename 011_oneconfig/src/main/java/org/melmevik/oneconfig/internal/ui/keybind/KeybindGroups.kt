package org.melmevik.oneconfig.internal.ui.keybind

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import java.util.concurrent.CopyOnWriteArrayList
import org.melmevik.oneconfig.api.config.v1.Node
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Tree
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind
import org.melmevik.oneconfig.internal.ui.api.ConfigRegistry
import org.melmevik.oneconfig.internal.ui.api.TreeConfigData

/** One keybind option: its property and where it stands ("[category] / [subcategory]"). */
data class KeybindEntry(val prop: Property<*>, val category: String, val subcategory: String)

/** The keybinds of one mod, or of the game: its id, title, icon and keybind options. */
data class KeybindGroup(val modId: String, val modTitle: Any, val modIcon: String?, val entries: List<KeybindEntry>)

/** Adds keybind groups that are not in a registered config (the game's own key mappings). */
fun interface KeybindProvider {
    fun keybindGroups(): List<KeybindGroup>
}

/** The [KeybindProvider]s; [revision] changes when one is added, so the keybinds page collects again. */
object KeybindProviderRegistry {
    val revision = mutableIntStateOf(0)
    private val providers = CopyOnWriteArrayList<KeybindProvider>()

    fun register(provider: KeybindProvider) {
        if (providers.addIfAbsent(provider)) revision.intValue++
    }

    fun groups(): List<KeybindGroup> = providers.flatMap { provider -> runCatching { provider.keybindGroups() }.getOrDefault(emptyList()) }
}

/** The keybind options of every registered config (one group per config that has some), then the providers' groups. */
fun collectAllKeybindGroups(): List<KeybindGroup> {
    val fromConfigs = ConfigRegistry.configs.filterIsInstance<TreeConfigData>().mapNotNull { config ->
        val entries = ArrayList<KeybindEntry>()
        collectKeybinds(config.tree, "General", "General", entries)
        if (entries.isEmpty()) null else KeybindGroup(config.id, config.title, config.icon, entries)
    }
    return fromConfigs + KeybindProviderRegistry.groups()
}

private fun collectKeybinds(tree: Tree, category: String, subcategory: String, out: MutableList<KeybindEntry>) {
    tree.onAll { _, node: Node ->
        val cat = node.getMetadata<Any?>("category") as? String ?: category
        val sub = node.getMetadata<Any?>("subcategory") as? String ?: subcategory
        when {
            node is Tree -> collectKeybinds(node, cat, sub, out)
            node is Property<*> && (node.type == OneConfigKeybind::class.java || node.get() is OneConfigKeybind) ->
                out.add(KeybindEntry(node, cat, sub))
        }
    }
}

/** Which groups of the keybinds page are folded, by mod id (for this session). */
object KeybindGroupCollapseStore {
    private val collapsed = mutableStateMapOf<String, Boolean>()

    fun isCollapsed(modId: String): Boolean = collapsed[modId] == true

    fun setCollapsed(modId: String, value: Boolean) {
        collapsed[modId] = value
    }
}
