/*
 * Reads dropdown labels and values from the property through shared helpers.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.Property

class DropdownOptionData(prop: Property<*>) : OptionData(prop) {
    val options: List<Any>?
        get() = optionLabels(prop)

    val optionValues: List<Any>?
        get() = optionValues(prop)

    /**
     * Also true when the type's direct superclass is an enum.
     */
    fun isEnum() = prop.type.isEnum || prop.type.superclass?.isEnum == true
}
