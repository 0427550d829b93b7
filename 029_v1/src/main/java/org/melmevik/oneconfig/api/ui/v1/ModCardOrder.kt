/*
 * Reads and replaces the mod card order through the extensions bridge; with no bridge, current
 * returns an empty list and replace does nothing.
 */
package org.melmevik.oneconfig.api.ui.v1

import org.melmevik.oneconfig.api.ui.v1.internal.extensionsBridge
import kotlin.jvm.JvmStatic

@ExperimentalOneConfigUiApi
object ModCardOrder {
    @JvmStatic
    fun current(): List<String> {
        return extensionsBridge()?.modOrder() ?: emptyList()
    }

    @JvmStatic
    fun replace(ids: List<String>) {
        extensionsBridge()?.replaceModOrder(ids)
    }
}
