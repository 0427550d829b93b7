/*
 * Converts a color list property between its stored elements (Color objects or numbers) and packed
 * ARGB ints, for current values, "default" metadata entries and writes back.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import java.awt.Color
import org.melmevik.oneconfig.api.config.v1.Property

/** List option whose elements are colors (either [Color] or ints), exposed as ARGB ints. */
class ColorListOptionData(prop: Property<*>) : ListOptionData(prop) {
    /**
     * Recomputed on each read; true unless "noAlpha" metadata is present.
     */
    val alpha: Boolean
        get() = prop.getMetadata<Any?>("noAlpha") == null

    fun argb(): List<Int> {
        val list = elements()
        return list.map {
            // Anything that is neither Number nor Color becomes -1.
            when (it) {
                is Number -> it.toInt()
                is Color -> it.rgb
                else -> -1
            }
        }
    }

    fun hasDefaultList(): Boolean {
        return prop.getMetadata<Any?>("default") != null
    }

    fun defaultArgbAt(index: Int): Int? {
        // A missing index or a default of another shape yields null, not an exception.
        return when (val def = prop.getMetadata<Any?>("default")) {
            is List<*> -> def.getOrNull(index)
            is Array<*> -> def.getOrNull(index)
            is IntArray -> def.getOrNull(index)
            else -> null
        }
            .let {
                when (it) {
                    is Number -> it.toInt()
                    is Color -> it.rgb
                    else -> null
                }
            }
    }

    fun setArgb(values: List<Int>) {
        // Only array properties expose an element type; any other type is treated as boxed ints.
        val clazz = if (prop.type.isArray) prop.type.componentType else
            Int::class.javaObjectType
        val list = if (clazz == Color::class.java)
            values.map {
                // The true flag keeps the int's top byte as alpha instead of forcing opacity.
                Color(it, true)
            } else values
        setElements(list)
    }
}
