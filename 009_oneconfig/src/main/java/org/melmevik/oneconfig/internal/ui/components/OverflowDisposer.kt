/*
 * Drops this key from the overflow's centers when Compose disposes the effect that returned it.
 */
package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.runtime.DisposableEffectResult

internal class OverflowDisposer(private val overflow: NavOverflow, private val key: Any) : DisposableEffectResult {
    override fun dispose() {
        overflow.centers.remove(key)
    }
}
