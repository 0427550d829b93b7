package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.a11y.A11y
import org.melmevik.oneconfig.api.ui.v1.a11y.A11yRole
import org.melmevik.oneconfig.api.ui.v1.a11y.focusRing
import org.melmevik.oneconfig.api.ui.v1.a11y.isKeyboardMode
import org.melmevik.oneconfig.api.ui.v1.a11y.notFocusable
import org.melmevik.oneconfig.api.ui.v1.internal.componentsBridge
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme

/**
 * Provides a callback that asks the open menu to rebuild its entries, so a non-dismissing
 * item can update in place without the menu closing. Null when nothing provides one.
 */
val LocalMenuRefresh: ProvidableCompositionLocal<(() -> Unit)?> =
    staticCompositionLocalOf { null }

/**
 * Renders a list of [MenuEntry] as a vertical stack. Check and icon columns are reserved
 * only when some entry actually shows that affordance, so icon-less rows stay flush.
 */
@Composable
fun MenuEntryItems(
    entries: List<MenuEntry>,
    onSelect: () -> Unit,
    size: MenuItemSize,
) {
    // A check column is reserved if some action has a checkbox or the list holds a radio group;
    // a leading-icon column only if some action has an icon, painter or leading content.
    val reserveCheck = entries.any { (it is MenuAction && it.checked != null) || it is MenuRadioGroup<*> }
    // A column is reserved for the whole list when any single row needs it, so labels line up
    // across all rows.
    val reserveIcon = entries.any { it is MenuAction && (it.icon != null || it.painter != null || it.leading != null) }
    // Every row gets the same reserve flags, so icon-row and custom entries ignore them.
    for (entry in entries) when (entry) {
        is MenuAction -> MenuActionRow(entry, onSelect, size, reserveCheck, reserveIcon)
        is MenuSeparator -> Divider(
            modifier = Modifier.padding(vertical = MenuDefaults.itemSpacing),
        )
        is MenuHeading -> MenuHeadingText(entry.text, size)
        is MenuRadioGroup<*> -> MenuRadioRows(entry, onSelect, size, reserveIcon)
        is MenuIconRow -> MenuIconRowItems(entry, onSelect)
        is MenuCustomItem -> MenuCustomSlot(entry.content)
    }
}

/** A standard/danger/disabled row via [MenuItemRow]; opens a submenu panel when it has children. */
@Composable
private fun MenuActionRow(
    action: MenuAction,
    onSelect: () -> Unit,
    size: MenuItemSize,
    reserveCheck: Boolean,
    reserveIcon: Boolean,
) {
    val level = LocalMenuLevel.current
    val refresh = LocalMenuRefresh.current
    // The larger of the item's own size and the menu's size wins.
    val itemSize = maxOf(action.size, size)
    // Rows with children get a submenu popup when a nav level is available; otherwise they stay plain leaves.
    val openSubmenu: (@Composable (MenuNavItem) -> Unit)? =
        if (action.children.isNotEmpty() && level != null) {
            { owner -> SubmenuPopup(level, owner, action.children, onSelect, size) }
        } else {
            // Without children or without a nav level, the row has no submenu and behaves like any
            // other action.
            null
        }
    // Keyed on action, onSelect and refresh so the callback is rebuilt whenever any of them
    // changes and never calls a stale refresh.
    val onRowClick = remember(action, onSelect, refresh) { {
        // The menu is dismissed before the action runs, so anything the action opens or changes
        // happens after the menu has been asked to close.
        if (action.dismissOnClick) onSelect()
        action.onClick()
        // A non-dismissing action keeps the menu open and asks it to rebuild its items.
        if (!action.dismissOnClick && refresh != null) refresh()
    } }
    MenuItemRow(
        label = action.label,
        onClick = onRowClick,
        icon = action.icon,
        painter = action.painter,
        detail = action.detail,
        style = action.style,
        leading = action.leading,
        dangerColor = action.dangerColor,
        size = itemSize,
        enabled = action.enabled,
        disabledReason = action.disabledReason?.takeIf { !action.enabled },
        checked = action.checked,
        shortcutHint = action.shortcutHint,
        badge = action.badge,
        openSubmenu = openSubmenu,
        reserveCheck = reserveCheck,
        reserveIcon = reserveIcon,
    )
}

