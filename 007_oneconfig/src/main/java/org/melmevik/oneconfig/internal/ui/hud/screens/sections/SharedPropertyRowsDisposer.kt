/*
 * Tears down the per-option display listeners when a Compose effect is disposed, pairing each
 * option with its listener by position.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.DisposableEffectResult

import java.util.function.Consumer

/** Removes the display listeners [SharedPropertyRows] added to each option's properties. */
private class SharedPropertyRowsDisposer(
    private val proxies: Map<SharedProperty, *>,
    private val listeners: List<Consumer<Any?>>,
) : DisposableEffectResult {
    override fun dispose() {
        // listeners must follow the key order of proxies: the option at index i gets listeners[i],
        // and a shorter list throws.
        proxies.keys.forEachIndexed { i, option ->
            option.props.forEach { it.removeDisplayListener(listeners[i]) }
        }
    }
}
