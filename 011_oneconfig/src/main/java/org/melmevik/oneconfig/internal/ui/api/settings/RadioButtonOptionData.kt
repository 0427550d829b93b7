package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.Property

/**
 * Option data for radio buttons.
 */
class RadioButtonOptionData(prop: Property<*>) : OptionData(prop) {
    /**
     * Retrieves the option labels.
     */
    val options get() = optionLabels(prop)
    /**
     * Returns `true` if the property's [type][Property.type] or its [super type][Class.getSuperclass] is an enum.
     */
    val isEnum get() = prop.type.isEnum || prop.type.superclass?.isEnum ?: false
}
