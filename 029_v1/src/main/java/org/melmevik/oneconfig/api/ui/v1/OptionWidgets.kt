package org.melmevik.oneconfig.api.ui.v1

import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.ui.v1.internal.extensionsBridge

/**
 * Helpers that may be invoked from settings UI.
 */
@ExperimentalOneConfigUiApi
object OptionWidgets {
    /**
     * Asks the extensions bridge, if one is installed, to refresh the option's UI.
     */
    @JvmStatic
    public fun refresh(property: Property<*>) {
        val bridge = extensionsBridge()
        // With no bridge installed the refresh is skipped without error.
        bridge?.refreshOption(property)
    }
}
