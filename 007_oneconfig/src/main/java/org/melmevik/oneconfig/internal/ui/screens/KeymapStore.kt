/*
 * Holds the keymap screen's shared state. layout and selected are Compose state, so compositions
 * that read them recompose when they change.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal object KeymapStore {
    var layout: KeyboardLayout? by mutableStateOf<KeyboardLayout?>(null)
    var selected: String? by mutableStateOf<String?>(null)
    /**
     * Computed by detectLayout on first access only, then reused.
     */
    val detected: KeyboardLayout by lazy { detectLayout() }
}
