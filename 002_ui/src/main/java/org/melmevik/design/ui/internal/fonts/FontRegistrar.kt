/*
 * Registers font bytes under a key, reporting success as a Boolean.
 */
package org.melmevik.design.ui.internal.fonts

internal fun interface FontRegistrar {

    fun register(key: String, bytes: ByteArray, pixelAligned: Boolean): Boolean
}
