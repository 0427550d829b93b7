/*
 * A disposable effect result whose dispose does nothing.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.DisposableEffectResult

class ModGridNoopDisposable : DisposableEffectResult {
    override fun dispose() = Unit
}