/** The muted section title above a cluster of rows. Not selectable, not navigable. */
@Composable
private fun MenuHeadingText(text: String, size: MenuItemSize) {
    val oneTheme = OneConfigTheme.current
    Text(
        text = text,
        style = oneTheme.typography.captionMedium,
        color = oneTheme.mutedText,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = size.inset, end = size.inset, top = 6.dp, bottom = 2.dp)
            .semantics { heading() },
    )
}

/**
 * A group of mutually-exclusive option rows, the selected one shown as checked. Picking an
 * option closes the menu when the group asks for it, otherwise the menu is refreshed in place.
 */
@Composable
private fun <T> MenuRadioRows(
    group: MenuRadioGroup<T>,
    onSelect: () -> Unit,
    size: MenuItemSize,
    reserveIcon: Boolean,
) {
    val refresh = LocalMenuRefresh.current
    for (option in group.options) {
        val label = group.label(option)
        // Each option gets its own remembered callback, keyed on that option and the current
        // refresh.
        val onRadioClick = remember(group, onSelect, option, refresh) { {
            // Same order as MenuActionRow: close first, then report the option, then refresh only
            // if the menu stays open.
            if (group.closeOnSelect) onSelect()
            group.onSelect(option)
            // Stay-open mirror of MenuActionRow.
            if (!group.closeOnSelect && refresh != null) refresh()
        } }
        // The selected option is matched with equals, so at most one row shows as checked only if
        // the options are distinct.
        MenuItemRow(
            label = label,
            onClick = onRadioClick,
            size = size,
            checked = option == group.selected,
            radio = true,
            reserveIcon = reserveIcon,
        )
    }
}

/** A row of small square icon buttons; routes through [MenuIconButton] so nav/semantics hold. */
@Composable
private fun MenuIconRowItems(
    row: MenuIconRow,
    onSelect: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = MenuDefaults.contentPadding, vertical = MenuDefaults.itemSpacing),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        for (action in row.items) {
            MenuIconButton(action, onSelect)
        }
    }
}

/**
 * One element of an icon row: a small icon button (or text fallback) bound to the same
 * `notFocusable` + [menuNavPosition] focus path as a dropdown row, so the icon row takes part
 * in arrow-key navigation. A disabled [action] shows its reason as the tooltip.
 */
@Composable
private fun MenuIconButton(
    action: MenuAction,
    onSelect: () -> Unit,
) {
    val level = LocalMenuLevel.current
    // One source is shared by whichever button variant is drawn, so hover reaches MenuNavHover the
    // same way for all three.
    val source = remember { MutableInteractionSource() }
    val hovered by source.collectIsHoveredAsState()
    val keyboardMode = isKeyboardMode()
    val refresh = LocalMenuRefresh.current
    val onIconClick = remember(action, onSelect, refresh) { {
        if (action.dismissOnClick) onSelect()
        action.onClick()
        // Refresh runs after the action so the rebuilt entries reflect its effect.
        if (!action.dismissOnClick && refresh != null) refresh()
    } }
    // Disabled buttons are not navigable, so arrow keys skip them while hover still shows the
    // reason tooltip.
    val item = rememberMenuNavItem(
        level = level,
        label = action.label,
        navigable = action.enabled,
        compact = false,
        // Nav activation plays the click sound, then runs the action.
        onCommit = remember(onIconClick) {
            { playUiSound(UiSound.Click); onIconClick() }
        },
    )
    MenuNavHover(level, item, hovered)
    // Compared by identity, and false when there is no nav item, which is always the case without
    // a menu level.
    val highlighted = item != null && level?.highlighted === item
    // A disabled icon shows its reason as the tooltip; otherwise the label.
    val tooltipText = action.disabledReason?.takeIf { !action.enabled } ?: action.label
    // Announce the button to assistive tech while it is keyboard-highlighted.
    LaunchedEffect(highlighted, keyboardMode) {
        if (highlighted && keyboardMode) A11y.focused(tooltipText, A11yRole.Button, null, null)
    }
    // The focus ring follows the shape of the button actually drawn.
    val iconShape = if (action.painter == null && action.icon == null) ButtonDefaults.shape else IconButtonDefaults.shape(IconButtonStyle.Ghost)
    Box(modifier = Modifier.menuNavPosition(item).focusRing(iconShape, highlighted), contentAlignment = Alignment.TopStart) {
        // Inside a menu the button itself takes no focus; focus goes through the menu's nav item
        // instead. Outside a menu it keeps normal focus.
        val clickModifier = if (level != null) Modifier.notFocusable() else Modifier
        if (action.painter != null) {
            IconButton(
                painter = action.painter,
                contentDescription = action.label,
                onClick = onIconClick,
                modifier = clickModifier,
                size = ControlSize.Compact,
                danger = action.danger,
                tooltip = tooltipText,
                enabled = action.enabled,
                source = source,
                dangerColor = action.dangerColor,
            )
        } else if (action.icon != null) {
            IconButton(
                icon = action.icon,
                contentDescription = action.label,
                onClick = onIconClick,
                modifier = clickModifier,
                size = ControlSize.Compact,
                danger = action.danger,
                tooltip = tooltipText,
                enabled = action.enabled,
                source = source,
                dangerColor = action.dangerColor,
            )
        } else {
            // No glyph: fall back to a small labelled button so the icon row degrades gracefully.
            TextButton(
                label = action.label,
                onClick = onIconClick,
                modifier = clickModifier,
                style = if (action.danger) ControlStyle.Danger else ControlStyle.Ghost,
                size = ControlSize.Compact,
                enabled = action.enabled,
                leading = action.leading,
                source = source,
                dangerColor = action.dangerColor,
            )
        }
        // Show the tooltip while the button is keyboard-highlighted.
        val tooltipShown = rememberTooltipShown(highlighted && keyboardMode)
        if (tooltipShown) {
            TooltipPopup(
                text = tooltipText,
                modifier = Modifier,
                placement = TooltipPlacement.BelowCenter,
            )
        }
    }
}

