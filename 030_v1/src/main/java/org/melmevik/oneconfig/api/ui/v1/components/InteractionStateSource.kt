/*
 * A source that records hover, press and focus interactions as they are emitted and then passes
 * each one to a wrapped source. Both emit and tryEmit run track before delegating, so the state
 * flags change even when the delegate's tryEmit returns false. Collectors of interactions read the
 * delegate's flow directly.
 */
package org.melmevik.oneconfig.api.ui.v1.components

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

/**
 * A [MutableInteractionSource] that both forwards every [Interaction] to a
 * delegate source and reduces the stream into observable [hovered], [pressed]
 * and [focused] state (presence counted per-interaction, so overlapping
 * press/focus sources end false only when all their interactions are gone).
 */
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.InteractionStateSource. This will be removed in a later release.",
    ReplaceWith("InteractionStateSource", "org.melmevik.design.ui.components.InteractionStateSource"),
)
@Suppress("KotlinAnnotator")
@Stable
@ApiStatus.Internal
class InteractionStateSource(
    private val delegate: MutableInteractionSource = MutableInteractionSource(),
) : MutableInteractionSource {
    /**
     * One list per kind holds the start interactions that are still open. An end interaction
     * removes its matching start by equality.
     */
    private val hovers = ArrayList<HoverInteraction.Enter>(1)
    private val presses = ArrayList<PressInteraction.Press>(1)
    private val focuses = ArrayList<FocusInteraction.Focus>(1)

    /**
     * These flags are backed by mutableStateOf, so composables that read them recompose when they
     * change. Only track writes them.
     */
    var hovered: Boolean by mutableStateOf(false)
        private set
    var pressed: Boolean by mutableStateOf(false)
        private set
    var focused: Boolean by mutableStateOf(false)
        private set

    override suspend fun emit(interaction: Interaction) {
        track(interaction)
        delegate.emit(interaction)
    }

    override fun tryEmit(interaction: Interaction): Boolean {
        track(interaction)
        return delegate.tryEmit(interaction)
    }

    private fun track(interaction: Interaction) {
        // Example: two Press events followed by one Release leave one press in the list, so
        // pressed stays true until the second Release or a Cancel. An Exit whose enter is not in
        // the list removes nothing and only recomputes hovered. Any other interaction type matches
        // no branch and changes nothing.
        when (interaction) {
            is HoverInteraction.Enter -> { hovers.add(interaction); hovered = true }
            is HoverInteraction.Exit -> { hovers.remove(interaction.enter); hovered = hovers.isNotEmpty() }
            is PressInteraction.Press -> { presses.add(interaction); pressed = true }
            is PressInteraction.Release -> { presses.remove(interaction.press); pressed = presses.isNotEmpty() }
            is PressInteraction.Cancel -> { presses.remove(interaction.press); pressed = presses.isNotEmpty() }
            is FocusInteraction.Focus -> { focuses.add(interaction); focused = true }
            is FocusInteraction.Unfocus -> { focuses.remove(interaction.focus); focused = focuses.isNotEmpty() }
        }
    }

    override val interactions get() = delegate.interactions
}
