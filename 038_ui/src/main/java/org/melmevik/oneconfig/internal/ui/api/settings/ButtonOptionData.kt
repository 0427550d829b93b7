/*
 * Reads a button setting's label, optional confirmation label and action from the property's
 * metadata for the settings UI. Each getter reads the metadata again on every access.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.internal.ui.components.asRenderText
import org.melmevik.oneconfig.internal.ui.components.localizedText

internal class ButtonOptionData(prop: Property<*>) : OptionData(prop) {
    /**
     * Converts the "textKey" and "text" metadata entries with asRenderText and passes both to
     * localizedText; a missing entry is passed as null.
     */
    val buttonText: Any? get() {
        return localizedText(
            prop.getMetadata<Any?>("textKey")?.asRenderText(),
            prop.getMetadata<Any?>("text")?.asRenderText()
        )
    }

    /** The label the armed button shows before running ("confirmText"/"confirmTextKey"); null runs at once. */
    val confirmText: Any? get() {
        val key = prop.getMetadata<Any?>("confirmTextKey")?.asRenderText()
        val text = prop.getMetadata<Any?>("confirmText")?.asRenderText()
        // Returns null only when both confirm entries are missing, so either entry alone yields a
        // label.
        return if (key == null && text == null) null else localizedText(key, text)
    }

    /**
     * Uses the "runnable" metadata entry when present; otherwise falls back to the property's own
     * value via getAs.
     */
    val runnable: Runnable? get() {
        return prop.getMetadata("runnable") as Runnable?
            ?: prop.getAs()
    }
}
