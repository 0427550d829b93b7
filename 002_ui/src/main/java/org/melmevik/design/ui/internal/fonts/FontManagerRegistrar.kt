/*
 * Registers font bytes with FontManager under a key, treating an existing entry as success and a
 * RuntimeException from registration as failure.
 */
package org.melmevik.design.ui.internal.fonts

import org.melmevik.compose.render.FontManager

internal object FontManagerRegistrar : FontRegistrar {

    override fun register(key: String, bytes: ByteArray, pixelAligned: Boolean): Boolean {
        if (FontManager.fontData(key) != null) return true
        return try {
            FontManager.register(key, bytes, pixelAligned)
            true
        } catch (_: RuntimeException) {
            false
        }
    }
}
