package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.Property

/**
 * Data for the draggable list option type.
 *
 * Reads the following metadata from the config annotation:
 * - `"options"`: `Array<String>` — available options to choose from
 * - `"checkable"`: `Boolean` — whether items can be checked/unchecked
 */
class DraggableListOptionData(prop: Property<*>) : OptionData(prop) {
    /** Available options to choose from for each item, or null when none are given. */
    val options: Array<String>?
        get() = (prop.getMetadata("options") as Array<String>?)?.takeIf { it.isNotEmpty() }

    /** Custom labels for option values. */
    val optionLabels: Map<String, Any>
        get() = optionLabelMap(prop)

    /** Whether items can be marked as checked/active. */
    val checkable: Boolean
        get() = prop.getMetadata("checkable") as Boolean? ?: false
}
