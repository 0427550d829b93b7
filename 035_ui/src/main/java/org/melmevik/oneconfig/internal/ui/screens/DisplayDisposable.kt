package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import org.melmevik.oneconfig.api.config.v1.Property

/** `onDispose` handle for `rememberDisplay`: clears the display-change listener of [prop]. */
private class DisplayDisposable(private val prop: Property<*>) : DisposableEffectResult {
    override fun dispose() {
        // Removes the listener when the effect leaves composition, so it stops updating this
        // display.
        prop.onDisplayChange(null)
    }

}
