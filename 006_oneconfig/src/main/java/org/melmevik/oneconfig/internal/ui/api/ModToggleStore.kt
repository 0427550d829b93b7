/*
 * Stores the ids of switched-off mods for ModToggles. The path is resolved again on every call,
 * and each save rewrites the whole file.
 */
package org.melmevik.oneconfig.internal.ui.api

import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path
import org.melmevik.oneconfig.api.config.v1.ConfigManager
import org.melmevik.oneconfig.api.config.v1.internal.AtomicFiles
import org.melmevik.oneconfig.api.ui.v1.ModToggles

/** The mods switched off, one id per line in mod-disabled in OneConfig's own config folder ([ModToggles]' store). */
internal object ModToggleStore : ModToggles.Store {
    private fun file(): Path = ConfigManager.internal().folder.resolve("mod-disabled")

    /**
     * Lines are trimmed and blank ones dropped, and the set keeps the file's order. A missing file
     * gives an empty set.
     */
    override fun load(): Set<String> =
        if (Files.exists(file())) Files.readAllLines(file(), StandardCharsets.UTF_8).map { it.trim() }.filterTo(LinkedHashSet()) { it.isNotEmpty() }
        else emptySet()

    override fun save(disabled: Set<String>) {
        // The folder is created first so the first save succeeds. Errors are not caught here and
        // reach the caller.
        Files.createDirectories(file().parent)
        AtomicFiles.write(file(), disabled.joinToString("\n").toByteArray(StandardCharsets.UTF_8))
    }
}
