/*
 * Holds the same file-picker settings as the list variant, but for a single path. It also exposes
 * the property typed as a String property.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.internal.ui.components.asRenderText
import org.melmevik.oneconfig.internal.ui.components.localizedString

internal class FileOptionData(prop: Property<*>) : OptionData(prop) {
    /**
     * The unchecked cast returns the same property object, typed for callers that need
     * Property<String>.
     */
    @Suppress("UNCHECKED_CAST")
    val strProp: Property<String> get() = this.prop as Property<String>

    val placeholder: String? get() {
        return localizedString(
            prop.getMetadata("placeholderKey") as String?,
            prop.getMetadata("placeholder")
        ).takeIf { it.isNotBlank() }
    }

    val directory: Boolean get() {
        // Defaults to false when the "directory" entry is missing.
        return (prop.getMetadata("directory") as Boolean?) ?: false
    }

    val filterName: String? get() {
        // A blank filter name is treated the same as a missing one and yields null.
        return (prop.getMetadata("filterName") as String?)?.takeIf { it.isNotBlank() }
    }

    val dialogTitle: String get() = title.asRenderText()

    val filterPatterns: Array<String> get() {
        // Builds the patterns from the property and the current directory flag.
        return filterPatterns(prop, directory)
    }
}
