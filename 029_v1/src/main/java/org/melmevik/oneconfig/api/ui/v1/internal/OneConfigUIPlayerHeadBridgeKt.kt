package org.melmevik.oneconfig.api.ui.v1.internal

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Looked up once and kept, null included, so heads stay on the placeholder for the rest of the
 * process.
 */
@ExperimentalOneConfigUiApi
private val loadedHeadBridge: OneConfigUIPlayerHeadBridge? by lazy {
    loadBridge(
        type = OneConfigUIPlayerHeadBridge::class.java,
        consequence = "player heads fall back to a placeholder",
    )
}

/**
 * Returns the OneConfig UI implementation of [OneConfigUIPlayerHeadBridge] if one is available.
 *
 * The result is resolved once and cached.
 */
@ExperimentalOneConfigUiApi
fun playerHeadBridge(): OneConfigUIPlayerHeadBridge? = loadedHeadBridge
