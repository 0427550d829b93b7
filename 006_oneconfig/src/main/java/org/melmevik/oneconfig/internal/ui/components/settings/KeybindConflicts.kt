package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.runtime.mutableIntStateOf
import java.io.File
import java.util.IdentityHashMap
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Tree
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind
import org.melmevik.oneconfig.internal.ui.api.ConfigRegistry
import org.melmevik.oneconfig.internal.ui.components.asRenderText
import org.melmevik.oneconfig.internal.ui.components.localizedTitle

/**
 * Keybind options of the registered configs that are bound to the same keys (and mouse buttons and modifiers) as
 * another one. [revision] is bumped on every keybind write, so composables reading it look again.
 */
object KeybindConflicts {
    val revision = mutableIntStateOf(0)

    /** Each conflicting keybind option with the options it shares its binding with. */
    fun conflictMap(): Map<Property<*>, List<Property<*>>> {
        // Read, so that a composable asking for the conflicts looks again after a keybind write.
        revision.intValue
        val byBinding = LinkedHashMap<List<Any>, MutableList<Property<*>>>()
        for (config in ConfigRegistry.configs) {
            val tree = ConfigRegistry.findTree(config.id) ?: continue
            collect(tree) { prop, bind ->
                if (!bind.isBound()) return@collect
                val key = listOf(bind.keyCodes?.toList().orEmpty().sorted(), bind.mouseBtns?.toList().orEmpty().sorted(), bind.mods)
                byBinding.getOrPut(key) { mutableListOf() }.add(prop)
            }
        }
        val out = IdentityHashMap<Property<*>, List<Property<*>>>()
        for (props in byBinding.values) {
            if (props.size < 2) continue
            for (prop in props) out[prop] = props.filter { it !== prop }
        }
        return out
    }

    fun conflictingProps(): Set<Property<*>> = conflictMap().keys

    /** The game's keybinds as its options file saved them (`key_<name>` to the saved key), read before the file loads. */
    @Volatile
    var savedKeybinds: Map<String, String> = emptyMap()
        private set

    /** Reads the `key_` lines of the game's options [file] into [savedKeybinds]; a missing or unreadable file gives none. */
    @JvmStatic
    fun readSavedKeybinds(file: File) {
        val lines = runCatching { if (file.isFile) file.readLines() else emptyList() }.getOrDefault(emptyList())
        savedKeybinds = lines.asSequence()
            .filter { it.startsWith("key_") && ':' in it }
            .associate { it.substringBefore(':') to it.substringAfter(':') }
        revision.intValue++
    }

    /** The name a keybind option is shown under (its title, as plain text). */
    fun displayName(prop: Property<*>): String = prop.localizedTitle().asRenderText()

    private fun collect(tree: Tree, action: (Property<*>, OneConfigKeybind) -> Unit) {
        tree.onAll { _, node ->
            when (node) {
                is Tree -> collect(node, action)
                is Property<*> -> (runCatching { node.get() }.getOrNull() as? OneConfigKeybind)?.let { action(node, it) }
            }
        }
    }
}
