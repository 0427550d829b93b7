package org.melmevik.oneconfig.api.config.v1.migrate

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger
import org.jetbrains.annotations.ApiStatus

/**
 * File access for one mod's version-index migrations.
 *
 * All paths are relative to the profile folder currently being migrated. Paths that resolve
 * outside the folder are rejected.
 */
@ApiStatus.Experimental
public class MigrationScope internal constructor(
    public val modId: String,
    public val version: Int,
    public val profileFolder: Path,
) {
    /** Resolve [path] against the profile folder, rejecting paths that leave it. */
    public fun resolve(path: String): Path {
        // Normalising first collapses ".." segments, so startsWith (which compares whole path
        // components) sees where the path really lands. An absolute path replaces the folder
        // entirely and is rejected unless it lies inside it.
        val resolved = profileFolder.resolve(path).normalize()
        require(resolved.startsWith(profileFolder)) { "$path is outside the profile folder" }
        return resolved
    }

    /** Whether [path] exists as a regular file in the profile folder. */
    public fun exists(path: String): Boolean = Files.isRegularFile(resolve(path))

    /**
     * The plain files directly inside [directory] whose names match [glob], as profile-relative
     * paths. Non-recursive; subdirectories are never returned.
     */
    public fun listFiles(directory: String = "", glob: String = "*"): List<String> {
        val dir = resolve(directory)
        if (!Files.isDirectory(dir)) return emptyList()
        val out = mutableListOf<String>()
        Files.newDirectoryStream(dir, glob).use { stream ->
            for (file in stream) {
                // Joined with "/" whatever the platform separator is, e.g. "sub/a.json", so the
                // result can be passed back to resolve.
                if (Files.isRegularFile(file)) out.add(profileFolder.relativize(file).joinToString("/"))
            }
        }
        // Directory stream order is unspecified; sorting keeps the result stable between runs.
        out.sort()
        return out
    }

    /**
     * Parse [path] as a JSON object. Returns `null` if the file is missing or is not a JSON
     * object.
     */
    public fun readJson(path: String): MutableMap<String, Any?>? {
        val text = readText(path) ?: return null
        return try {
            MigrationJson.parse(text)
        } catch (t: Throwable) {
            // Any parse failure is logged and treated as missing, so one malformed file does not
            // abort the migration.
            LOGGER.warn("{} migration {}: {} is not a JSON object, treating it as missing", modId, version, path, t)
            null
        }
    }

    private fun readJsonOrNew(path: String): MutableMap<String, Any?>? {
        // Only a missing file becomes an empty object; an existing file that fails to parse still
        // yields null, so it is never overwritten.
        if (!Files.exists(resolve(path))) return mutableMapOf()
        return readJson(path)
    }

    /** Serialise [json] and write it to [path]. */
    public fun writeJson(path: String, json: Map<String, Any?>): Unit = writeText(path, MigrationJson.write(json))

    /**
     * Load [path], apply [edit] to it, and write it back. If [create] is set, a missing file
     * starts out as an empty object. Returns `false` without writing if the file cannot be loaded.
     */
    public fun editJson(path: String, create: Boolean = false, edit: (MutableMap<String, Any?>) -> Unit): Boolean {
        val json = (if (create) readJsonOrNew(path) else readJson(path)) ?: return false
        edit(json)
        writeJson(path, json)
        return true
    }

    /** Rename [from] to [to] within the JSON file at [path], keeping its value. */
    public fun renameKey(path: String, from: String, to: String): Boolean {
        val json = readJson(path) ?: return false
        // Checked with containsKey because a key can hold a JSON null, which remove alone would
        // not tell apart from absence.
        if (!json.containsKey(from)) return false
        json[to] = json.remove(from)
        writeJson(path, json)
        return true
    }

    /**
     * Move [key] (named [toKey] if given, otherwise the same) from the JSON file at [fromPath]
     * into the JSON file at [toPath].
     */
    public fun moveKey(fromPath: String, key: String, toPath: String, toKey: String = key): Boolean {
        // Paths are compared after resolving, so "a.json" and "./a.json" count as one file. The
        // separate read-then-write steps below would otherwise clobber each other and drop the
        // key.
        if (resolve(fromPath) == resolve(toPath)) return renameKey(fromPath, key, toKey)
        val source = readJson(fromPath) ?: return false
        if (!source.containsKey(key)) return false
        val value = source.remove(key)
        // A target that exists but cannot be parsed stops the move before anything is written,
        // leaving both files untouched.
        val target = readJsonOrNew(toPath) ?: return false
        target[toKey] = value
        // The target is written before the source, so if that write throws, the value still sits
        // in the source file and is not lost.
        writeJson(toPath, target)
        writeJson(fromPath, source)
        return true
    }

    /** Delete [keys] from the JSON file at [path]. Returns whether any key was removed. */
    public fun removeKeys(path: String, vararg keys: String): Boolean {
        val json = readJson(path) ?: return false
        var changed = false
        for (key in keys) {
            if (json.containsKey(key)) {
                json.remove(key)
                changed = true
            }
        }
        if (changed) writeJson(path, json)
        return changed
    }

    /** The file at [path] as text, or `null` if it is missing. */
    public fun readText(path: String): String? {
        val file = resolve(path)
        if (!Files.isRegularFile(file)) return null
        return String(Files.readAllBytes(file), Charsets.UTF_8)
    }

    /** Write [text] to [path]. */
    public fun writeText(path: String, text: String): Unit = MigrationFiles.write(resolve(path), text)

    /**
     * Move [from] to [to] within the profile folder. Existing destinations are kept unless
     * [replace] is set. Returns whether the file was moved.
     */
    public fun moveFile(from: String, to: String, replace: Boolean = false): Boolean {
        val source = resolve(from)
        val target = resolve(to)
        if (!Files.isRegularFile(source) || source == target) return false
        if (!replace && Files.exists(target)) return false
        target.parent?.let(Files::createDirectories)
        if (replace) Files.move(source, target, StandardCopyOption.REPLACE_EXISTING) else Files.move(source, target)
        return true
    }

    /** Delete [path]. Returns whether a file was actually removed. */
    public fun deleteFile(path: String): Boolean {
        val file = resolve(path)
        if (!Files.isRegularFile(file)) return false
        return Files.deleteIfExists(file)
    }

    private companion object {
        private val LOGGER: Logger = LogManager.getLogger("OneConfig/Migrations")
    }
}
