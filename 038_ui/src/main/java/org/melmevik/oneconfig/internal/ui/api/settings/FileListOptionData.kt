/*
 * Gathers file-picker settings for a list of paths from property metadata: placeholder, directory
 * mode, filter name, filter patterns and dialog title. It also exposes the current elements as
 * strings.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.internal.ui.components.asRenderText
import org.melmevik.oneconfig.internal.ui.components.localizedString

internal class FileListOptionData(prop: Property<*>) : ListOptionData(prop) {
    /**
     * A blank localized placeholder becomes null.
     */
    val placeholder: String? get() {
        return localizedString(
            prop.getMetadata("placeholderKey") as String?,
            prop.getMetadata("placeholder")
        ).takeIf { it.isNotBlank() }
    }

    val directory: Boolean get() {
        return (prop.getMetadata("directory") as Boolean?) ?: false
    }

    val filterName: String? get() {
        return (prop.getMetadata("filterName") as String?)?.takeIf { it.isNotBlank() }
    }

    /**
     * Renders the inherited title as a plain string for the picker dialog.
     */
    val dialogTitle: String get() = title.asRenderText()

    val filterPatterns: Array<String> get() {
        // The patterns depend on the directory flag, which is read again on each access.
        return filterPatterns(prop, directory)
    }

    fun strings(): List<String> {
        // Null elements become empty strings, so the result keeps one entry per element.
        return elements().map { it?.toString() ?: "" }
    }
}
