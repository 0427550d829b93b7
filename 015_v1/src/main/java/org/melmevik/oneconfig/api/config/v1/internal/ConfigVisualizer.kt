/*
 * An open class with an internal constructor holds the default category and subcategory names.
 */
package org.melmevik.oneconfig.api.config.v1.internal

open class ConfigVisualizer internal constructor() {
    companion object {
        /**
         * Both defaults share the same value, "General".
         */
        const val DEFAULT_CATEGORY = "General"
        const val DEFAULT_SUBCATEGORY = "General"
    }

}
