/*
 * Unregisters one display listener from a list of properties when a Compose effect is disposed,
 * passing the same listener instance to each property in list order.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.DisposableEffectResult

import java.util.function.Consumer

import org.melmevik.oneconfig.api.config.v1.Property

/** Removes the display listener from every one of [props]. */
private class SharedDisplayRevisionDisposer(
    private val props: List<Property<*>>,
    private val listener: Consumer<Any?>,
) : DisposableEffectResult {
    /**
     * An empty props list makes dispose a no-op.
     */
    override fun dispose() = props.forEach { it.removeDisplayListener(listener) }
}
