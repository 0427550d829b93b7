/*
 * Forwards keybind recording to KeybindRecordingBus: starting installs the escape and mouse
 * handlers, and stopping hands those same handler instances back to the bus to clear. The two
 * handlers are always set or cleared together.
 */
package org.melmevik.oneconfig.api.ui.v1.internal

import org.melmevik.oneconfig.internal.ui.keybind.KeybindRecordingBus

/** Internal impl for [OneConfigUIKeybindRecordingBridge]. Delegates all events to [KeybindRecordingBus]. */
class OneConfigUIKeybindRecordingBridgeImpl : OneConfigUIKeybindRecordingBridge {
    override fun startRecording(onEscape: () -> Unit, onMouse: (Int, Boolean) -> Unit) {
        KeybindRecordingBus.setEscapeHandler(onEscape)
        KeybindRecordingBus.setMouseHandler(onMouse)
    }

    override fun stopRecording(onEscape: () -> Unit, onMouse: (Int, Boolean) -> Unit) {
        KeybindRecordingBus.clearEscapeHandler(onEscape)
        KeybindRecordingBus.clearMouseHandler(onMouse)
    }

    /**
     * Read from the bus on each access, not stored here.
     */
    override val isRecording: Boolean get() = KeybindRecordingBus.isRecording
}
