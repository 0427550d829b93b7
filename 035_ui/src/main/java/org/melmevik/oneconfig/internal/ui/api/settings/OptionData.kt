/*
 * Base for all option data types: derives a localized title, description and icon from a
 * property's metadata.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.internal.ui.components.localizedDescription
import org.melmevik.oneconfig.internal.ui.components.localizedText

sealed class OptionData(val prop: Property<*>) {
    val title: Any
        get() {
            // The untranslated fallback is the property's title, else its id, else an empty
            // string.
            val keyTitle = prop.getMetadata("titleKey") as String?
            val title = prop.title ?: prop.id ?: ""
            return localizedText(keyTitle, title)
        }
    val description: Any?
        get() = localizedDescription(prop)
    val icon: String?
        get() = prop.getMetadata("icon") as String?
}
