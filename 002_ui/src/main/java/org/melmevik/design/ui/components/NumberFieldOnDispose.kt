package org.melmevik.design.ui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * The flush disposal handle. Removes the observer from the lifecycle it was added to,
 * then runs the current flush.
 */
private class NumberFieldOnDispose(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
    private val flushDelegate: State<() -> Unit>,
) : DisposableEffectResult {
    override fun dispose() {
        // Removed first so no later lifecycle event reaches the observer once disposed.
        lifecycle.removeObserver(observer)
        // Read at dispose time, so the latest flush runs, not the one present at creation.
        flushDelegate.value()
    }
}
