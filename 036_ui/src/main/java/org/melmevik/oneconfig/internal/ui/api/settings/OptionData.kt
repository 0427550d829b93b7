package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.internal.ui.components.localizedDescription
import org.melmevik.oneconfig.internal.ui.components.localizedText

/**
 * Sealed class representing different types of option data.
 * @property prop The property associated with the option.
 */
sealed class OptionData(val prop: Property<*>) {
    /**
     * The title text of the option. A localized title is used if available, falling back to the backend title, then the ID.
     */
    val title: Any
        get() {
            // Title resolution: the localized key is tried first, with the backend title, then the
            // ID, as fallback.
            val titleKey = prop.getMetadata<String>("titleKey")
            val fallbackRaw = prop.title
            // The empty string keeps the fallback non-null when both title and ID are null.
            val fallback: Any = fallbackRaw ?: prop.id ?: ""
            return localizedText(titleKey, fallback)
        }
    /**
     * The localized description text of the option, if any.
     */
    val description: Any?
        get() = localizedDescription(this.prop)
    /**
     * The name of the icon associated with the option, if any.
     */
    val icon: String?
        get() = prop.getMetadata<String>("icon")
}
