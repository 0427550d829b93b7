/*
 * Reads color metadata once at construction: alpha unless "noAlpha" is set, gradient if present,
 * swatch if present and not false.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.Property

class ColorOptionData(prop: Property<*>) : OptionData(prop) {
    val alpha = prop.getMetadata<Any?>("noAlpha") == null
    val gradient = prop.getMetadata<Any?>("gradient") != null
    val swatch = prop.getMetadata<Any?>("swatch").let {
        it != null && it != false
    }
}
