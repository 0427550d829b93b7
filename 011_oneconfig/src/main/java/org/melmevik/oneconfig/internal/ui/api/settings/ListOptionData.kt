/*
 * Turns an option's list-shaped value, whether a collection, an object array or a primitive array,
 * into a plain List for the list editors, and turns an edited list back into the property's
 * declared type before storing it. Subclasses read and write only through elements, and the
 * metadata getters fill in the editor's settings.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.internal.ui.api.shown
import org.melmevik.oneconfig.internal.ui.components.translated

/**
 * An option holding a list (a List or an array): its [elements] as a list, written back in the property's own
 * shape, and the list editor's settings from the metadata ("addText", "maxEntries" (0 for no cap), "reorderable").
 */
abstract class ListOptionData(prop: Property<*>) : OptionData(prop) {
    /**
     * A null value reads as an empty list, and a single non-collection value reads as a
     * one-element list.
     */
    var elements: List<Any?>
        get() = when (val value = shown(prop)) {
            null -> emptyList()
            is Iterable<*> -> value.toList()
            is Array<*> -> value.asList()
            is IntArray -> value.toList()
            is FloatArray -> value.toList()
            is DoubleArray -> value.toList()
            is LongArray -> value.toList()
            is ShortArray -> value.toList()
            is ByteArray -> value.toList()
            is BooleanArray -> value.toList()
            else -> listOf(value)
        }
        @JvmName("assignElements")
        set(values) {
            val type = prop.type
            // Reflection builds the array with the declared component type, so int[] receives
            // unboxed ints; Array.set throws IllegalArgumentException for an element that does not
            // fit.
            val value: Any = if (type.isArray) {
                val component = type.componentType
                val array = java.lang.reflect.Array.newInstance(component, values.size)
                values.forEachIndexed { i, v -> java.lang.reflect.Array.set(array, i, v) }
                array
            } else if (Set::class.java.isAssignableFrom(type)) {
                // A Set property keeps the order and drops repeats, so [a, b, a] is stored as [a,
                // b].
                LinkedHashSet(values)
            } else {
                ArrayList(values)
            }
            prop.setAs(value)
        }

    fun elements(): List<Any?> = elements

    fun setElements(values: List<Any?>) {
        elements = values
    }

    val addText: Any
        get() = prop.getMetadata<Any?>("addText") ?: translated("oneconfig.list.add", "Add")

    /**
     * Any Number is truncated by toInt (2.9 becomes 2), and a missing or non-numeric value means
     * no cap.
     */
    val maxEntries: Int
        get() = (prop.getMetadata<Any?>("maxEntries") as? Number)?.toInt() ?: 0

    val reorderable: Boolean
        get() = prop.getMetadata<Boolean?>("reorderable") ?: true
}
