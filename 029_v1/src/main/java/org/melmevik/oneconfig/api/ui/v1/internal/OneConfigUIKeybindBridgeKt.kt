package org.melmevik.oneconfig.api.ui.v1.internal

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Discovery runs once under lazy's lock. A null outcome is kept, so listing keybinds never retries
 * the lookup.
 */
@ExperimentalOneConfigUiApi
private val loadedKeybindBridge: OneConfigUIKeybindBridge? by lazy {
    loadBridge(
        type = OneConfigUIKeybindBridge::class.java,
        consequence = "config keybinds cannot be listed",
    )
}

/**
 * Returns the OneConfig UI implementation of [OneConfigUIKeybindBridge] if one is available.
 *
 * The lookup is performed once and cached.
 */
@ExperimentalOneConfigUiApi
fun keybindBridge(): OneConfigUIKeybindBridge? = loadedKeybindBridge
