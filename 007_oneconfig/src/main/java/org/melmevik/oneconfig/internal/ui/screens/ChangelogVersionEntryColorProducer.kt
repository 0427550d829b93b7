/*
 * Wraps a NavItemState as a ColorProducer whose color is read from state.secondary() on every
 * call.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorProducer
import org.melmevik.oneconfig.api.ui.v1.components.NavItemState

private class ChangelogVersionEntryColorProducer(private val state: NavItemState) : ColorProducer {
    override fun invoke(): Color = state.secondary()
}
