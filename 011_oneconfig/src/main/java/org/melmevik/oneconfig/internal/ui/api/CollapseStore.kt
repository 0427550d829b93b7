package org.melmevik.oneconfig.internal.ui.api

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.setValue
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path
import org.melmevik.oneconfig.api.config.v1.ConfigManager
import org.melmevik.oneconfig.api.config.v1.internal.AtomicFiles

/**
 * Persists per-id collapsed/expanded flags. Stored as plain `id=true|false` lines, one per
 * deviation from the default, in a single file per store under the ConfigManager's config
 * folder; ids at their default are dropped to keep the file small.
 *
 * Persistence is best-effort: a read or write failure degrades to the
 * in-memory default rather than failing the UI.
 */
internal abstract class CollapseStore(
    private val fileName: String,
    private val description: String,
) {
    /** IDs whose collapsed flag differs from [defaultCollapsed]. */
    private val overrides = mutableStateMapOf<String, Boolean>()
    private var loaded = false

    /** Bumps on every effective change so readers of this state recompute. */
    var revision by mutableIntStateOf(0)
        private set

    /** The fallback for an id with no explicit override. */
    protected abstract fun defaultCollapsed(id: String): Boolean

    private fun file(): Path = ConfigManager.internal().folder.resolve(fileName)

    /** Lazily reads the persisted file into [overrides]. */
    private fun ensureLoaded() {
        if (loaded) return
        // Set before reading, so a failed read is never retried and the store keeps running on
        // defaults.
        loaded = true
        try {
            val file = file()
            if (Files.exists(file)) {
                Files.readAllLines(file, StandardCharsets.UTF_8)
                    .map { it.trim() }
                    .forEach {
                        // Splits on the last '=', so ids may contain '='. A line without '='
                        // becomes the id itself and reads as collapsed, and blank lines are
                        // skipped.
                        val id = it.substringBeforeLast('=')
                        if (id.isNotEmpty()) {
                            // Any value other than exactly "true" or "false" falls back to true.
                            overrides[id] = it.substringAfterLast('=', "true").toBooleanStrictOrNull() ?: true
                        }
                    }
            }
        } catch (e: Exception) {
            LOGGER.error("Failed to load collapsed {}", description, e)
        }
    }

    fun isCollapsed(id: String): Boolean {
        ensureLoaded()
        return overrides[id] ?: defaultCollapsed(id)
    }

    fun setCollapsed(id: String, value: Boolean) {
        ensureLoaded()
        // Setting the default removes the override and counts as a change only if one existed.
        // Otherwise a new or differing value counts.
        val changed = if (value == defaultCollapsed(id)) overrides.remove(id) != null else overrides.put(id, value) != value
        if (!changed) return
        revision++
        persist()
    }

    fun toggle(id: String) {
        setCollapsed(id, !isCollapsed(id))
    }

    private fun persist() {
        try {
            val file = file()
            Files.createDirectories(file.parent)
            // Rewrites the whole file from the overrides alone, so ids at their default never
            // appear.
            val text = overrides.entries.joinToString("\n") { "${it.key}=${it.value}" }
            AtomicFiles.write(file, text.toByteArray(StandardCharsets.UTF_8))
        } catch (e: Exception) {
            LOGGER.error("Failed to persist collapsed {}", description, e)
        }
    }
}
