/*
 * Tells the color option whether alpha is editable: true unless a "noAlpha" metadata entry exists.
 * The flag is read once, at construction.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.Property

internal class ColorOptionData(prop: Property<*>) : OptionData(prop) {
    val alpha: Boolean = prop.getMetadata<Any?>("noAlpha") == null
}
