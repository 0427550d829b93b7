package org.melmevik.oneconfig.api.ui.v1.internal

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * The default lazy is synchronized, so discovery runs once. A null result is cached too, so a
 * provider appearing later is never picked up.
 */
@ExperimentalOneConfigUiApi
private val loadedExtensionsBridge: OneConfigUIExtensionsBridge? by lazy {
    loadBridge(
        type = OneConfigUIExtensionsBridge::class.java,
        consequence = "the mod order and option widgets cannot be changed",
    )
}

/**
 * Returns the OneConfig UI implementation of [OneConfigUIExtensionsBridge] if one is available.
 *
 * The provider is resolved once and cached.
 */
@ExperimentalOneConfigUiApi
fun extensionsBridge(): OneConfigUIExtensionsBridge? = loadedExtensionsBridge
