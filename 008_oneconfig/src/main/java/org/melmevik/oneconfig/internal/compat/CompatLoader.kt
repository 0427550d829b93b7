package org.melmevik.oneconfig.internal.compat

import java.nio.file.Files
import java.util.concurrent.ConcurrentHashMap
import net.fabricmc.loader.api.FabricLoader
import org.melmevik.oneconfig.api.platform.v1.ModInfo

/**
 * Finds which mod a config belongs to, and tracks the mods whose configs come from their own `oneconfig:config`
 * entrypoint ([nativeLoadedConfigs]) rather than from extracting their original config. This build has no
 * extractors for other mods' original configs, so nothing waits on the entrypoints' outcome.
 */
object CompatLoader {
    private const val OWN_ID = "oneconfig"

    /** Ids of the mods whose OneConfig configs come from their entrypoint. */
    val nativeLoadedConfigs: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Whether the extractions queued behind the entrypoints have run (none are queued in this build). */
    @Volatile
    var queuedCompatsRan: Boolean = false
        private set

    private val forcedModId = ThreadLocal<String?>()

    /** Runs [block] with [findFirstMod] answering [modId]. */
    fun <T> withForcedModId(modId: String, block: () -> T): T {
        val before = forcedModId.get()
        forcedModId.set(modId)
        try {
            return block()
        } finally {
            forcedModId.set(before)
        }
    }

    /** Called once every config entrypoint's outcome is decided. */
    fun onEntrypointsDecided() {
        queuedCompatsRan = true
    }

    /** The mod whose files hold [type], or null (a class of the game or a library). */
    fun findModByClass(type: Class<*>): ModInfo? {
        val file = type.name.replace('.', '/') + ".class"
        val container = FabricLoader.getInstance().allMods.firstOrNull { mod ->
            mod.rootPaths.any { Files.exists(it.resolve(file)) }
        }
        return container?.let(ModInfo::of)
    }

    /**
     * Brings what this loader knows of the installed mods up to date after Hotwire switched some. It keeps no list of
     * mods: [findModByClass] and [findFirstMod] ask the mod loader each time, so there is nothing to read again.
     */
    fun refreshMods() {
    }

    /** The mod of the innermost caller on this thread's stack that isn't OneConfig itself (or the forced one). */
    fun findFirstMod(): ModInfo? {
        forcedModId.get()?.let { id -> return FabricLoader.getInstance().getModContainer(id).map(ModInfo::of).orElse(null) }
        return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).walk { frames ->
            frames.map { findModByClass(it.declaringClass) }.filter { it != null && it.id != OWN_ID }.findFirst().orElse(null)
        }
    }

    /**
     * What opens [modId]'s own config screen. The stand-in loader offers mods no way to name a config screen, so
     * there is none here; mods give one through their entrypoint's `originalScreen`.
     */
    fun originalScreenOpener(@Suppress("UNUSED_PARAMETER") modId: String): Runnable? = null
}
