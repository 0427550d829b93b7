package org.melmevik.design.ui.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.Announce

/** Internal gap between a popup trigger button and its anchored panel. */
private val POPUP_GAP: Dp = 6.dp

/**
 * Whether [AnchoredPopupButton] popups play their opening and closing sounds. Off by default.
 *
 * Scoped through composition: wrap a subtree in [ProvidePopupSounds] to change it there.
 */
val LocalPopupSounds: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }

/**
 * Scopes [LocalPopupSounds] to [content], turning [AnchoredPopupButton] popup sounds on or off
 * inside it.
 */
@ExperimentalDesignUiApi
@Composable
fun ProvidePopupSounds(enabled: Boolean, content: @Composable () -> Unit) {
    // A static local, so changing enabled recomposes the whole content subtree, not just the
    // readers.
    CompositionLocalProvider(LocalPopupSounds provides enabled, content = content)
}

/**
 * An icon button that toggles an [AnchoredPopup] anchored to it. The trigger wraps [IconButton]; the
 * panel is supplied by the caller as a [content] slot that receives a `dismiss` function.
 *
 * @see AnchoredPopup
 */
@ExperimentalDesignUiApi
@Composable
fun AnchoredPopupButton(
    icon: String,
    contentDescription: String,
    modifier: Modifier = Modifier,
    placement: Placement = Placement.BelowEnd,
    gap: Dp = POPUP_GAP,
    enabled: Boolean = true,
    style: IconButtonStyle = IconButtonStyle.Ghost,
    size: ControlSize = ControlSize.Regular,
    interactionSource: MutableInteractionSource? = null,
    selectedWhenOpen: Boolean = false,
    tooltip: String? = contentDescription,
    tooltipPlacement: TooltipPlacement = TooltipPlacement.BelowCenter,
    sound: UiSound = UiSound.Click,
    popupSounds: Boolean = LocalPopupSounds.current,
    content: @Composable (dismiss: () -> Unit) -> Unit,
) {
    // The tooltip is hidden while open so it does not sit over the panel. The button shows
    // selected only when selectedWhenOpen is true and the popup is open.
    PopupButtonFrame(
        contentDescription, modifier, placement, gap, enabled, popupSounds, content
    ) { open, toggle, m ->
        IconButton(
            icon = icon, contentDescription = contentDescription, onClick = toggle, modifier = m,
            enabled = enabled, style = style, size = size, selected = selectedWhenOpen && open,
            tooltip = if (open) null else tooltip, tooltipPlacement = tooltipPlacement,
            interactionSource = interactionSource, active = open, sound = sound
        )
    }
}

/**
 * Same as the icon overload, but the trigger draws the given painter.
 */
@ExperimentalDesignUiApi
@Composable
fun AnchoredPopupButton(
    painter: Painter,
    contentDescription: String,
    modifier: Modifier = Modifier,
    placement: Placement = Placement.BelowEnd,
    gap: Dp = POPUP_GAP,
    enabled: Boolean = true,
    style: IconButtonStyle = IconButtonStyle.Ghost,
    size: ControlSize = ControlSize.Regular,
    interactionSource: MutableInteractionSource? = null,
    selectedWhenOpen: Boolean = false,
    tooltip: String? = contentDescription,
    tooltipPlacement: TooltipPlacement = TooltipPlacement.BelowCenter,
    sound: UiSound = UiSound.Click,
    popupSounds: Boolean = LocalPopupSounds.current,
    content: @Composable (dismiss: () -> Unit) -> Unit,
) {
    PopupButtonFrame(
        contentDescription, modifier, placement, gap, enabled, popupSounds, content
    ) { open, toggle, m ->
        IconButton(
            painter = painter, contentDescription = contentDescription, onClick = toggle, modifier = m,
            enabled = enabled, style = style, size = size, selected = selectedWhenOpen && open,
            tooltip = if (open) null else tooltip, tooltipPlacement = tooltipPlacement,
            interactionSource = interactionSource, active = open, sound = sound
        )
    }
}

/**
 * Variant with a caller-supplied [trigger], given `open`, a toggle, and the trigger modifier to apply.
 */
@ExperimentalDesignUiApi
@Composable
fun AnchoredPopupButton(
    contentDescription: String,
    trigger: @Composable (open: Boolean, toggle: () -> Unit, triggerModifier: Modifier) -> Unit,
    modifier: Modifier = Modifier,
    placement: Placement = Placement.BelowEnd,
    gap: Dp = POPUP_GAP,
    enabled: Boolean = true,
    popupSounds: Boolean = LocalPopupSounds.current,
    content: @Composable (dismiss: () -> Unit) -> Unit,
) = PopupButtonFrame(
    contentDescription, modifier, placement, gap, enabled, popupSounds, content, trigger
)

/** Shared open-state / dismissal / sound-scope / a11y frame; [button] supplies the trigger. */
@Composable
private fun PopupButtonFrame(
    contentDescription: String,
    modifier: Modifier,
    placement: Placement,
    gap: Dp,
    enabled: Boolean,
    popupSounds: Boolean,
    content: @Composable (() -> Unit) -> Unit,
    button: @Composable (open: Boolean, toggle: () -> Unit, triggerModifier: Modifier) -> Unit,
) {
    // Open state lives here, not with the caller. It starts closed and is lost when this frame
    // leaves composition.
    var open by remember { mutableStateOf(false) }
    // The same trigger object goes to the button's modifier and to AnchoredPopup. That shared
    // object is what anchors the panel to this button.
    val trigger = rememberPopupTrigger()
    // The caller's value, restored around [content] inside the popup.
    val inherited = LocalPopupSounds.current
    // Close the popup when the button is disabled.
    LaunchedEffect(enabled) { if (!enabled) open = false }
    Box(modifier, contentAlignment = Alignment.TopStart) {
        // Keyed on enabled so the lambda sees the current value. Toggling while disabled does
        // nothing, even if a stale trigger still calls it.
        val toggle = remember(enabled) { { if (enabled) open = !open } }
        button(open, toggle, Modifier.popupTrigger(trigger))
        // [popupSounds] applies to the popup itself; [content] sees the caller's value again.
        CompositionLocalProvider(LocalPopupSounds provides popupSounds) {
            // Not keyed, because it only writes open. Its identity stays the same across
            // recompositions, so the dismiss passed to content is always this one.
            val dismiss = remember { { open = false } }
            AnchoredPopup(open, dismiss, placement, gap, trigger = trigger) {
                // Nested popups opened from inside content follow the caller's sound setting, not
                // this button's popupSounds override.
                CompositionLocalProvider(LocalPopupSounds provides inherited) {
                    // Runs inside the popup content, so the description is announced only while
                    // the panel is composed.
                    Announce(contentDescription)
                    content(dismiss)
                }
            }
        }
    }
}
