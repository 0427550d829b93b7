package org.melmevik.oneconfig.internal.ui.keybind

import java.util.IdentityHashMap
import kotlin.jvm.JvmStatic
import com.mojang.blaze3d.platform.InputConstants
import net.minecraft.client.KeyMapping
import org.apache.logging.log4j.LogManager
import org.melmevik.oneconfig.api.config.v1.Node
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Tree
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.api.config.v1.dsl.setVisualizer
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind
import org.melmevik.oneconfig.api.ui.v1.keybind.internal.MinecraftKeybindCodec

/**
 * Links every vanilla [KeyMapping] to a [OneConfigKeybind] property, so a binding set in
 * the GUI is written through to vanilla while the bound [InputConstants.Key] stays
 * vanilla-owned.
 */
internal object VanillaKeyMappingProperties {

    /**
     * Called when the key of a vanilla mapping changes, so the property follows the
     * actual bound input.
     */
    @JvmStatic
    fun onKeyChanged(mapping: KeyMapping) {
        // The lookup is locked but the pull is not, as in onOptionsSaved; a mapping with no
        // property yet is ignored.
        val prop = synchronized(this) { properties[mapping] } ?: return
        pull(prop)
    }

    private val LOGGER = LogManager.getLogger("OneConfig/Keybinds")

    /**
     * Keyed by identity, so each mapping instance gets exactly one property whatever its equals
     * does.
     */
    private val properties = IdentityHashMap<KeyMapping, VanillaKeyMappingProperty>()

    @JvmStatic
    @Synchronized
    fun propertyFor(mapping: KeyMapping): Property<OneConfigKeybind> =
        properties.getOrPut(mapping) { VanillaKeyMappingProperty(mapping) }

    /**
     * Resync every vanilla-backed property with the live Controls state, so a change made
     * in Minecraft's own Controls screen is picked up by the config property.
     */
    @JvmStatic
    fun onOptionsSaved() {
        // The snapshot is taken under the lock but pulled outside it, so set callbacks never run
        // while the lock is held.
        val snapshot = synchronized(this) {
            // Returns from onOptionsSaved itself, not just from the lambda.
            if (properties.isEmpty()) return
            properties.values.toList()
        }
        snapshot.forEach { pull(it) }
    }

    private fun pull(property: VanillaKeyMappingProperty) {
        // Each property fails on its own, so one bad binding does not stop the rest of the
        // snapshot from syncing.
        try {
            property.pullFromVanilla()
        } catch (t: Throwable) {
            LOGGER.error("Failed to sync keybind property '{}' from Minecraft's Controls", property.id, t)
        }
    }

    private val KEYBIND_TYPE = OneConfigKeybind::class.java

    private class VanillaKeyMappingProperty(private val mapping: KeyMapping) :
        Property<OneConfigKeybind>(
            "vanilla.${mapping.name}",
            mapping.name,
            null,
            KEYBIND_TYPE,
        ) {

        private var value: OneConfigKeybind? = read(mapping)
        // Set while the tree overwrites this property; such sets are not written to vanilla.
        private var overwriting = false
        // The vanilla value currently being adopted by pullFromVanilla. A set whose value
        // is this is an echo of what vanilla already holds, not a real change.
        private var incoming: OneConfigKeybind? = null
        // Guards our own write to vanilla, so the resulting key-change notification
        // does not loop back into a re-read.
        private var writing = false

        init {
            setVisualizer(Visualizer.KeybindVisualizer::class.java)
            addMetadata("titleKey", mapping.name)
            // Vanilla's own Controls page handles this binding, so the entry is single-key.
            addMetadata("singleKey", true)
            val defaultKey: InputConstants.Key = mapping.defaultKey
            addMetadata("default", toKeybind(defaultKey))
            // This property is vanilla's own binding, so it must not be mirrored back into it.
            addMetadata("oc_no_mc_mirror", true)
        }

        override fun get(): OneConfigKeybind? = value

        override fun overwrite(with: Node, preserveMissingOptions: Boolean, skipOverwritten: Boolean, root: Tree?) {
            overwriting = true
            try {
                super.overwrite(with, preserveMissingOptions, skipOverwritten, root)
            } finally {
                overwriting = false
                // Runs even if the overwrite throws. The tree never supplies this value: after
                // loading, the property always shows what vanilla holds.
                value = read(mapping)
            }
        }

        override fun set0(value: OneConfigKeybind?) {
            if (overwriting) return
            // The binding we just read from vanilla came back: not a real change, so skip
            // the write and let the value stand.
            if (value != null && value == incoming) {
                this.value = value
                return
            }
            writing = true
            try {
                write(mapping, value)
            } finally {
                writing = false
            }
            // Re-read so the binding vanilla actually holds wins over whatever the GUI carried.
            this.value = read(mapping)
        }

        /**
         * Re-read Minecraft's Controls for this binding and adopt it as the property value
         * (e.g. a change just made in the Controls screen).
         */
        fun pullFromVanilla() {
            // Returns while our own write is in progress, since that write's key-change
            // notification would otherwise re-read mid-write. Also returns while a pull is already
            // adopting a value, so a nested pull cannot start.
            if (writing || incoming != null) return
            val now = read(mapping)
            // Compares only the code and mouse flag, so null and any unbound binding count as
            // equal and trigger no set.
            if (sameInput(value, now)) return
            incoming = now
            try {
                setReferential(now)
            } finally {
                incoming = null
            }
        }
    }

    /** Two bindings represent the same physical input. */
    private fun sameInput(a: OneConfigKeybind?, b: OneConfigKeybind): Boolean {
        if (a == null || !a.isBound()) return !b.isBound()
        return b.isBound() && a.boundCode == b.boundCode && a.isMousePrimary == b.isMousePrimary
    }

    private fun read(mapping: KeyMapping): OneConfigKeybind =
        toKeybind(InputConstants.getKey(mapping.saveString()))

    private fun toKeybind(key: InputConstants.Key): OneConfigKeybind {
        if (key == InputConstants.UNKNOWN) return unbound()
        val value = key.value
        return when {
            // Mouse inputs go in the second array and keyboard codes in the first; isMousePrimary
            // tells them apart when writing back.
            key.type == InputConstants.Type.MOUSE -> OneConfigKeybind(null, intArrayOf(value), 0, 0L, NO_OP)
            // A negative non-mouse code is treated as unbound.
            value >= 0 -> OneConfigKeybind(intArrayOf(value), null, 0, 0L, NO_OP)
            else -> unbound()
        }
    }

    private fun unbound() = OneConfigKeybind(null, null, 0, 0L, NO_OP)

    private fun write(mapping: KeyMapping, bind: OneConfigKeybind?) {
        // Both null and an unbound binding clear vanilla to the unbound key.
        val key = if (bind != null && bind.isBound()) {
            if (bind.isMousePrimary) {
                MinecraftKeybindCodec.mouse(bind.boundCode)
            } else {
                MinecraftKeybindCodec.keysym(bind.boundCode)
            }
        } else {
            InputConstants.UNKNOWN
        }
        mapping.setKey(key)
        KeyMapping.resetMapping()
        // Before the client exists the mapping is still changed, just not saved.
        minecraftOrNull()?.options?.save()
    }

    private val NO_OP: (Boolean) -> Boolean = { true }
}
