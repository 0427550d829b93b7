/*
 * Identifies a font file by path, size and modification time, building FontManager keys with an
 * optional pixel suffix.
 */
package org.melmevik.design.ui.internal.fonts

internal data class FileKey(val path: String, val size: Long, val modified: Long) {

    fun registration(pixel: Boolean): String = "design-ui:$path|$size|$modified" + if (pixel) PIXEL_SUFFIX else ""

    companion object {

        const val PIXEL_SUFFIX = "|pixel"
    }
}
