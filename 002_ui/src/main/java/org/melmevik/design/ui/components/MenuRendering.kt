/*
 * Renders menu entries as Compose rows, sending each entry kind to its own composable. Action
 * rows, icon buttons and radio rows share one click order: when the menu should close, close it
 * first; then run the handler; when it stays open, call the LocalMenuRefresh callback so the open
 * menu redraws. Keyboard navigation state travels through LocalMenuLevel. An action with children
 * gets a SubmenuPopup, which makes a child MenuNavLevel, links it into its parent while composed,
 * and provides it to the nested MenuEntryItems. The file also defines an outset modifier element.
 */
package org.melmevik.design.ui.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.a11y.A11y
import org.melmevik.design.ui.a11y.A11yRole
import org.melmevik.design.ui.a11y.focusRing
import org.melmevik.design.ui.a11y.isKeyboardMode
import org.melmevik.design.ui.a11y.notFocusable
import org.melmevik.design.ui.internal.components.RetainedPopup
import org.melmevik.design.ui.theme.PolyTheme
import androidx.compose.ui.node.ModifierNodeElement

/**
 * Defaults to null, so when nothing provides it, clicks that keep the menu open skip the refresh.
 */
internal val LocalMenuRefresh = staticCompositionLocalOf<(() -> Unit)?> { null }

/** Sequentially renders each [MenuEntry] by its type. */
@Composable
internal fun MenuEntryItems(entries: List<MenuEntry>, onSelect: () -> Unit, size: MenuItemSize) {
    // && binds tighter than ||, so this reads as (an action with non-null checked) or (any radio
    // group). It is computed over the whole list so every action row reserves the same check
    // column. For example, one checkable action among three makes all three reserve it.
    val hasCheckable = entries.any { it is MenuAction && it.checked != null || it is MenuRadioGroup<*> }
    // Any action with an icon, painter or leading slot makes every action and radio row reserve an
    // icon column, so labels stay aligned.
    val hasIcons = entries.any { it is MenuAction && (it.icon != null || it.painter != null || it.leading != null) }
    for (entry in entries) {
        when (entry) {
            is MenuAction -> MenuActionRow(entry, onSelect, size, hasCheckable, hasIcons)
            is MenuSeparator -> Divider(Modifier.padding(vertical = MenuDefaults.itemSpacing))
            is MenuHeading -> MenuHeadingText(entry.text, size)
            is MenuRadioGroup<*> -> MenuRadioRows(entry, onSelect, size, hasIcons)
            is MenuIconRow -> MenuIconRowItems(entry, onSelect)
            is MenuCustomItem -> MenuCustomSlot(entry.content)
        }
    }
}

/** A single action row; offers a submenu popup when it has children inside a navigable menu. */
@Composable
private fun MenuActionRow(action: MenuAction, onSelect: () -> Unit, size: MenuItemSize, hasCheckable: Boolean, hasIcons: Boolean) {
    val level = LocalMenuLevel.current
    val refresh = LocalMenuRefresh.current
    // The larger of the row's own size and the menu-wide size wins, which needs MenuItemSize to be
    // comparable.
    val effectiveSize = maxOf(action.size, size)
    // A submenu is offered only when the action has children and a navigation level is present.
    // Outside a navigable menu the children are not shown.
    val trailing: (@Composable (MenuNavItem) -> Unit)? = if (action.children.isNotEmpty() && level != null) {
        { nav -> SubmenuPopup(level, nav, action.children, onSelect, size) }
    } else {
        null
    }
    // In onClick, a dismissing action calls onSelect before its handler. A non-dismissing one runs
    // the handler and then refreshes, so a changed checked state shows at once. The tooltip is the
    // disabled reason, passed only while the action is disabled.
    MenuItemRow(
        label = action.label,
        onClick = {
            if (action.dismissOnClick) onSelect()
            action.onClick()
            if (!action.dismissOnClick) refresh?.invoke()
        },
        icon = action.icon,
        painter = action.painter,
        detail = action.detail,
        style = action.style,
        size = effectiveSize,
        enabled = action.enabled,
        checked = action.checked,
        shortcutHint = action.shortcutHint,
        badge = action.badge,
        tooltip = action.disabledReason?.takeIf { !action.enabled },
        leading = action.leading,
        reserveCheck = hasCheckable,
        reserveIcon = hasIcons,
        submenu = trailing,
        dangerColor = action.dangerColor,
    )
}

