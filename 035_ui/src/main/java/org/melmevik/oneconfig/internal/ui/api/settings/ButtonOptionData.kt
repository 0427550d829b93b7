package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.internal.ui.components.asRenderText
import org.melmevik.oneconfig.internal.ui.components.localizedText

class ButtonOptionData(
    prop: Property<*>,
) : OptionData(prop) {
    /**
     * Passes both the "textKey" and "text" metadata to localizedText, which picks between them;
     * either may be null.
     */
    fun getButtonText(): Any? {
        return localizedText(prop.getMetadata<Any>("textKey")?.asRenderText(), prop.getMetadata<Any>("text")?.asRenderText())
    }

    // Falls back to the property's own value when no "runnable" metadata is set
    fun getRunnable(): Runnable? {
        return prop.getMetadata("runnable") ?: prop.getAs()
    }
}
