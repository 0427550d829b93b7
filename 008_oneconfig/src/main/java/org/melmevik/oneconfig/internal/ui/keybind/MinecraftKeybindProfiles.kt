package org.melmevik.oneconfig.internal.ui.keybind

import com.mojang.blaze3d.platform.InputConstants
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import net.minecraft.client.KeyMapping
import org.melmevik.oneconfig.api.config.v1.ConfigManager
import org.melmevik.oneconfig.api.config.v1.internal.AtomicFiles
import org.slf4j.LoggerFactory

/**
 * The game's controls kept per config profile, when the player keeps them so ([ConfigManager.profileSpecificControls]):
 * each save of the game's options captures its key mappings into the active profile's folder ("key_<name>:<key>"
 * lines, as the options file holds them), and opening a profile binds the game's keys as that profile captured them.
 */
internal object MinecraftKeybindProfiles : ConfigManager.ProfileChangeListener {
    private val LOGGER = LoggerFactory.getLogger("OneConfig/Keybinds")

    private const val FILE_NAME = "minecraft-keybinds.txt"

    // Set while a profile's controls are applied, so the save that follows does not capture them again half-way.
    private var applying = false

    @JvmStatic
    fun onOptionsSaved() {
        if (applying || !ConfigManager.profileSpecificControls()) return
        val options = minecraftOrNull()?.options ?: return
        val file = ConfigManager.profileFolder(ConfigManager.activeProfile()).resolve(FILE_NAME)
        val text = options.keyMappings.joinToString("\n", postfix = "\n") { "key_${it.name}:${it.saveString()}" }
        try {
            AtomicFiles.write(file, text.toByteArray(StandardCharsets.UTF_8))
        } catch (e: Exception) {
            LOGGER.error("Could not save the game's controls to {}", file, e)
        }
    }

    override fun onProfileChanged(newProfile: String) {
        if (!ConfigManager.profileSpecificControls()) return
        val options = minecraftOrNull()?.options ?: return
        val file = ConfigManager.profileFolder(newProfile).resolve(FILE_NAME)
        // A profile that never captured controls keeps the ones in use.
        if (!Files.isRegularFile(file)) return
        val saved = try {
            Files.readAllLines(file, StandardCharsets.UTF_8)
                .filter { it.startsWith("key_") && ':' in it }
                .associate { it.substring(4).substringBefore(':') to it.substringAfter(':') }
        } catch (e: Exception) {
            LOGGER.error("Could not read the game's controls from {}", file, e)
            return
        }
        applying = true
        try {
            for (mapping: KeyMapping in options.keyMappings) {
                saved[mapping.name]?.let { mapping.setKey(InputConstants.getKey(it)) }
            }
            KeyMapping.resetMapping()
            options.save()
        } finally {
            applying = false
        }
    }
}
