package org.melmevik.oneconfig.internal.ui.api

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.setValue
import org.melmevik.oneconfig.api.config.v1.ConfigManager
import org.melmevik.oneconfig.api.config.v1.internal.AtomicFiles
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path

/**
 * Persists, per id, whether it is collapsed. Only entries differing from [defaultCollapsed] are
 * written, one `id=value` per line.
 *
 *  - [setCollapsed] rewrites the file only when the stored value actually changes
 *  - Reads go through the in memory map, which is loaded lazily on first access
 */
internal abstract class CollapseStore(
    private val fileName: String,
    private val description: String,
) {
    /** Collapsed state of [id] when no override is stored. */
    protected abstract fun defaultCollapsed(id: String): Boolean

    /** Explicit overrides (anything differing from [defaultCollapsed]) */
    private val overrides = mutableStateMapOf<String, Boolean>()

    private var loaded = false

    /**
     * Bumped on every change, so composition readers of this state recompose when a collapsed state changes.
     */
    var revision by mutableIntStateOf(0)
        private set

    private fun file(): Path = ConfigManager.internal().folder.resolve(fileName)

    private fun ensureLoaded() {
        if (loaded) return
        // Set before reading, so a failed read is not retried and the store runs on whatever was
        // loaded.
        loaded = true
        try {
            val path = file()
            if (Files.exists(path)) {
                Files.readAllLines(path, StandardCharsets.UTF_8)
                    .asSequence()
                    .map { it.trim() }
                    .forEach { line ->
                        val id = line.substringBeforeLast('=')
                        // The id is everything before the last '=', so "a=b=false" gives id "a=b"
                        // with value false. A line without '=' or with an unparseable value counts
                        // as true. Blank lines are skipped.
                        if (id.isNotEmpty()) overrides[id] = line.substringAfterLast('=', "true").toBooleanStrictOrNull() ?: true
                    }
            }
        } catch (e: Exception) {
            LOGGER.error("Failed to load collapsed {}", description, e)
        }
    }

    /** Whether [id] is currently collapsed. */
    fun isCollapsed(id: String): Boolean {
        ensureLoaded()
        return overrides[id] ?: defaultCollapsed(id)
    }

    /** Set [id]'s collapsed state, persisting and notifying observers. Writes only on change. */
    fun setCollapsed(id: String, value: Boolean) {
        ensureLoaded()
        // When value equals the default, the override is dropped and this counts as a change only
        // if one existed. Otherwise a missing or different previous value counts as a change.
        val changed = if (value == defaultCollapsed(id)) overrides.remove(id) != null else overrides.put(id, value) != value
        if (!changed) return
        // Bumped before persisting, so observers update even if the write fails.
        revision++
        persist()
    }

    /** Flip [id]'s collapsed state. */
    fun toggle(id: String) = setCollapsed(id, !isCollapsed(id))

    private fun persist() {
        try {
            val path = file()
            Files.createDirectories(path.parent)
            // Only overrides are written, one per line, with no trailing newline.
            val text = overrides.entries.joinToString("\n") { "${it.key}=${it.value}" }
            AtomicFiles.write(path, text.toByteArray(StandardCharsets.UTF_8))
        } catch (e: Exception) {
            LOGGER.error("Failed to persist collapsed {}", description, e)
        }
    }
}