/**
 * A submenu panel opened for [owner] on the enclosing menu's [parent] level, anchored at the
 * end of the parent menu. [LocalMenuLevel] is overridden inside the popup so the panel's rows
 * build their own nav scope and can open children in turn.
 */
@Composable
private fun SubmenuPopup(
    parent: MenuNavLevel,
    owner: MenuNavItem,
    entries: List<MenuEntry>,
    onSelect: () -> Unit,
    size: MenuItemSize,
) {
    val controller = parent.controller
    // A new level is built per parent and owner pair, so switching to another owner's submenu
    // starts with fresh nav state.
    val level = remember(parent, owner) { MenuNavLevel(controller, parent = parent) }

    // Register the child level with its parent while this popup is shown.
    DisposableEffect(level) {
        parent.child = level
        onDispose {
            // Clear only if this level is still the registered child; if another submenu has
            // already replaced it, disposing this one must not unregister that newer level.
            if (parent.child === level) parent.child = null
        }
    }

    // Escape closes only this panel.
    val closeChild = remember(parent) { { parent.closeChild() } }
    EscapeCloses(closeChild)

    // When this owner asked for keyboard focus, highlight the panel's first item after one frame.
    LaunchedEffect(level) {
        // Only the owner that requested first-item focus acts on it; the request is consumed
        // before the frame wait so a later popup does not pick it up again.
        if (controller.focusFirstOf !== owner) return@LaunchedEffect
        controller.focusFirstOf = null
        // Waits one frame so the panel's rows exist before highlightFirst runs.
        withFrameNanos { }
        level.highlightFirst()
    }

    MenuHoverIntentEffect(level)

    componentsBridge().Popup(
        rememberAnchoredPosition(Placement.End, MenuDefaults.submenuGap),
        null,
        false,
    ) {
        // Rows inside the popup see the child level, so their own submenus attach to it rather
        // than to the parent.
        CompositionLocalProvider(LocalMenuLevel provides level) {
            // The panel reuses MenuEntryItems, so submenu rows match a regular menu's rows at the same size.
            MenuPanel(Modifier, popupMaxHeight()) {
                // Submenus are built with the menu's size, not the owning row's possibly larger
                // size.
                MenuEntryItems(entries, onSelect, size)
            }
        }
    }
}

/** Appends an [OutsetElement] that grows this element outward by [by]. */
fun Modifier.outset(by: Dp): Modifier = this then OutsetElement(by)
