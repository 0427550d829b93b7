package org.melmevik.oneconfig.api.ui.v1.internal

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.InternalOneConfigUiApi

/**
 * Access to keybind input capture.
 *
 * Implementations are discovered through [java.util.ServiceLoader].
 */
@ExperimentalOneConfigUiApi
@InternalOneConfigUiApi
interface OneConfigUIKeybindRecordingBridge {
    /**
     * Starts input capture, reporting Escape to [onEscape] and mouse input to [onMouse].
     */
    fun startRecording(onEscape: () -> Unit, onMouse: (modifier: Int, complete: Boolean) -> Unit)

    /** Stops input capture started with the same callbacks. */
    fun stopRecording(onEscape: () -> Unit, onMouse: (modifier: Int, complete: Boolean) -> Unit)

    /** Whether input is currently being captured. */
    val isRecording: Boolean
}
