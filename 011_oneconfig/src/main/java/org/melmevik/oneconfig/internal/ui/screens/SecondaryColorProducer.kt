/*
 * Adapts a NavItemState to Compose's ColorProducer, so its secondary color can go wherever a
 * producer is expected.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorProducer
import org.melmevik.design.ui.components.NavItemState

private class SecondaryColorProducer(private val state: NavItemState) : ColorProducer {
    /**
     * Calls secondary() on every invocation, so no color is cached here between reads.
     */
    override fun invoke(): Color = state.secondary()
}
