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
 * A persisted set of mod ids, one per line in [fileName] in OneConfig's own config folder. Loaded
 * lazily on first access; every change is written through. [revision] changes with every change.
 */
internal abstract class ModIdSet(private val fileName: String, private val description: String) {
    private val ids = LinkedHashSet<String>()
    private var loaded = false

    var revision by mutableIntStateOf(0)
        private set

    private fun file(): Path = ConfigManager.internal().folder.resolve(fileName)

    @Synchronized
    private fun ensureLoaded() {
        if (loaded) return
        loaded = true
        try {
            val file = file()
            if (Files.exists(file)) {
                Files.readAllLines(file, StandardCharsets.UTF_8).map { it.trim() }.filterTo(ids) { it.isNotEmpty() }
            }
        } catch (e: Exception) {
            LOGGER.error("Failed to load {}", description, e)
        }
    }

    @Synchronized
    protected fun contains(id: String): Boolean {
        ensureLoaded()
        return ids.contains(id)
    }

    /** Adds [id] when absent, else removes it. */
    @Synchronized
    fun toggle(id: String) {
        ensureLoaded()
        if (!ids.remove(id)) ids.add(id)
        revision++
        try {
            val file = file()
            Files.createDirectories(file.parent)
            AtomicFiles.write(file, ids.joinToString("\n").toByteArray(StandardCharsets.UTF_8))
        } catch (e: Exception) {
            LOGGER.error("Failed to persist {}", description, e)
        }
    }
}
