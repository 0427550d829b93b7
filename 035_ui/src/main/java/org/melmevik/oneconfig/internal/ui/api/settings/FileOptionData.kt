/*
 * Derives file-picker settings from property metadata: an optional placeholder and filter name, a
 * directory flag that defaults to false, a dialog title rendered from the shared title, and
 * extension filter patterns normalised from the raw "types" list.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.internal.ui.components.asRenderText
import org.melmevik.oneconfig.internal.ui.components.localizedString

class FileOptionData(prop: Property<*>) : OptionData(prop) {
    val placeholder: String?
        get() = localizedString((prop.getMetadata("placeholderKey") as String?), prop.getMetadata("placeholder"))
            .takeIf { it.isNotBlank() }

    val directory: Boolean
        get() = prop.getMetadata("directory") as Boolean? ?: false

    val filterName: String?
        get() = (prop.getMetadata("filterName") as String?)?.takeIf { it.isNotBlank() }

    val dialogTitle: String
        get() = title.asRenderText()

    /** Allowed file types as filter patterns (e.g. "*.json"). Empty for directories or when no types are set. */
    val filterPatterns: Array<String>
        get() {
            // Directory pickers take no type filters, so any "types" metadata is ignored.
            if (directory) {
                return emptyArray()
            }

            val rawTypes = prop.getMetadata("types") as Array<String>? ?: return emptyArray()

            // Entries are trimmed and blank ones dropped, so [" json ", ""] yields ["*.json"].
            return rawTypes.mapNotNull { raw ->
                val trimmed = raw.trim()
                if (trimmed.isEmpty()) {
                    null
                } else {
                    toFilterPattern(trimmed)
                }
            }.toTypedArray()
        }

    val strProp: Property<String>
        get() = prop as Property<String>

    /**
     * Normalises to a glob: "*.txt" and "*" stay, ".txt" becomes "*.txt", and "txt" becomes
     * "*.txt".
     */
    private fun toFilterPattern(raw: String): String = when {
        raw.startsWith("*.") -> raw
        raw == "*" -> raw
        raw.startsWith(".") -> "*$raw"
        else -> "*.$raw"
    }
}
