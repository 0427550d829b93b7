/*
 * Wraps a MutableInteractionSource so that hover, press and focus status is kept as Compose
 * snapshot state as interactions are emitted, instead of being gathered by collecting the
 * interaction flow. Every emit or tryEmit first updates that state and then forwards to the
 * delegate, whose flow is what interactions exposes. The observe functions at the end read these
 * flags directly for this class and fall back to collecting state for any other InteractionSource.
 */
package org.melmevik.design.ui.components

import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.jetbrains.annotations.ApiStatus
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.runtime.Composable

/**
 * Each flag is true while at least one start interaction of its kind has not yet been matched by
 * its end interaction.
 */
@ApiStatus.Internal
@Stable
class InteractionStateSource(
    private val delegate: MutableInteractionSource = MutableInteractionSource(),
) : MutableInteractionSource {
    /**
     * Start interactions that are still open; an end interaction removes the exact start it refers
     * to, so overlapping starts are counted separately.
     */
    private val hovers = ArrayList<HoverInteraction.Enter>(1)
    private val presses = ArrayList<PressInteraction.Press>(1)
    private val focuses = ArrayList<FocusInteraction.Focus>(1)

    /**
     * The setter is private, so only track changes these flags.
     */
    var hovered by mutableStateOf(false)
        private set
    var pressed by mutableStateOf(false)
        private set
    var focused by mutableStateOf(false)
        private set

    override val interactions get() = delegate.interactions

    override suspend fun emit(interaction: Interaction) {
        track(interaction)
        delegate.emit(interaction)
    }

    override fun tryEmit(interaction: Interaction): Boolean {
        track(interaction)
        return delegate.tryEmit(interaction)
    }

    /**
     * After a removal the flag is recomputed from the list: two Press then one Release leaves one
     * entry, so pressed stays true. An end whose start is absent leaves the list unchanged.
     */
    private fun track(interaction: Interaction) {
        // Interactions of other kinds, such as drag, pass through untracked.
        when (interaction) {
            is HoverInteraction.Enter -> { hovers.add(interaction); hovered = true }
            is HoverInteraction.Exit -> { hovers.remove(interaction.enter); hovered = hovers.isNotEmpty() }
            is PressInteraction.Press -> { presses.add(interaction); pressed = true }
            is PressInteraction.Release -> { presses.remove(interaction.press); pressed = presses.isNotEmpty() }
            is PressInteraction.Cancel -> { presses.remove(interaction.press); pressed = presses.isNotEmpty() }
            is FocusInteraction.Focus -> { focuses.add(interaction); focused = true }
            is FocusInteraction.Unfocus -> { focuses.remove(interaction.focus); focused = focuses.isNotEmpty() }
            else -> Unit
        }
    }
}

/**
 * Reads whether this [InteractionSource] is currently hovered. Sources implementing
 * [InteractionStateSource] are read directly instead of being collected as state.
 */
@Composable
internal fun InteractionSource.observeHovered(): Boolean =
    if (this is InteractionStateSource) hovered else collectIsHoveredAsState().value

/** Press-state counterpart to [observeHovered]. */
@Composable
internal fun InteractionSource.observePressed(): Boolean =
    if (this is InteractionStateSource) pressed else collectIsPressedAsState().value

/** Focus-state counterpart to [observeHovered]. */
@Composable
internal fun InteractionSource.observeFocused(): Boolean =
    if (this is InteractionStateSource) focused else collectIsFocusedAsState().value