/** A non-interactive section label. */
@Composable
private fun MenuHeadingText(text: String, size: MenuItemSize) {
    val theme = PolyTheme.current
    // Start and end padding use size.inset, matching the item rows, and the text is marked as a
    // heading for accessibility.
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = size.inset, top = 6.dp, end = size.inset, bottom = 2.dp)
            .semantics { heading() },
        color = theme.mutedText,
        style = theme.typography.captionMedium,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

/** A block of radio rows over the group's options. */
@Composable
private fun <T> MenuRadioRows(group: MenuRadioGroup<T>, onSelect: () -> Unit, size: MenuItemSize, hasIcons: Boolean) {
    val refresh = LocalMenuRefresh.current
    // A row is checked when its option equals group.selected. If nothing matches, no row is
    // checked; if several options equal it, all of them are.
    for (option in group.options) {
        MenuItemRow(
            label = group.label(option),
            onClick = {
                if (group.closeOnSelect) onSelect()
                group.onSelect(option)
                if (!group.closeOnSelect) refresh?.invoke()
            },
            size = size,
            checked = option == group.selected,
            radio = true,
            reserveIcon = hasIcons,
        )
    }
}

/** A horizontal row of icon buttons. */
@Composable
private fun MenuIconRowItems(row: MenuIconRow, onSelect: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = MenuDefaults.contentPadding, vertical = MenuDefaults.itemSpacing),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        for (item in row.items) MenuIconButton(item, onSelect)
    }
}

/** One compact icon button of an [MenuIconRow]; carries a tooltip and joins keyboard nav. */
@Composable
private fun MenuIconButton(action: MenuAction, onSelect: () -> Unit) {
    val level = LocalMenuLevel.current
    // One source feeds both the hover state read here and the button, so hovering the button
    // drives MenuNavHover.
    val interaction = remember { MutableInteractionSource() }
    val hovered by interaction.collectIsHoveredAsState()
    val keyboardMode = isKeyboardMode()
    val refresh = LocalMenuRefresh.current
    val activate: () -> Unit = {
        if (action.dismissOnClick) onSelect()
        action.onClick()
        if (!action.dismissOnClick) refresh?.invoke()
    }
    // Keyboard activation plays a click sound before activating, while pointer clicks call
    // activate directly. nav may be null, which the checks below handle.
    val nav = rememberMenuNavItem(level, action.label, action.enabled, false, activate = { playUiSound(UiSound.Click); activate() })
    MenuNavHover(level, nav, hovered)
    // Highlighted only when this button's nav item is, by identity, the level's highlighted item.
    val keyHl = nav != null && level?.highlighted === nav
    // A disabled action with a reason shows that reason; otherwise the label is shown.
    val tooltip = action.disabledReason?.takeIf { !action.enabled } ?: action.label
    // Keyed on both values, so the announcement repeats when keyboard mode turns on while this
    // button is highlighted.
    LaunchedEffect(keyHl, keyboardMode) { if (keyHl && keyboardMode) A11y.focused(tooltip, A11yRole.Button, null, null) }
    // The focus ring uses the same shape as the button drawn below: the icon-button shape for
    // icons, the button shape for text.
    val sh = if (action.painter != null || action.icon != null) IconButtonDefaults.shape(IconButtonStyle.Ghost) else ButtonDefaults.shape
    val modifier = Modifier.menuNavPosition(nav).focusRing(sh, keyHl)
    Box(modifier) {
        // Inside a navigation level the inner button is marked notFocusable. The nav position and
        // focus ring stay on the outer Box.
        val base = if (level != null) Modifier.notFocusable() else Modifier
        when {
            action.painter != null -> IconButton(
                painter = action.painter, contentDescription = action.label, onClick = activate,
                modifier = base, enabled = action.enabled, tooltip = tooltip,
                size = ControlSize.Compact, danger = action.danger,
                dangerColor = action.dangerColor, interactionSource = interaction,
            )
            action.icon != null -> IconButton(
                icon = action.icon, contentDescription = action.label, onClick = activate,
                modifier = base, enabled = action.enabled, tooltip = tooltip,
                size = ControlSize.Compact, danger = action.danger,
                dangerColor = action.dangerColor, interactionSource = interaction,
            )
            else -> TextButton(
                text = action.label, onClick = activate, modifier = base,
                style = if (action.danger) ControlStyle.Danger else ControlStyle.Ghost,
                size = ControlSize.Compact, enabled = action.enabled, leading = action.leading,
                interactionSource = interaction, dangerColor = action.dangerColor,
            )
        }
        // This tooltip is for keyboard highlight. The hover tooltip comes from the tooltip
        // argument of the button.
        if (rememberTooltipShown(keyHl && keyboardMode)) TooltipPopup(tooltip, Modifier, placement = TooltipPlacement.BelowCenter)
    }
}

