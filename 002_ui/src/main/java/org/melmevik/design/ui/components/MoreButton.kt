package org.melmevik.design.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * An overflow button that owns its open/closed state. Pairs a "dots-vertical" [IconButton]
 * with a [TriggeredDropdownMenu] placed below its end edge.
 *
 * When the open/closed state has to be controlled from elsewhere, use the controlled overload
 * below instead; this one keeps its own remembered state and forwards everything to it.
 */
@ExperimentalDesignUiApi
@Composable
fun MoreButton(
    entries: List<MenuEntry>,
    modifier: Modifier = Modifier,
    contentDescription: String? = MoreButtonDefaults.contentDescription,
    style: IconButtonStyle? = IconButtonStyle.Ghost,
    size: ControlSize? = ControlSize.Compact,
    selectedWhenOpen: Boolean = false,
    sound: UiSound? = UiSound.Click,
    popupSounds: Boolean = LocalPopupSounds.current,
    tooltip: String? = contentDescription,
    menuSound: UiSound? = UiSound.Click,
) {
    // Starts closed. Plain remember keeps this only while the button stays in composition.
    var expanded by remember { mutableStateOf(false) }
    MoreButton(
        entries = entries,
        expanded = expanded,
        onExpandedChange = { expanded = it },
        modifier = modifier,
        contentDescription = contentDescription,
        style = style,
        size = size,
        selectedWhenOpen = selectedWhenOpen,
        sound = sound,
        popupSounds = popupSounds,
        tooltip = tooltip,
        menuSound = menuSound,
    )
}

/**
 * State-hoisted overload of the [MoreButton] above: the caller owns [expanded] and is told
 * about requested changes through [onExpandedChange]. The button and the menu share one `Box`,
 * and the menu is positioned against the button through a popup trigger.
 */
@ExperimentalDesignUiApi
@Composable
fun MoreButton(
    entries: List<MenuEntry>,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    contentDescription: String? = MoreButtonDefaults.contentDescription,
    style: IconButtonStyle? = IconButtonStyle.Ghost,
    size: ControlSize? = ControlSize.Compact,
    selectedWhenOpen: Boolean = false,
    sound: UiSound? = UiSound.Click,
    popupSounds: Boolean = LocalPopupSounds.current,
    tooltip: String? = contentDescription,
    menuSound: UiSound? = UiSound.Click,
) {
    // Remembered so the button's modifier and the menu keep referring to the same trigger across
    // recompositions.
    val trigger = rememberPopupTrigger()
    // The caller's modifier goes on this Box, not on the button itself.
    Box(modifier = modifier) {
        // active follows expanded on its own, while selected also requires selectedWhenOpen.
        IconButton(
            icon = "dots-vertical",
            contentDescription = contentDescription.orEmpty(),
            onClick = { onExpandedChange(!expanded) },
            // No tooltip while the menu is open.
            tooltip = if (expanded) null else tooltip,
            modifier = Modifier.popupTrigger(trigger),
            style = style ?: IconButtonStyle.Ghost,
            size = size ?: ControlSize.Compact,
            selected = selectedWhenOpen && expanded,
            active = expanded,
            sound = sound,
        )
        // Only the menu sees these locals, so the button's own click sound is unaffected. Since
        // popupSounds defaults to the ambient value, re-providing it changes nothing unless the
        // caller overrides it.
        CompositionLocalProvider(
            LocalPopupSounds provides popupSounds,
            LocalMenuSound provides menuSound,
        ) {
            // Dismissal only requests closing; the menu stays open until the owner of expanded
            // applies false.
            TriggeredDropdownMenu(
                expanded = expanded,
                onDismiss = { onExpandedChange(false) },
                entries = entries,
                trigger = trigger,
                placement = Placement.BelowEnd,
            )
        }
    }
}
