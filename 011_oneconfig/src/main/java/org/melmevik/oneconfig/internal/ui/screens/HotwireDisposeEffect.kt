package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import org.melmevik.oneconfig.internal.ui.api.HotwireBridge

private class HotwireDisposeEffect(
    private val bridge: HotwireBridge,
    private val reading: MutableState<HotwireBridge.JarPlan?>,
    private val tag: MutableState<Long?>,
    private val plan: MutableState<HotwireBridge.JarPlan?>,
) : DisposableEffectResult {
    /**
     * Composition disposal hands all three states to dropPending, so leaving the screen goes
     * through the same cleanup as an explicit drop.
     */
    override fun dispose() = dropPending(bridge, reading, tag, plan)
}
