package org.melmevik.design.ui.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.InternalDesignUiApi

/**
 * Slot-based context menu: [content] is composed inside a ColumnScope. The overload below takes a
 * ready-made list of entries instead. Both forward their parameters unchanged to the same
 * implementation, so [expanded], [offset], [onDismiss] and [modifier] mean the same in each.
 */
@ExperimentalDesignUiApi
@Composable
public fun ContextMenu(
    expanded: Boolean,
    offset: DpOffset,
    onDismiss: () -> Unit,
    modifier: Modifier? = null,
    content: @Composable ColumnScope.() -> Unit,
): Unit = MenuKt__ContextMenuKt.ContextMenu(expanded, offset, onDismiss, modifier, content)

/**
 * [ContextMenu] overload that renders [entries] directly.
 */
@ExperimentalDesignUiApi
@Composable
public fun ContextMenu(
    expanded: Boolean,
    offset: DpOffset,
    onDismiss: () -> Unit,
    entries: List<MenuEntry>,
    modifier: Modifier? = null,
): Unit = MenuKt__ContextMenuKt.ContextMenu(expanded, offset, onDismiss, entries, modifier)

/**
 * Creates and remembers a [ContextMenuState] that is closed when it leaves composition.
 * [popupSounds] enables its open/close sounds.
 */
@ExperimentalDesignUiApi
@Composable
public fun rememberContextMenuState(
    popupSounds: Boolean = false,
): ContextMenuState = MenuKt__ContextMenuKt.rememberContextMenuState(popupSounds)

/**
 * Installs a context-menu host around [content]; triggers below it read the host through
 * [localContextMenuHost].
 */
@InternalDesignUiApi
@ExperimentalDesignUiApi
@Composable
public fun ContextMenuRoot(
    content: @Composable () -> Unit,
): Unit = MenuKt__ContextMenuKt.ContextMenuRoot(content)

/**
 * Marks a node as a context-menu trigger: a secondary press on it invokes [entries] and shows the
 * returned entries in a menu anchored at the press position. [entries] runs at press time, not
 * composition time, and an empty list opens nothing. [onOpened] is handed to the host together
 * with the claimed menu, and [popupSounds] enables the menu's open/close sounds.
 */
@ExperimentalDesignUiApi
public fun Modifier.contextMenu(
    enabled: Boolean = true,
    onOpened: (() -> Unit)? = null,
    popupSounds: Boolean = false,
    entries: () -> List<MenuEntry>,
): Modifier = MenuKt__ContextMenuKt.contextMenu(this, enabled, onOpened, popupSounds, entries)

/**
 * The [ContextMenuHostState] hosting triggered menus in this subtree.
 */
public val localContextMenuHost: ProvidableCompositionLocal<ContextMenuHostState>
    get() = MenuKt__ContextMenuKt.getLocalContextMenuHost()

/**
 * Implements [contextMenu] once a [ContextMenuHostState] is known.
 */
@Composable
internal fun Modifier.contextMenuTrigger(
    host: ContextMenuHostState,
    onOpened: (() -> Unit)?,
    entries: () -> List<MenuEntry>,
    popupSounds: Boolean = false,
): Modifier = MenuKt__ContextMenuKt.contextMenuTrigger(this, host, onOpened, entries, popupSounds)

/**
 * Draws the menu currently open in [host], if any.
 */
@Composable
internal fun ContextMenuLayer(host: ContextMenuHostState): Unit = MenuKt__ContextMenuKt.ContextMenuLayer(host)

/**
 * The [UiSound] used by menu items.
 */
public val localMenuSound: ProvidableCompositionLocal<UiSound>
    get() = MenuKt__MenuKt.getLocalMenuSound()

/**
 * Public menu row. Compared with [MenuItemRow], it adds [danger] and has no radio, reserveCheck,
 * reserveIcon, submenu or styledLabel parameters. [checked] has three states: null is distinct
 * from false, just as [MenuItemRow] defaults reserveCheck to `checked != null`. When [danger] is
 * set, [dangerColor] defaults to Color.Unspecified.
 */
