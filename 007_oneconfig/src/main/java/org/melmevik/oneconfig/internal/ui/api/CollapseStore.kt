package org.melmevik.oneconfig.internal.ui.api

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.setValue
import org.melmevik.oneconfig.api.config.v1.ConfigManager
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardOpenOption

/**
 * Base for stores that remember which elements the user has collapsed.
 *
 * Only overrides that differ from [defaultCollapsed] are persisted, one `id=value` per line.
 */
abstract class CollapseStore(private val fileName: String, private val description: String) {
    /**
     * A Compose state map, so composables reading isCollapsed recompose when an override changes.
     */
    private val overrides = mutableStateMapOf<String, Boolean>()
    private var loaded = false

    /** Whether [id] is collapsed when it has no override. */
    protected abstract fun defaultCollapsed(id: String): Boolean

    /** Bumped on every change so observers can invalidate. */
    var revision by mutableIntStateOf(0)
        private set

    private fun file(): Path = ConfigManager.internal().getFolder().resolve(fileName)

    private fun ensureLoaded() {
        if (loaded) return
        // Set before reading, so a failed or partial load is not retried; overrides parsed before
        // the failure stay.
        loaded = true
        try {
            val path = file()
            if (!Files.exists(path)) return
            Files.readAllLines(path, StandardCharsets.UTF_8).forEach { raw ->
                val line = raw.trim()
                // The value follows the last '=', so ids may contain '='. For example, "a=b=false"
                // gives id "a=b" and false.
                val id = line.substringBeforeLast('=')
                if (id.isEmpty()) return@forEach
                // A line without '=' or with an unparseable value counts as collapsed (true).
                // Blank lines give an empty id and are skipped.
                overrides[id] = line.substringAfterLast('=', "true").toBooleanStrictOrNull() ?: true
            }
        } catch (e: Exception) {
            LOGGER.error("Failed to load collapsed {}", description, e)
        }
    }

    /** Whether [id] is collapsed. Default when [id] has no override. */
    fun isCollapsed(id: String): Boolean {
        ensureLoaded()
        return overrides[id] ?: defaultCollapsed(id)
    }

    /** Records an expand or collapse of [id]. A value equal to [id]'s default drops the override. */
    fun setCollapsed(id: String, value: Boolean) {
        ensureLoaded()
        // Counts as a change only when an override was removed or its stored value differs, so
        // repeated calls do not bump revision or rewrite the file.
        val changed = if (value == defaultCollapsed(id)) overrides.remove(id) != null
        else overrides.put(id, value) != value
        if (!changed) return
        revision++
        persist()
    }

    fun toggle(id: String) = setCollapsed(id, !isCollapsed(id))

    private fun persist() {
        try {
            val path = file()
            Files.createDirectories(path.parent)
            val text = overrides.entries.joinToString("\n") { "${it.key}=${it.value}" }
            // The whole file is rewritten and truncated, so dropped overrides disappear; with no
            // overrides the file is left empty.
            Files.write(path, text.toByteArray(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE)
        } catch (e: Exception) {
            LOGGER.error("Failed to persist collapsed {}", description, e)
        }
    }
}
