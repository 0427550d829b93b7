/*
 * Acts as a Compose disposable effect's cleanup: it detaches the lifecycle observer before
 * flushing the pending edit.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * On dispose, stops observing [lifecycle] and flushes any pending edit.
 */
class FlushEditOnDispose(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
    private val flushEdit: State<() -> Unit>,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycle.removeObserver(observer)
        // Reads the State at dispose time, so the most recently stored lambda runs.
        flushEdit.value()
    }
}
