package org.melmevik.oneconfig.internal.ui.keybind

import net.minecraft.client.Minecraft
import net.minecraft.client.resources.language.I18n

/** Returns the running Minecraft client, or null if it is not available yet. */
fun minecraftOrNull(): Minecraft? = Minecraft.getInstance()

/** The game's own key mappings ([net.minecraft.client.Options.keyMappings]) as one keybind group, "Minecraft". */
object MinecraftKeybindProvider : KeybindProvider {
    override fun keybindGroups(): List<KeybindGroup> {
        val options = minecraftOrNull()?.options ?: return emptyList()
        val entries = options.keyMappings.sorted().map { mapping ->
            KeybindEntry(VanillaKeyMappingProperties.propertyFor(mapping), "Controls", I18n.get(mapping.category))
        }
        return listOf(KeybindGroup("minecraft", "Minecraft", null, entries))
    }
}
