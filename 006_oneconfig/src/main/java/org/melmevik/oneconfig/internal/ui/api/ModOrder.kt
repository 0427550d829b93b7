package org.melmevik.oneconfig.internal.ui.api

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import org.melmevik.oneconfig.api.config.v1.ConfigManager
import org.melmevik.oneconfig.api.config.v1.internal.AtomicFiles
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path

/**
 * The custom order of the mod cards: the ids in order, one per line in a file in OneConfig's own
 * config folder. Mods not in it come after those that are. Loaded lazily; every change is written
 * through. [revision] changes with every change.
 */
internal object ModOrder {
    private const val FILE_NAME = "mod-order"

    private var order: List<String> = emptyList()
    private var loaded = false

    var revision by mutableIntStateOf(0)
        private set

    private fun file(): Path = ConfigManager.internal().folder.resolve(FILE_NAME)

    @Synchronized
    private fun ensureLoaded() {
        if (loaded) return
        loaded = true
        try {
            val file = file()
            if (Files.exists(file)) {
                order = Files.readAllLines(file, StandardCharsets.UTF_8).map { it.trim() }.filter { it.isNotEmpty() }.distinct()
            }
        } catch (e: Exception) {
            LOGGER.error("Failed to load the mod order", e)
        }
    }

    /** The ids in custom order. */
    @Synchronized
    fun current(): List<String> {
        ensureLoaded()
        return order
    }

    /** Makes [ids] the custom order. */
    @Synchronized
    fun replace(ids: List<String>) {
        ensureLoaded()
        val next = ids.distinct()
        if (next == order) return
        order = next
        revision++
        try {
            val file = file()
            Files.createDirectories(file.parent)
            AtomicFiles.write(file, order.joinToString("\n").toByteArray(StandardCharsets.UTF_8))
        } catch (e: Exception) {
            LOGGER.error("Failed to persist the mod order", e)
        }
    }

    /**
     * Saves [group] (ids in their new order) into [shown] (every card's id in the current order): the
     * members of the group take the places the group held in [shown], in the group's order.
     */
    fun reorder(group: List<String>, shown: List<String>) {
        val members = group.toSet()
        val next = group.iterator()
        replace(shown.map { if (it in members && next.hasNext()) next.next() else it })
    }
}
