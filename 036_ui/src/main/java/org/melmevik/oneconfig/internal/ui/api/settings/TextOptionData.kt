package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.internal.ui.components.localizedString

/**
 * Option data for a text property.
 * @param prop The text property associated with the option.
 */
class TextOptionData(prop: Property<*>) : OptionData(prop) {
    /**
     * The placeholder text for the text field, or null if it is blank.
     */
    val placeholder: String?
        get() = localizedString(prop.getMetadata("placeholderKey"), prop.getMetadata("placeholder")).takeIf { it.isNotBlank() }
    /**
     * The regex pattern for validating the text input.
     */
    val regex: String?
        get() = prop.getMetadata("regex")
    /** Whether the field takes several lines ("multiline"). */
    val multiline: Boolean
        get() = prop.getMetadata<Boolean?>("multiline") ?: false
    /**
     * The cast is unchecked because generic types are erased, so a non-String value fails only
     * where it is read as String.
     */
    val strProp: Property<String>
        @Suppress("UNCHECKED_CAST")
        get() = prop as Property<String>
}
