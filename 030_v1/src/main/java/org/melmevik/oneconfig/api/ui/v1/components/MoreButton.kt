/*
 * Two deprecated composable overloads forward every argument to the design-ui MoreButton of the
 * same shape. On the way, each menu entry, the style, the size and both sounds are converted
 * through toKit. The first overload leaves the open state to the callee. The second takes expanded
 * and onExpandedChange from the caller, who then holds that state. Neither overload keeps state or
 * adds behaviour of its own.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kotlin.ReplaceWith
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit

/**
 * The tooltip defaults to whatever contentDescription resolves to, so passing contentDescription =
 * null without a tooltip also leaves the tooltip null. The popupSounds default is read from
 * LocalPopupSounds at the call site on each composition.
 */
@Composable
@ExperimentalOneConfigUiApi
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.MoreButton. This will be removed in a later release.",
    ReplaceWith(
        "MoreButton(entries = entries, modifier = modifier, contentDescription = contentDescription, " +
            "style = style, size = size, selectedWhenOpen = selectedWhenOpen, sound = sound, " +
            "popupSounds = popupSounds, tooltip = tooltip, menuSound = menuSound)",
        "org.melmevik.design.ui.components.MoreButton",
    ),
)
public fun MoreButton(
    entries: List<MenuEntry>,
    modifier: Modifier = Modifier,
    contentDescription: String? = org.melmevik.design.ui.components.MoreButtonDefaults.contentDescription,
    style: IconButtonStyle = IconButtonStyle.Ghost,
    size: ControlSize = ControlSize.Compact,
    selectedWhenOpen: Boolean = false,
    sound: UiSound? = UiSound.Click,
    popupSounds: Boolean = LocalPopupSounds.current,
    tooltip: String? = contentDescription,
    menuSound: UiSound? = UiSound.Click,
) {
    // The entries.map call builds a new converted list on every recomposition. A null sound or
    // menuSound stays null through the safe call, so silence reaches the callee unchanged.
    org.melmevik.design.ui.components.MoreButton(
        entries = entries.map { entry -> entry.toKit() },
        modifier = modifier,
        contentDescription = contentDescription,
        style = style.toKit(),
        size = size.toKit(),
        selectedWhenOpen = selectedWhenOpen,
        sound = sound?.toKit(),
        popupSounds = popupSounds,
        tooltip = tooltip,
        menuSound = menuSound?.toKit(),
    )
}

/**
 * In this controlled overload, expanded and onExpandedChange go to the callee untouched, so the
 * caller holds the open state. Every other parameter and default matches the first overload.
 */
@Composable
@ExperimentalOneConfigUiApi
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.MoreButton. This will be removed in a later release.",
    ReplaceWith(
        "MoreButton(entries = entries, expanded = expanded, onExpandedChange = onExpandedChange, " +
            "modifier = modifier, contentDescription = contentDescription, style = style, size = size, " +
            "selectedWhenOpen = selectedWhenOpen, sound = sound, popupSounds = popupSounds, " +
            "tooltip = tooltip, menuSound = menuSound)",
        "org.melmevik.design.ui.components.MoreButton",
    ),
)
public fun MoreButton(
    entries: List<MenuEntry>,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    contentDescription: String? = org.melmevik.design.ui.components.MoreButtonDefaults.contentDescription,
    style: IconButtonStyle = IconButtonStyle.Ghost,
    size: ControlSize = ControlSize.Compact,
    selectedWhenOpen: Boolean = false,
    sound: UiSound? = UiSound.Click,
    popupSounds: Boolean = LocalPopupSounds.current,
    tooltip: String? = contentDescription,
    menuSound: UiSound? = UiSound.Click,
) {
    // This uses the same conversions as the first overload.
    org.melmevik.design.ui.components.MoreButton(
        entries = entries.map { entry -> entry.toKit() },
        expanded = expanded,
        onExpandedChange = onExpandedChange,
        modifier = modifier,
        contentDescription = contentDescription,
        style = style.toKit(),
        size = size.toKit(),
        selectedWhenOpen = selectedWhenOpen,
        sound = sound?.toKit(),
        popupSounds = popupSounds,
        tooltip = tooltip,
        menuSound = menuSound?.toKit(),
    )
}
