package org.melmevik.oneconfig.api.ui.v1.internal

import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/** Operations over sidebar and option state. */
@ExperimentalOneConfigUiApi
interface OneConfigUIExtensionsBridge {
    /** The current sidebar mod ordering, top to bottom by mod id. */
    fun modOrder(): List<String>

    /** Replaces the sidebar mod ordering. */
    fun replaceModOrder(ids: List<String>)

    /** The active sidebar sort mode by mode id. */
    fun modSortModeId(): String

    /** Refreshes UI state for [property] after an external mutation. */
    fun refreshOption(property: Property<*>)
}