@ExperimentalDesignUiApi
@Composable
@Suppress("LongParameterList")
public fun MenuItem(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier? = null,
    icon: String? = null,
    painter: Painter? = null,
    detail: String? = null,
    style: ControlStyle? = null,
    size: MenuItemSize? = null,
    enabled: Boolean = true,
    selected: Boolean = false,
    checked: Boolean? = null,
    shortcutHint: String? = null,
    badge: String? = null,
    tooltip: String? = null,
    danger: Boolean = false,
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    interactionSource: MutableInteractionSource? = null,
    sound: UiSound? = null,
    dangerColor: Color = Color.Unspecified,
): Unit = MenuKt__MenuKt.MenuItem(label, onClick, modifier, icon, painter, detail, style, size, enabled, selected, checked, shortcutHint, badge, tooltip, danger, leading, trailing, interactionSource, sound, dangerColor)

/**
 * Shared menu-row renderer behind [MenuItem]. With [styledLabel] set it is drawn in place of the
 * plain [label]; with [submenu] set the row opens a nested menu.
 */
@Composable
@Suppress("LongParameterList")
public fun MenuItemRow(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier? = null,
    icon: String? = null,
    painter: Painter? = null,
    detail: String? = null,
    style: ControlStyle? = null,
    size: MenuItemSize? = null,
    enabled: Boolean = true,
    selected: Boolean = false,
    checked: Boolean? = null,
    shortcutHint: String? = null,
    badge: String? = null,
    tooltip: String? = null,
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    interactionSource: MutableInteractionSource? = null,
    radio: Boolean = false,
    reserveCheck: Boolean = checked != null,
    reserveIcon: Boolean = false,
    submenu: (@Composable (MenuNavItem) -> Unit)? = null,
    styledLabel: AnnotatedString? = null,
    sound: UiSound? = null,
    dangerColor: Color = Color.Unspecified,
): Unit = MenuKt__MenuKt.MenuItemRow(label, onClick, modifier, icon, painter, detail, style, size, enabled, selected, checked, shortcutHint, badge, tooltip, leading, trailing, interactionSource, radio, reserveCheck, reserveIcon, submenu, styledLabel, sound, dangerColor)

/**
 * The shared menu surface around [content], bounded by [maxHeight]. The optional [surface]
 * wrapper adjusts the surface modifier; [tabNavigation] enables Tab navigation between rows.
 */
@ExperimentalDesignUiApi
@Composable
public fun MenuSurface(
    modifier: Modifier? = null,
    maxHeight: Dp = Dp.Unspecified,
    surface: (@Composable (Modifier) -> Modifier)? = null,
    tabNavigation: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
): Unit = MenuKt__MenuKt.MenuSurface(modifier, maxHeight, surface, tabNavigation, content)

/**
 * Provides [surface] as the menu surface modifier for menus composed inside [content].
 */
@ExperimentalDesignUiApi
@Composable
public fun ProvideMenuSurface(
    surface: @Composable (Modifier) -> Modifier,
    content: @Composable () -> Unit,
): Unit = MenuKt__MenuKt.ProvideMenuSurface(surface, content)

/**
 * The panel holding a menu's [content], bounded by [maxHeight].
 */
@Composable
internal fun MenuPanel(
    modifier: Modifier,
    maxHeight: Dp,
    inner: Modifier? = null,
    content: @Composable ColumnScope.() -> Unit,
): Unit = MenuKt__MenuKt.MenuPanel(modifier, maxHeight, inner, content)

/**
 * Renders [entries] as a [MenuSurface]; [onSelect] runs when an entry is selected.
 */
@ExperimentalDesignUiApi
@Composable
@Suppress("LongParameterList")
public fun MenuList(
    entries: List<MenuEntry>,
    onSelect: () -> Unit,
    modifier: Modifier? = null,
    size: MenuItemSize? = null,
    surface: (@Composable (Modifier) -> Modifier)? = null,
    tabNavigation: Boolean = false,
): Unit = MenuKt__MenuKt.MenuList(entries, onSelect, modifier, size, surface, tabNavigation)

/**
 * Hosts custom [content] inside a menu.
 */
@Composable
internal fun MenuCustomSlot(
    content: @Composable () -> Unit,
): Unit = MenuKt__MenuKt.MenuCustomSlot(content)
