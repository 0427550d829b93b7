package org.melmevik.oneconfig.api.ui.v1.internal

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Shared by searchBridge and requireSearchBridge, so both see one lookup. After a failed lookup,
 * searchBridge returns null while requireSearchBridge throws on every call.
 */
@ExperimentalOneConfigUiApi
private val loadedSearchBridge: OneConfigUISearchBridge? by lazy {
    loadBridge(
        type = OneConfigUISearchBridge::class.java,
        consequence = "OneConfig search providers cannot be registered",
    )
}

/** Returns the OneConfig UI implementation of [OneConfigUISearchBridge] if one is available. */
@ExperimentalOneConfigUiApi
fun searchBridge(): OneConfigUISearchBridge? = loadedSearchBridge

/**
 * Returns the registered search bridge, or throws [IllegalStateException] when none is available.
 *
 * The bridge is resolved through ServiceLoader on first use and cached.
 */
@ExperimentalOneConfigUiApi
fun requireSearchBridge(): OneConfigUISearchBridge = checkNotNull(loadedSearchBridge) {
    "No OneConfigUISearchBridge is available; OneConfig search providers cannot be registered"
}
