package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.Property

/**
 * Option data for a multi-select dropdown.
 */
internal class MultiSelectDropdownOptionData(prop: Property<*>) : OptionData(prop) {
    /**
     * Retrieves the options from the `options` metadata. Returns `null` if no options have been set or they are empty.
     */
    val options: Array<String>? get() = prop.getMetadata<Array<String>>("options")
        ?.takeIf(Array<String>::isNotEmpty)
    /**
     * Retrieves the option labels.
     */
    val optionLabels get() = optionLabels(prop)
    /**
     * Returns whether each checkbox is toggleable by the user.
     */
    val checkable get() = prop.getMetadata<Boolean>("checkable") ?: true
}
