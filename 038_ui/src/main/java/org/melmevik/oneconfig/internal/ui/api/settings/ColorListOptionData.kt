/*
 * Converts a color list property's elements to and from packed ARGB ints for the list UI. Reading
 * maps each element to an int; writing rebuilds Color objects when the array's component type is
 * Color.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import java.awt.Color
import org.melmevik.oneconfig.api.config.v1.Property

internal class ColorListOptionData(prop: Property<*>) : ListOptionData(prop) {
    /**
     * Alpha is editable unless a "noAlpha" metadata entry exists, whatever its value.
     */
    val alpha: Boolean get() = prop.getMetadata<Any?>("noAlpha") == null

    fun argb(): List<Int> {
        // Numbers are truncated to Int and Colors give their packed rgb; anything else, including
        // null, becomes -1.
        return elements().map {
            when(it) {
                is Number -> it.toInt()
                is Color -> it.rgb
                else -> -1
            }
        }
    }

    fun setArgb(values: List<Int>) {
        // Non-array properties are treated as holding Integer elements, so values are converted
        // only for an array of Color.
        val component = if (prop.type.isArray) prop.type.componentType else java.lang.Integer::class.java
        val vals = if (component == Color::class.java) {
            // Color(it, true) keeps the top byte as alpha, so 0x80FF0000 becomes red at alpha 128.
            values.map { Color(it, true) }
        } else values
        setElements(vals)
    }
}
