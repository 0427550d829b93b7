package org.melmevik.oneconfig.api.ui.v1.keybind.internal

import com.mojang.blaze3d.platform.InputConstants
import java.util.IdentityHashMap
import net.minecraft.client.KeyMapping
import org.melmevik.oneconfig.api.config.v1.ConfigManager
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind
import org.melmevik.oneconfig.internal.ui.components.settings.resetKeybindOption
import org.melmevik.oneconfig.internal.ui.keybind.collectAllKeybindGroups
import org.slf4j.LoggerFactory

/**
 * Mirrors the keybind options of the registered configs as the game's key mappings: each gets a [KeyMapping] (in the
 * game's registry of mappings, named "key.oneconfig.<config>.<option>", in a category named after its mod) bound to
 * the keybind's last key or mouse button, which follows every change of the keybind. Options marked
 * "oc_no_mc_mirror" (the game's own mappings shown as options) are not mirrored. A mirror set back to its default key
 * from outside the bridge (a controls menu's reset) puts back the keybind's whole default: keys, mouse buttons and
 * modifiers ([menuReset], called by the key mapping's reset hook).
 */
class MinecraftKeybindBridgeImpl private constructor() {
    private val mirrors = IdentityHashMap<KeyMapping, Property<*>>()
    private val mirrored = IdentityHashMap<Property<*>, KeyMapping>()

    // Set while the bridge itself sets a mirror's key, so the reset hook leaves that change alone.
    @Volatile
    private var internalSetKey = false

    /** Whether the key change under way is the bridge's own. */
    fun isInternalSetKey(): Boolean = internalSetKey

    /** The keybind that [mapping] mirrors, or null when it mirrors none. */
    fun bindFor(mapping: KeyMapping): OneConfigKeybind? =
        synchronized(this) { mirrors[mapping] }?.let { runCatching { it.get() }.getOrNull() as? OneConfigKeybind }

    /** The mirrors, in the order they were made. */
    @Synchronized
    fun entries(): Array<KeyMapping> = mirrored.values.toTypedArray()

    /**
     * Puts back the whole default of the keybind that [mapping] mirrors (the mirror then shows its last input);
     * returns whether it did, so the game's own setting of the key is skipped.
     */
    fun menuReset(mapping: KeyMapping): Boolean {
        val prop = synchronized(this) { mirrors[mapping] } ?: return false
        resetKeybindOption(prop)
        follow(mapping, prop.get() as? OneConfigKeybind)
        return true
    }

    /** Mirrors every keybind option of the registered configs that has no mirror yet. */
    fun sync() {
        var made = 0
        for (group in collectAllKeybindGroups()) {
            for (entry in group.entries) {
                val prop = entry.prop
                if (prop.getMetadata<Any?>("oc_no_mc_mirror") == true) continue
                if (synchronized(this) { prop in mirrored }) continue
                val default = prop.getMetadata<Any?>("default") as? OneConfigKeybind
                val mapping = KeyMapping("key.oneconfig.${group.modId}.${prop.id}", typeOf(default), codeOf(default), group.modTitle.toString())
                synchronized(this) {
                    mirrors[mapping] = prop
                    mirrored[prop] = mapping
                }
                follow(mapping, prop.get() as? OneConfigKeybind)
                // a keybind set anew (on its page, by a reset, by a profile's configs) moves its mirror along
                @Suppress("UNCHECKED_CAST")
                (prop as Property<Any?>).addCallback { value -> follow(mapping, value as? OneConfigKeybind); false }
                made++
            }
        }
        if (made > 0) LOGGER.info("Mirrored {} OneConfig keybinds as the game's key mappings", made)
    }

    /** Binds [mapping] to the last input of [bind] (unbound when it has none), as the bridge's own change. */
    private fun follow(mapping: KeyMapping, bind: OneConfigKeybind?) {
        val key = when {
            bind == null || !bind.isBound() -> InputConstants.UNKNOWN
            bind.isMousePrimary -> MinecraftKeybindCodec.mouse(bind.boundCode)
            else -> MinecraftKeybindCodec.keysym(bind.boundCode)
        }
        internalSetKey = true
        try {
            mapping.setKey(key)
        } finally {
            internalSetKey = false
        }
        KeyMapping.resetMapping()
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger("OneConfig/Keybinds")

        @Volatile
        private var installed: MinecraftKeybindBridgeImpl? = null

        /** The bridge, or null before OneConfig started it. */
        @JvmStatic
        fun instance(): MinecraftKeybindBridgeImpl? = installed

        /** Starts the bridge: mirrors the keybinds of the configs registered so far, and of each config registered later. */
        @JvmStatic
        @Synchronized
        fun install() {
            if (installed != null) return
            val bridge = MinecraftKeybindBridgeImpl()
            installed = bridge
            bridge.sync()
            ConfigManager.addTreeRegistrationListener { bridge.sync() }
        }

        private fun typeOf(bind: OneConfigKeybind?): InputConstants.Type =
            if (bind != null && bind.isMousePrimary) InputConstants.Type.MOUSE else InputConstants.Type.KEYSYM

        private fun codeOf(bind: OneConfigKeybind?): Int = bind?.takeIf { it.isBound() }?.boundCode ?: InputConstants.KEY_UNKNOWN
    }
}
