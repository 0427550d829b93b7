/*
 * Reads a byte range by offset and length; callers treat null as failure.
 */
package org.melmevik.design.ui.internal.fonts

internal fun interface ByteReader {

    fun read(offset: Long, length: Int): ByteArray?
}
