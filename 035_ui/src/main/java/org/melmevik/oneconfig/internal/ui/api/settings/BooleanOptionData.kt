/*
 * Holds a property as boolean option data, with a style picking switch or checkbox display.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.Property

class BooleanOptionData(prop: Property<*>, val style: Style) : OptionData(prop) {
    val boolProp: Property<Boolean>
        /**
         * The cast is unchecked, so a non-Boolean value fails only where it is used as Boolean.
         */
        @Suppress("UNCHECKED_CAST")
        get() = prop as Property<Boolean>

    enum class Style {
        Switch, Checkbox
    }
}
