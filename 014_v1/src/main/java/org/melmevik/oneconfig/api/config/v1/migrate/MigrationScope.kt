package org.melmevik.oneconfig.api.config.v1.migrate

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger
import org.jetbrains.annotations.ApiStatus

/**
 * The file editor given to a migration. All paths are relative to the profile folder; anything that
 * escapes it is rejected.
 *
 * JSON helpers hand back plain insertion-ordered maps. A file that is missing or is not a JSON object
 * reads as `null`, so migrations should check and carry on.
 */
@ApiStatus.Experimental
class MigrationScope(
    val modId: String,
    val version: Int,
    val profileFolder: Path,
) {
    private companion object {
        val LOGGER: Logger = LogManager.getLogger("OneConfig/Migrations")
    }

    /** Resolves a profile-relative path to an absolute one, rejecting anything that points outside the folder. */
    fun resolve(path: String): Path {
        // Normalizing before the check collapses ".." first, so "a/../../x" lands outside and is
        // rejected; startsWith compares whole path segments, so a sibling folder sharing the name
        // prefix does not match.
        val target = profileFolder.resolve(path).normalize()
        require(target.startsWith(profileFolder)) {
            "$path is outside the profile folder"
        }
        return target
    }

    // Inspection

    /** Whether a regular file exists at the given profile-relative path. */
    fun exists(path: String): Boolean = Files.isRegularFile(resolve(path))

    /** Lists the regular files directly inside a profile-relative directory, matching a glob. */
    fun listFiles(directory: String = "", glob: String = "*"): List<String> {
        // A missing path or one that is a file gives an empty list rather than an error.
        val dir = resolve(directory).takeIf { Files.isDirectory(it) } ?: return emptyList()
        // Results are relative to the profile folder, not to directory, and always use "/", so
        // listFiles("mods") yields "mods/a.json". Sorting gives a stable order.
        return Files.newDirectoryStream(dir, glob).use { stream ->
            stream.filter { Files.isRegularFile(it) }
                .map { profileFolder.relativize(it).joinToString("/") }
                .sorted()
        }
    }

    // JSON

    /**
     * Reads a JSON object into an editable insertion-ordered map. Returns `null` when the file is missing or
     * is not a JSON object.
     */
    fun readJson(path: String): MutableMap<String, Any?>? {
        val text = readText(path) ?: return null
        // Any parse failure is logged and treated like a missing file.
        return try {
            MigrationJson.parse(text)
        } catch (t: Throwable) {
            LOGGER.warn("{} migration {}: {} is not a JSON object, treating it as missing", modId, version, path, t)
            null
        }
    }

    /**
     * Reads a JSON object, or starts a fresh empty one when nothing exists at the path.
     */
    private fun readJsonOrNew(path: String): MutableMap<String, Any?>? =
        if (Files.exists(resolve(path))) readJson(path) else LinkedHashMap()

    /** Writes a map back to a profile-relative path as indented JSON. */
    fun writeJson(path: String, json: Map<String, *>) = writeText(path, MigrationJson.write(json))

    /**
     * Reads a JSON object, lets [edit] change it, and writes it back - doing nothing when the file is not a
     * JSON object. [create] starts a fresh map instead when the file is missing. Returns whether an edit happened.
     */
    fun editJson(
        path: String,
        create: Boolean = false,
        edit: (MutableMap<String, Any?>) -> Unit,
    ): Boolean {
        // When the read gives null nothing is written; if edit throws, the file is left as it was.
        val json = (if (create) readJsonOrNew(path) else readJson(path)) ?: return false
        edit(json)
        writeJson(path, json)
        return true
    }

    /**
     * Renames a top-level key. Does nothing when the file is not a JSON object or [from] is missing.
     * Returns whether anything was renamed.
     */
    fun renameKey(path: String, from: String, to: String): Boolean {
        val json = readJson(path) ?: return false
        // containsKey semantics, so a key holding null still counts as present.
        if (from !in json) return false
        // An existing [to] is overwritten in place; otherwise the key moves to the end. With from
        // == to the key just moves to the end.
        json[to] = json.remove(from)
        writeJson(path, json)
        return true
    }

    /**
     * Moves a top-level key into another JSON object file. Does nothing when either file is not a JSON object or the
     * key is missing; a missing target is written as a fresh object. Moves to the same file rename the key.
     * Returns whether anything was moved.
     */
    fun moveKey(fromPath: String, key: String, toPath: String, toKey: String = key): Boolean {
        // Without this, the source write would replace the target write on the same file and lose
        // the key.
        if (resolve(fromPath) == resolve(toPath)) return renameKey(fromPath, key, toKey)
        val source = readJson(fromPath) ?: return false
        if (key !in source) return false
        val value = source.remove(key)
        // Read before any write, so a non-object target leaves both files unchanged.
        val target = readJsonOrNew(toPath) ?: return false
        target[toKey] = value
        // Target is written first so a failed source write leaves the value in both files rather
        // than in neither.
        writeJson(toPath, target)
        writeJson(fromPath, source)
        return true
    }

    /**
     * Removes top-level keys from a JSON object file. Does nothing when the file is not a JSON object.
     * Returns whether anything was removed.
     */
    fun removeKeys(path: String, vararg keys: String): Boolean {
        val json = readJson(path) ?: return false
        var changed = false
        for (key in keys) {
            if (key in json) {
                json.remove(key)
                changed = true
            }
        }
        // Unchanged files are not rewritten, keeping their formatting.
        if (changed) writeJson(path, json)
        return changed
    }

    // Raw text and files

    /** Reads a profile-relative file as UTF-8 text, or `null` when it is not a regular file. */
    fun readText(path: String): String? {
        val file = resolve(path)
        return if (Files.isRegularFile(file)) String(Files.readAllBytes(file), Charsets.UTF_8) else null
    }

    /** Writes text to a profile-relative path. */
    fun writeText(path: String, text: String) = MigrationFiles.write(resolve(path), text)

    /**
     * Moves a file within the profile. Returns `false` - moving nothing and overwriting nothing - when the source is
     * missing or the destination is taken, unless [replace] allows the destination to be overwritten. Parent folders
     * of the destination are created.
     */
    fun moveFile(from: String, to: String, replace: Boolean = false): Boolean {
        val source = resolve(from)
        val target = resolve(to)
        if (!Files.isRegularFile(source) || source == target) return false
        // Without REPLACE_EXISTING, a target created after this check makes Files.move throw
        // instead of overwriting it.
        if (!replace && Files.exists(target)) return false
        target.parent?.let { Files.createDirectories(it) }
        if (replace) Files.move(source, target, StandardCopyOption.REPLACE_EXISTING) else Files.move(source, target)
        return true
    }

    /** Deletes a profile-relative file. Returns whether it existed. */
    fun deleteFile(path: String): Boolean {
        val file = resolve(path)
        // Directories are never deleted; they return false.
        return Files.isRegularFile(file) && Files.deleteIfExists(file)
    }
}
