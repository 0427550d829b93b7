/*
 * Gives a dropdown its option labels and values through shared helpers and reports whether the
 * property's type is an enum.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.Property

internal class DropdownOptionData(prop: Property<*>) : OptionData(prop) {
    val options: List<Any?>? get() {
        return optionLabels(prop)
    }

    val optionValues: List<Any?>? get() {
        return optionValues(prop)
    }

    fun isEnum(): Boolean {
        // The superclass check also matches enum constants that have bodies, because their class
        // is an anonymous subclass of the enum.
        return prop.type.isEnum || prop.type.superclass?.isEnum == true
    }
}
