package org.melmevik.oneconfig.api.ui.v1.internal

import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.InternalOneConfigUiApi

/**
 * Access to the extension-owned OneConfig UI controls.
 *
 * Implementations are discovered through [java.util.ServiceLoader].
 */
@ExperimentalOneConfigUiApi
@InternalOneConfigUiApi
interface OneConfigUIExtensionsBridge {
    /** Current mod configuration order. */
    fun modOrder(): List<String>

    /** Replaces the mod configuration order with [ids]. */
    fun replaceModOrder(ids: List<String>)

    /** Currently selected mod sort mode identifier. */
    fun modSortModeId(): String

    /** Selects the mod sort mode identified by [id]. */
    fun selectModSortMode(id: String)

    /** Refreshes the option for [property]. */
    fun refreshOption(property: Property<*>)
}
