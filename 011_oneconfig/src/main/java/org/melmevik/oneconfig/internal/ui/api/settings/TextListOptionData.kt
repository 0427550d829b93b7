package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.internal.ui.components.localizedString

/** A list of texts, each checked against [regex] when there is one. */
class TextListOptionData(prop: Property<*>) : ListOptionData(prop) {
    val placeholder: String?
        get() = localizedString(prop.getMetadata("placeholderKey"), prop.getMetadata("placeholder")).takeIf { it.isNotBlank() }

    val regex: String? get() = prop.getMetadata("regex")

    fun strings(): List<String> = elements().map { it?.toString() ?: "" }
}
