package org.melmevik.oneconfig.api.config.v1.migrate

import java.nio.file.Files
import java.nio.file.Path
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.TreeMap
import kotlin.jvm.JvmStatic
import kotlin.math.floor
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger
import org.jetbrains.annotations.ApiStatus

/**
 * Versioned migrations for config files.
 *
 * Each profile folder keeps an `oneconfig-migrations.json` file recording, per mod, the last config version whose migration
 * has run. Pending migrations run oldest to newest. A version is logged when it completes, and recorded as completed only
 * after its migration succeeds, before the next version starts. If one fails, that mod stays at its last recorded version
 * and its migrations are retried after a delay. Migration versions start at `1`. A stored version that is not a whole
 * number is kept in the file as it is, and that mod's migrations are skipped.
 *
 * To re-run migrations from the beginning, delete the file.
 */
@ApiStatus.Experimental
public object ConfigMigrations {

    internal const val STORE_FILE = "oneconfig-migrations.json"

    private const val RETRY_DELAY_MS = 30_000L
    private val LOGGER: Logger = LogManager.getLogger("OneConfig/Migrations")

    private val lock = Any()
    private val steps = LinkedHashMap<String, TreeMap<Int, MigrationScope.() -> Unit>>()
    private val checked = HashMap<Path, Int>()
    private val retryAt = HashMap<Path, HashMap<String, Long>>()
    private val gates = HashMap<Path, Gate>()
    private val warnedInvalid = HashSet<String>()
    private var running = false

    /**
     * Bumped on every registration and read without the lock for the fast exit in runPending.
     */
    @Volatile
    private var generation = 0

    /** Registers [migrate] as migration [version] of [modId]. */
    @JvmStatic
    public fun register(modId: String, version: Int, migrate: MigrationScope.() -> Unit) {
        require(modId.isNotBlank()) { "Migration mod id cannot be blank" }
        require(version > 0) { "Migration versions start at 1, got $version for $modId" }
        synchronized(lock) {
            val forMod = steps.getOrPut(modId) { TreeMap() }
            require(version !in forMod) { "Migration $version of $modId is already registered" }
            forMod[version] = migrate
            generation++
        }
    }

    /**
     * Runs the pending migrations for the profile in [folder]; returns whether any migration completed.
     * With [reload], retry delays for that folder are dropped first.
     */
    internal fun runPending(folder: Path, reload: Boolean): Boolean {
        // Nothing was ever registered, so the lock is skipped.
        if (generation == 0) return false
        val root = folder.toAbsolutePath().normalize()
        synchronized(lock) {
            // A migration that reaches back in on this thread gets false, because the lock is
            // reentrant.
            if (running) return false
            if (reload) {
                retryAt.remove(root)
                gates.remove(root)
            } else if (checked[root] == generation) {
                return false
            } else {
                val gate = gates[root]
                // A delay holds only while the generation is unchanged, so registering a migration
                // lifts it.
                if (gate != null && gate.generation == generation && gate.until > System.currentTimeMillis()) return false
            }
            running = true
            try {
                return runLocked(root)
            } finally {
                running = false
            }
        }
    }

