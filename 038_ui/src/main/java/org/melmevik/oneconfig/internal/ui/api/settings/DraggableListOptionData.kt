/*
 * Supplies a draggable list option with its option names, their labels and whether entries are
 * checkable, all read from property metadata on each access.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.Property

internal class DraggableListOptionData(prop: Property<*>) : OptionData(prop) {
    val options: Array<String>? get() {
        // An empty options array is returned as null, the same as a missing one.
        return (prop.getMetadata("options") as Array<String>?)?.takeIf { it.isNotEmpty() }
    }
    val optionLabels: Map<String, Any?> get() {
        return optionLabelMap(prop)
    }
    val checkable: Boolean get() {
        return (prop.getMetadata("checkable") as Boolean?) ?: false
    }
}
