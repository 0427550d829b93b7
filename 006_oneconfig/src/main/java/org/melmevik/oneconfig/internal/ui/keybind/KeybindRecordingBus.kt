package org.melmevik.oneconfig.internal.ui.keybind

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Where a keybind field that is recording takes its input from: while one records, Escape and mouse
 * buttons go to the newest recorder instead of the screen, and the shell's own key handling stands
 * aside.
 */
object KeybindRecordingBus {
    private val escapeHandlers = CopyOnWriteArrayList<() -> Unit>()
    private val mouseHandlers = CopyOnWriteArrayList<(Int, Boolean) -> Unit>()

    /** Whether a keybind is being recorded. */
    @get:JvmName("recording")
    val isRecording: Boolean get() = escapeHandlers.isNotEmpty() || mouseHandlers.isNotEmpty()

    @JvmStatic
    fun isRecording(): Boolean = escapeHandlers.isNotEmpty() || mouseHandlers.isNotEmpty()

    fun setEscapeHandler(handler: () -> Unit) {
        escapeHandlers.add(handler)
    }

    fun clearEscapeHandler(handler: () -> Unit) {
        escapeHandlers.remove(handler)
    }

    fun setMouseHandler(handler: (Int, Boolean) -> Unit) {
        mouseHandlers.add(handler)
    }

    fun clearMouseHandler(handler: (Int, Boolean) -> Unit) {
        mouseHandlers.remove(handler)
    }

    /** Hands Escape to the newest recorder; false when none records. */
    @JvmStatic
    fun consumeEscape(): Boolean {
        val handler = escapeHandlers.lastOrNull() ?: return false
        handler()
        return true
    }

    /** Hands a mouse button change to the newest recorder; false when none records. */
    @JvmStatic
    fun consumeMouse(button: Int, pressed: Boolean): Boolean {
        val handler = mouseHandlers.lastOrNull() ?: return false
        handler(button, pressed)
        return true
    }
}
