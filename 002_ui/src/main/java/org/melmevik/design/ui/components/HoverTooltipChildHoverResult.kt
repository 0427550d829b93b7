package org.melmevik.design.ui.components

import androidx.compose.runtime.DisposableEffectResult

/**
 * Releases one hover count on [host] when disposed.
 */
class HoverTooltipChildHoverResult(private val host: TooltipChildren) :
    DisposableEffectResult {
    override fun dispose() {
        // Decrements instead of resetting, so other hovered children keep their count.
        host.hovered = host.hovered - 1
    }
}
