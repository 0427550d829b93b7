/*
 * Two deprecated composable overloads forward to the design-ui DropdownMenu, converting this API's
 * menu entries, placement and sound into kit types through toKit. One builds the menu from a list
 * of entries, the other from a column content lambda. The content overload also re-provides this
 * API's sound locals inside the kit menu, so the caller's sound settings reach that content.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import org.melmevik.design.ui.components.DropdownMenu as KitDropdownMenu
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit

/**
 * The ReplaceWith expression keeps every argument name, so the IDE rewrite only changes which
 * function the call resolves to.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.DropdownMenu. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "DropdownMenu(expanded = expanded, onDismiss = onDismiss, entries = entries, modifier = modifier, placement = placement, matchAnchorWidth = matchAnchorWidth, maxHeight = maxHeight, gap = gap, flip = flip, tabNavigation = tabNavigation, sound = sound, popupSounds = popupSounds)",
        "org.melmevik.design.ui.components.DropdownMenu",
    ),
)
/**
 * popupSounds defaults to the LocalPopupSounds value current at the call site, and maxHeight to
 * popupMaxHeight().
 */
@ExperimentalOneConfigUiApi
@Composable
fun DropdownMenu(
    expanded: Boolean,
    onDismiss: () -> Unit,
    entries: List<MenuEntry>,
    modifier: Modifier = Modifier,
    placement: Placement = Placement.BelowStart,
    matchAnchorWidth: Boolean = false,
    maxHeight: Dp = popupMaxHeight(),
    gap: Dp = MenuDefaults.anchorGap,
    flip: Boolean = true,
    tabNavigation: Boolean = false,
    sound: UiSound? = UiSound.Click,
    popupSounds: Boolean = LocalPopupSounds.current,
) {
    // Each entry is converted one by one, keeping list order; a null sound is passed through as
    // null rather than converted.
    KitDropdownMenu(
        expanded = expanded,
        onDismiss = onDismiss,
        entries = entries.map { it.toKit() },
        modifier = modifier,
        placement = placement.toKit(),
        matchAnchorWidth = matchAnchorWidth,
        maxHeight = maxHeight,
        gap = gap,
        flip = flip,
        tabNavigation = tabNavigation,
        sound = sound?.toKit(),
        popupSounds = popupSounds,
    )
}

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.DropdownMenu. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "DropdownMenu(expanded = expanded, onDismiss = onDismiss, modifier = modifier, placement = placement, matchAnchorWidth = matchAnchorWidth, gap = gap, flip = flip, tabNavigation = tabNavigation, sound = sound, popupSounds = popupSounds, content = content)",
        "org.melmevik.design.ui.components.DropdownMenu",
    ),
)
/**
 * This overload has no maxHeight parameter, so the kit menu's own default height limit applies.
 */
@ExperimentalOneConfigUiApi
@Composable
fun DropdownMenu(
    expanded: Boolean,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    placement: Placement = Placement.BelowStart,
    matchAnchorWidth: Boolean = false,
    gap: Dp = MenuDefaults.anchorGap,
    flip: Boolean = true,
    tabNavigation: Boolean = false,
    sound: UiSound? = UiSound.Click,
    popupSounds: Boolean = LocalPopupSounds.current,
    content: @Composable ColumnScope.() -> Unit,
) {
    KitDropdownMenu(
        expanded = expanded,
        onDismiss = onDismiss,
        modifier = modifier,
        placement = placement.toKit(),
        matchAnchorWidth = matchAnchorWidth,
        gap = gap,
        flip = flip,
        tabNavigation = tabNavigation,
        sound = sound?.toKit(),
        popupSounds = popupSounds,
    ) {
        // A DropdownMenu nested in content that omits popupSounds reads LocalPopupSounds, so it
        // inherits this menu's choice; LocalMenuSound carries the unconverted sound down to that
        // content.
        CompositionLocalProvider(
            LocalMenuSound provides sound,
            LocalPopupSounds provides popupSounds,
        ) {
            content()
        }
    }
}
