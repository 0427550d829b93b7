package org.melmevik.oneconfig.internal.ui.api

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.melmevik.oneconfig.api.config.v1.ConfigManager
import org.melmevik.oneconfig.api.config.v1.internal.AtomicFiles
import org.slf4j.LoggerFactory
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path

/**
 * Persists which mod-sort mode is selected. It keeps an observable in-memory value, loaded lazily
 * from a file in the config folder, and writes every change through to that file.
 *
 * The active mode is stored by its id, with [CUSTOM] as the default.
 */
internal object ModSortStore {
    const val CUSTOM = "custom"
    const val ALPHABETICAL = "alphabetical"
    const val ENABLED_FIRST = "enabled-first"
    const val DISABLED_FIRST = "disabled-first"

    private val LOGGER = LoggerFactory.getLogger("OneConfig/ModSortStore")

    private const val FILE_NAME = "mod-sort"

    /**
     * Compose state, so readers recompose when the mode changes.
     */
    private var selected: String by mutableStateOf(CUSTOM)

    private var loaded: Boolean = false

    /** The id of the active mode. */
    val selectedId: String get() { ensureLoaded(); return selected }

    /** Whether the active mode is alphabetical. */
    val alphabetical: Boolean get() = selectedId == ALPHABETICAL

    private fun file(): Path = ConfigManager.internal().folder.resolve(FILE_NAME)

    @Synchronized
    private fun ensureLoaded() {
        if (loaded) return
        // Set before reading, so a failed or partial read is never retried and the selection keeps
        // its default for the session.
        loaded = true
        try {
            val file = file()
            if (Files.exists(file)) {
                val lines = Files.readAllLines(file, StandardCharsets.UTF_8)
                // Only the first non-blank line counts, trimmed; an empty or all-blank file leaves
                // CUSTOM.
                val first = lines.map { it.trim() }.firstOrNull { it.isNotEmpty() }
                if (first != null) selected = first
            }
        } catch (exception: Exception) {
            LOGGER.error("Failed to load mod sort mode", exception)
        }
    }

    /** Selects [id] and persists it. No-op when already selected. */
    @Synchronized
    fun select(id: String) {
        ensureLoaded()
        if (selected == id) return
        // Memory is updated before the write, so a failed write still changes the selection until
        // restart.
        selected = id
        try {
            val file = file()
            // The config folder may not exist yet on first save.
            Files.createDirectories(file.parent)
            AtomicFiles.write(file, id.toByteArray(StandardCharsets.UTF_8))
        } catch (exception: Exception) {
            LOGGER.error("Failed to persist mod sort mode", exception)
        }
    }
}
