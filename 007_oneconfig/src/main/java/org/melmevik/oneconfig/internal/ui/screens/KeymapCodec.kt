package org.melmevik.oneconfig.internal.ui.screens

import java.util.ServiceLoader
import org.melmevik.oneconfig.api.ui.v1.keybind.internal.KeybindCodec

// Resolves key and mouse names through the first available KeybindCodec service; null when none or on failure
internal object KeymapCodec {
    /**
     * Looked up once, on first use; a failure there stays null for the life of the object.
     */
    private val codec: KeybindCodec? by lazy {
        runCatching { ServiceLoader.load(KeybindCodec::class.java, KeybindCodec::class.java.classLoader).firstOrNull() }.getOrNull()
    }
    /**
     * For example, "a" is looked up as "key.keyboard.a".
     */
    fun key(name: String): Int? = runCatching { codec?.keyCode("key.keyboard.$name") }.getOrNull()
    fun mouse(name: String): Int? = runCatching { codec?.mouseButton("key.mouse.$name") }.getOrNull()
}
