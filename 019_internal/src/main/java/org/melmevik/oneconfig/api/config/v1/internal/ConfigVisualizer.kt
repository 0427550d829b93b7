/*
 * Open class whose companion exposes default category and subcategory constants, both "General".
 */
package org.melmevik.oneconfig.api.config.v1.internal

open class ConfigVisualizer {
    companion object {
        const val DEFAULT_CATEGORY = "General"
        const val DEFAULT_SUBCATEGORY = "General"
    }
}