    private fun runLocked(root: Path): Boolean {
        if (steps.isEmpty()) {
            checked[root] = generation
            return false
        }
        val now = System.currentTimeMillis()
        // Registrations made by a migration on this thread bump the generation, so they stay pending.
        val startGeneration = generation
        val store = readStore(root)
        if (store == null) {
            gates[root] = Gate(generation, now + RETRY_DELAY_MS)
            return false
        }
        // mods with a registered version above their stored one
        val pending = steps.entries.filter { (modId, forMod) ->
            val old = store.versions[modId]
            when {
                // Tested before the invalid case, so an invalid mod is only reported when it has
                // migrations pending.
                forMod.higherKey(old ?: 0) == null -> false
                modId in store.invalid -> {
                    // Keyed by folder and mod, so each warning is logged once.
                    if (warnedInvalid.add("$root|$modId")) {
                        LOGGER.error(
                            "The stored config version of {} in {} is not a whole number; skipping its migrations",
                            modId,
                            root.resolve(STORE_FILE),
                        )
                    }
                    false
                }
                else -> true
            }
        }
        if (pending.isEmpty()) {
            checked[root] = generation
            gates.remove(root)
            return false
        }
        val modRetry = retryAt.getOrPut(root) { HashMap() }
        val due = pending.filter { (modRetry[it.key] ?: 0L) <= now }
        if (due.isEmpty()) {
            // Every pending mod still has a future retry time here, so the earliest one reopens
            // the gate.
            gates[root] = Gate(generation, modRetry.values.min())
            return false
        }
        // Saving up front proves the file is writable. Otherwise completed versions could not be
        // recorded and would run again.
        if (!writeStore(root, store)) {
            LOGGER.error("Skipping config migrations in {} because their versions cannot be saved", root)
            gates[root] = Gate(generation, now + RETRY_DELAY_MS)
            return false
        }
        var changed = false
        for ((modId, target) in due) {
            val stored = store.versions[modId] ?: 0
            var modFailed = false
            // Copied, because a migration may register more versions on this thread and alter the
            // map mid-loop.
            for ((version, migrate) in target.tailMap(stored, false).entries.toList()) {
                try {
                    MigrationScope(modId, version, root).migrate()
                } catch (t: Throwable) {
                    LOGGER.error(
                        "Migration {} of {} failed in {}; it stays at version {}",
                        version,
                        modId,
                        root,
                        store.versions[modId] ?: 0,
                        t,
                    )
                    modFailed = true
                    break
                }
                changed = true
                store.versions[modId] = version
                if (!writeStore(root, store)) {
                    LOGGER.error(
                        "Stopping config migrations in {} because version {} of {} could not be saved",
                        root,
                        version,
                        modId,
                    )
                    gates[root] = Gate(generation, System.currentTimeMillis() + RETRY_DELAY_MS)
                    // The folder is gated as a whole, and this mod's retry entry is left
                    // untouched.
                    return changed
                }
                LOGGER.info("Migrated {} to config version {} in {}", modId, version, root)
            }
            // A failed mod waits out the delay while other mods still run.
            if (modFailed) modRetry[modId] = System.currentTimeMillis() + RETRY_DELAY_MS else modRetry.remove(modId)
        }
        // The folder counts as checked only once no mod is waiting for a retry.
        if (modRetry.isEmpty()) {
            checked[root] = startGeneration
            retryAt.remove(root)
            gates.remove(root)
        } else {
            gates[root] = Gate(startGeneration, modRetry.values.min())
        }
        return changed
    }

    private fun readStore(root: Path): Store? {
        val file = root.resolve(STORE_FILE)
        // A missing file means nothing has migrated yet, so every version starts above 0.
        if (!Files.isRegularFile(file)) return Store(LinkedHashMap(), emptyMap())
        return try {
            val versions = LinkedHashMap<String, Int>()
            val invalid = LinkedHashMap<String, Any?>()
            MigrationJson.parse(String(Files.readAllBytes(file), Charsets.UTF_8)).forEach { (modId, value) ->
                val version = wholeVersion(value)
                if (version == null) invalid[modId] = value else versions[modId] = version
            }
            Store(versions, invalid)
        } catch (t: Throwable) {
            LOGGER.error("Could not read config versions from {}; skipping migrations for this profile", file, t)
            // The caller delays this folder. Treating it as empty would rerun every migration and
            // overwrite the file.
            null
        }
    }

    private fun wholeVersion(value: Any?): Int? {
        if (value !is Number) return null
        val number = value.toDouble()
        // For example, 2.0 gives 2, while 2.5, -1 and 3e9 give null.
        if (number < 0 || number > Int.MAX_VALUE || number != floor(number)) return null
        return number.toInt()
    }

    private fun writeStore(root: Path, store: Store): Boolean = try {
        // Unreadable entries are written back unchanged. A mod id is in only one of the two maps.
        val out = LinkedHashMap<String, Any?>(store.invalid)
        out.putAll(store.versions)
        MigrationFiles.write(root.resolve(STORE_FILE), MigrationJson.write(out))
        true
    } catch (t: Throwable) {
        LOGGER.error("Could not save config versions to {}", root.resolve(STORE_FILE), t)
        false
    }

    private class Store(val versions: MutableMap<String, Int>, val invalid: Map<String, Any?>)

    private class Gate(val generation: Int, val until: Long)
}
