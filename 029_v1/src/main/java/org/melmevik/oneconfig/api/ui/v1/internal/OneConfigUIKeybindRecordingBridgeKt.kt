package org.melmevik.oneconfig.api.ui.v1.internal

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Cached on first access, null included. Callers must handle the null themselves, because no
 * Escape or mouse capture then goes through this bridge.
 */
@ExperimentalOneConfigUiApi
private val loadedKeybindRecordingBridge: OneConfigUIKeybindRecordingBridge? by lazy {
    loadBridge(
        type = OneConfigUIKeybindRecordingBridge::class.java,
        consequence = "keybind fields cannot record mouse buttons and Escape may close the screen while recording",
    )
}

/**
 * Returns the OneConfig UI implementation of [OneConfigUIKeybindRecordingBridge] if one is available.
 *
 * The provider is resolved once and cached.
 */
@ExperimentalOneConfigUiApi
fun keybindRecordingBridge(): OneConfigUIKeybindRecordingBridge? = loadedKeybindRecordingBridge