/** Shows [owner]'s child entries as a nested navigation level in a retained popup. */
@Composable
private fun SubmenuPopup(parent: MenuNavLevel, owner: MenuNavItem, entries: List<MenuEntry>, onSelect: () -> Unit, size: MenuItemSize) {
    val controller = parent.controller
    // Remembered per parent and owner, so a different owner gets a fresh level.
    val child = remember(parent, owner) { MenuNavLevel(controller, parent) }
    DisposableEffect(child) {
        parent.child = child
        onDispose {
            // Only clears the link if it still points at this child, so a newer submenu that
            // replaced it stays linked.
            if (parent.child === child) parent.child = null
        }
    }
    // Escape closes only the child level, leaving the parent menu open.
    EscapeCloses { parent.closeChild() }
    // When navigation asked to focus into this submenu, highlight its first entry after a frame.
    LaunchedEffect(child) {
        // The request is cleared at once so it is acted on only once. Waiting a frame lets the
        // child entries compose and register their nav items before highlightFirst runs.
        if (controller.focusFirstOf === owner) {
            controller.focusFirstOf = null
            withFrameNanos {}
            child.highlightFirst()
        }
    }
    MenuHoverIntentEffect(child)
    // Places the popup on the end side of its anchor, separated by submenuGap.
    val anchored = rememberAnchoredPosition(Placement.End, MenuDefaults.submenuGap)
    // No dismiss callback is passed, so the popup goes away through parent.closeChild or when it
    // leaves composition.
    RetainedPopup(
        position = anchored,
        onDismiss = null,
        canConsumeMouse = false,
    ) {
        // Nested items read child as their level, so their nav items join it and deeper submenus
        // chain off it.
        CompositionLocalProvider(LocalMenuLevel provides child) {
            MenuPanel(Modifier, maxHeight = popupMaxHeight()) {
                MenuEntryItems(entries, onSelect, size)
            }
        }
    }
}

/**
 * Appends an OutsetElement that carries the given Dp.
 */
internal fun Modifier.outset(by: Dp): Modifier = this.then(OutsetElement(by))

/**
 * As a data class it compares by its value, so Compose reuses the existing node and calls update
 * when by changes, instead of create.
 */
private data class OutsetElement(val by: Dp) : ModifierNodeElement<OutsetNode>() {
    override fun create() = OutsetNode(by)
    override fun update(node: OutsetNode) {
        node.by = by
    }
}
