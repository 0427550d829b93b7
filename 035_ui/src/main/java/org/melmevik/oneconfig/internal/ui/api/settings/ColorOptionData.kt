package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.Property

/**
 * Only the presence of "noAlpha" counts: any non-null value, even false, disables alpha.
 */
class ColorOptionData(
    prop: Property<*>,
) : OptionData(prop) {
    // Alpha is editable unless the property carries "noAlpha" metadata
    val alpha = prop.getMetadata<Any>("noAlpha") == null
}
