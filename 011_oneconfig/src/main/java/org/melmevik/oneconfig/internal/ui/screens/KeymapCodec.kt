package org.melmevik.oneconfig.internal.ui.screens

import java.util.ServiceLoader
import org.melmevik.oneconfig.api.ui.v1.keybind.internal.KeybindCodec

// Resolves keymap key names through the first registered KeybindCodec service.
// Returns null when no codec is registered or the lookup fails.
internal object KeymapCodec {
    /**
     * Loaded once, and a failed load stays cached as null, so it is never retried.
     */
    private val codec by lazy {
        runCatching {
            ServiceLoader.load(
                KeybindCodec::class.java,
                KeybindCodec::class.java.classLoader,
            ).firstOrNull()
        }.getOrNull()
    }

    /**
     * A name like "a" is looked up as "key.keyboard.a"; any thrown exception yields null.
     */
    fun key(name: String): Int? = runCatching { codec?.keyCode("key.keyboard.$name") }.getOrNull()
    fun mouse(name: String): Int? = runCatching { codec?.mouseButton("key.mouse.$name") }.getOrNull()
}
