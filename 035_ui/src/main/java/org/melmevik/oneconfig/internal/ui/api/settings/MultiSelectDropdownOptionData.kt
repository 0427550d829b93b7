package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.Property

/**
 * Data for the multi-select dropdown option type.
 *
 * Reads the following metadata from the config annotation:
 * - `"options"`: `Array<String>` — available options to choose from
 * - `"checkable"`: `Boolean` — whether items can be checked (default: true)
 */
class MultiSelectDropdownOptionData(prop: Property<*>) : OptionData(prop) {
    /** Available options to choose from, or null when none are given. */
    val options: Array<String>?
        get() = (prop.getMetadata("options") as Array<String>?)?.takeIf { it.isNotEmpty() }

    /** Custom labels for option values. */
    val optionLabels: List<Any>?
        get() = optionLabels(prop)

    /** Whether items can be checked; defaults to true. */
    val checkable: Boolean
        get() = prop.getMetadata("checkable") as Boolean? ?: true
}
