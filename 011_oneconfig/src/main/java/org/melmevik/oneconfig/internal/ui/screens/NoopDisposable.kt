/*
 * Effect cleanup that does nothing, for when no teardown is needed.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.DisposableEffectResult

private class NoopDisposable : DisposableEffectResult {
    override fun dispose() {}
}
