/*
 * Reads a numeric field's bounds, localized unit and placeholder, arrow step and value formatter
 * from property metadata, with fallbacks when a key is absent.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.internal.ui.components.localizedString

class NumberOptionData(prop: Property<*>) : OptionData(prop) {
    /**
     * Without metadata the range defaults to -10 to 100.
     */
    val min: Float
        get() = prop.getMetadata("min") as Float? ?: -10f
    val max: Float
        get() = prop.getMetadata("max") as Float? ?: 100f
    /**
     * Blank localized results become null, as for the placeholder below.
     */
    val unit: String?
        get() = localizedString((prop.getMetadata("unitKey") as String?), prop.getMetadata("unit"))
            .takeIf { it.isNotBlank() }
    val placeholder: String?
        get() = localizedString((prop.getMetadata("placeholderKey") as String?), prop.getMetadata("placeholder"))
            .takeIf { it.isNotBlank() }

    /** The step of the field's arrows; 0 lets the field pick one. */
    val step: Float
        get() = (prop.getMetadata<Any?>("step") as? Number)?.toFloat() ?: 0f
    /**
     * Delegates to valueFormat with the property's declared type.
     */
    val format: ((Float) -> String)?
        get() = valueFormat(prop, prop.type)
    val numProp: Property<Number>
        get() = prop as Property<Number>
}
