@file:JvmName("MenuKt")
@file:JvmMultifileClass

package org.melmevik.design.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.A11yRole
import org.melmevik.design.ui.a11y.focusRing
import org.melmevik.design.ui.a11y.isKeyboardMode
import org.melmevik.design.ui.a11y.notFocusable
import org.melmevik.design.ui.theme.PolyTheme

/**
 * The [UiSound] played by menu items; null plays none. Dropdowns provide their `sound` through it.
 */
val LocalMenuSound: ProvidableCompositionLocal<UiSound?> = staticCompositionLocalOf { UiSound.Click }

/** The surface wrapper set by [ProvideMenuSurface]; null keeps the default popup surface. */
private val LocalMenuSurface = staticCompositionLocalOf<(@Composable (Modifier) -> Modifier)?> { null }

/** Size of the checkmark / radio column and of leading icons. */
private val MARK_SIZE = 14.dp

/** Diameter of the radio dot. */
private val RADIO_DOT = 6.dp

/**
 * Public menu row. Compared with [MenuItemRow], it adds [danger] and has no radio, reserveCheck,
 * reserveIcon, submenu or styledLabel parameters. [checked] has three states: null is distinct
 * from false, just as [MenuItemRow] defaults reserveCheck to `checked != null`. When [danger] is
 * set, [dangerColor] defaults to Color.Unspecified.
 */
@ExperimentalDesignUiApi
@Composable
@Suppress("LongParameterList")
fun MenuItem(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: String? = null,
    painter: Painter? = null,
    detail: String? = null,
    style: ControlStyle = ControlStyle.Ghost,
    size: MenuItemSize = MenuDefaults.size,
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
    sound: UiSound? = LocalMenuSound.current,
    dangerColor: Color = Color.Unspecified,
) = MenuItemRow(
    label = label,
    onClick = onClick,
    modifier = modifier,
    icon = icon,
    painter = painter,
    detail = detail,
    // A danger item is drawn in the danger style whatever style was passed.
    style = if (danger) ControlStyle.Danger else style,
    size = size,
    enabled = enabled,
    selected = selected,
    checked = checked,
    shortcutHint = shortcutHint,
    badge = badge,
    tooltip = tooltip,
    leading = leading,
    trailing = trailing,
    interactionSource = interactionSource,
    sound = sound,
    dangerColor = dangerColor,
)

/**
 * Shared menu-row renderer behind [MenuItem]. With [styledLabel] set it is drawn in place of the
 * plain [label]; with [submenu] set the row opens a nested menu, composed by [submenu] inside the
 * row while it is open.
 */
@ExperimentalDesignUiApi
@Composable
@Suppress("LongParameterList")
fun MenuItemRow(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: String? = null,
    painter: Painter? = null,
    detail: String? = null,
    style: ControlStyle = ControlStyle.Ghost,
    size: MenuItemSize = MenuDefaults.size,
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
    sound: UiSound? = LocalMenuSound.current,
    dangerColor: Color = Color.Unspecified,
) {
    val theme = PolyTheme.current
    val level = LocalMenuLevel.current
    val source = interactionSource ?: remember { MutableInteractionSource() }
    val hovered by source.collectIsHoveredAsState()
    val hasSubmenu = submenu != null
    // Keyboard activation plays the same sound as a click and then runs the same action.
    val nav = rememberMenuNavItem(level, label, enabled, hasSubmenu, activate = {
        sound?.let(::playUiSound)
        onClick()
    })
    MenuNavHover(level, nav, hovered)
    val highlighted = nav != null && level?.highlighted === nav
    val open = nav != null && level?.openChild === nav
    val shape = MenuDefaults.itemShape
    val danger = style == ControlStyle.Danger || style == ControlStyle.DangerFilled
    val content = if (danger && dangerColor.isSpecified) dangerColor else MenuDefaults.contentColor(style)
    // A submenu row toggles its submenu on click instead of running the action.
    val rowClick: () -> Unit = if (hasSubmenu && level != null && nav != null) {
        { level.toggle(nav, focusFirst = false) }
    } else {
        onClick
    }
    val role = when {
        radio -> A11yRole.RadioButton
        checked != null -> A11yRole.Checkbox
        else -> A11yRole.MenuItem
    }
    val marked = checked == true || (radio && selected)
    val row = @Composable {
        Row(
            modifier = modifier
                .fillMaxWidth()
                .heightIn(min = size.height)
                .menuNavPosition(nav)
                // Inside a navigable menu the ring follows the keyboard highlight, not Compose focus.
                .focusRing(shape, highlighted && isKeyboardMode())
                .clip(shape)
                .background(
                    if ((highlighted || open) && !hovered) theme.textColor.copy(alpha = MenuDefaults.HOVER_ALPHA)
                    else Color.Transparent,
                )
                // Inside a navigable menu the row's own clickable never takes focus; the menu's
                // navigation does.
                .then(if (level != null) Modifier.notFocusable() else Modifier)
                .control(
                    label = label,
                    onClick = rowClick,
                    role = role,
                    enabled = enabled,
                    // A radio row reports its mark as selection; a check row reports its check state.
                    selected = if (radio) marked else selected.takeIf { checked == null },
                    checked = if (radio) null else checked,
                    shape = shape,
                    // A submenu row opens silently; its own items play the sound.
                    sound = if (hasSubmenu) null else sound,
                    interactionSource = source,
                    recipe = ControlDefaults.Item,
                    focusRing = level == null,
                )
                .alpha(if (enabled) 1f else theme.disabledAlpha)
                .padding(horizontal = size.inset),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (reserveCheck || radio) {
                Box(Modifier.size(MARK_SIZE), contentAlignment = Alignment.Center) {
                    when {
                        !marked -> Unit
                        radio -> Box(Modifier.size(RADIO_DOT).clip(CircleShape).background(content))
                        else -> Icon("tick", contentDescription = null, modifier = Modifier.size(MARK_SIZE), tint = content)
                    }
                }
            }
            when {
                leading != null -> leading()
                painter != null -> Icon(painter, contentDescription = null, modifier = Modifier.size(MARK_SIZE), tint = content)
                icon != null -> Icon(icon, contentDescription = null, modifier = Modifier.size(MARK_SIZE), tint = content)
                reserveIcon -> Box(Modifier.size(MARK_SIZE))
            }
            Column(Modifier.weight(1f).padding(vertical = 4.dp)) {
                if (styledLabel != null) {
                    Text(styledLabel, color = content, style = PolyTheme.typography.body, maxLines = 1, overflow = TextOverflow.Ellipsis)
                } else {
                    Text(label, color = content, style = PolyTheme.typography.body, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                if (detail != null) {
                    Text(detail, color = theme.mutedText, style = PolyTheme.typography.caption, maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
            }
            if (badge != null) Badge(badge)
            if (shortcutHint != null) {
                Text(shortcutHint, color = theme.mutedText, style = PolyTheme.typography.caption, maxLines = 1)
            }
            trailing?.invoke()
            if (hasSubmenu) {
                Icon("right-arrow", contentDescription = null, modifier = Modifier.size(MARK_SIZE), tint = theme.mutedText)
            }
        }
    }
    Box {
        if (tooltip != null) TooltipBox(tooltip, content = row) else row()
        // The submenu is composed inside the row, so its popup anchors to the row.
        if (open && submenu != null && nav != null) submenu(nav)
    }
}

/**
 * The shared menu surface around [content], bounded by [maxHeight]. The optional [surface]
 * wrapper adjusts the surface modifier; [tabNavigation] enables Tab navigation between rows.
 *
 * The surface takes focus when it appears and drives keyboard and controller navigation of the
 * rows composed inside it through a [MenuNavController].
 */
@ExperimentalDesignUiApi
@Composable
fun MenuSurface(
    modifier: Modifier = Modifier,
    maxHeight: Dp = Dp.Unspecified,
    surface: (@Composable (Modifier) -> Modifier)? = null,
    tabNavigation: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    val surfaceFocus = remember { FocusRequester() }
    val controller = remember { MenuNavController(surfaceFocus) }
    val controllerFocus = remember(controller) { MenuControllerFocus(controller, surfaceFocus) }
    val focusManager = LocalFocusManager.current
    val rtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val wrap = surface ?: LocalMenuSurface.current
    MenuHoverIntentEffect(controller.root)
    // The surface takes focus once it is composed, so keys reach the menu at once.
    LaunchedEffect(controller) { runCatching { surfaceFocus.requestFocus() } }
    val keyed = modifier
        .focusRequester(surfaceFocus)
        .onFocusChanged(controllerFocus::onFocusChanged)
        .onKeyEvent { event ->
            // Controller events are handled by the focus bridge; everything else by the keyboard
            // navigation, with Tab first when it is enabled.
            controllerFocus.onKey(event, focusManager)
                ?: ((tabNavigation && controller.onTab(event)) || controller.onKey(event, rtl))
        }
        .focusable()
    CompositionLocalProvider(LocalMenuLevel provides controller.root) {
        MenuPanel(
            modifier = if (wrap != null) wrap(keyed) else keyed,
            maxHeight = maxHeight,
            inner = Modifier.focusRequester(controllerFocus.content).focusGroup(),
            content = content,
        )
    }
}

/**
 * Provides [surface] as the menu surface modifier for menus composed inside [content].
 */
@ExperimentalDesignUiApi
@Composable
fun ProvideMenuSurface(
    surface: @Composable (Modifier) -> Modifier,
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(LocalMenuSurface provides surface, content = content)
}

/**
 * The panel holding a menu's [content], bounded by [maxHeight]: the popup surface, the menu
 * width limits and a vertical scroll once the rows outgrow the height. [inner] applies to the
 * scrolled column holding the rows.
 */
@OptIn(ExperimentalDesignUiApi::class)
@Composable
internal fun MenuPanel(
    modifier: Modifier,
    maxHeight: Dp,
    inner: Modifier? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier = modifier
            .widthIn(min = MenuDefaults.minWidth, max = MenuDefaults.maxWidth)
            .then(if (maxHeight.isSpecified) Modifier.heightIn(max = maxHeight) else Modifier)
            .themedSurface(SurfaceKind.Popup, MenuDefaults.shape)
            // Every row is as wide as the widest one.
            .width(IntrinsicSize.Max)
            .verticalScroll(rememberScrollState())
            .padding(MenuDefaults.contentPadding)
            .then(inner ?: Modifier),
        verticalArrangement = Arrangement.spacedBy(MenuDefaults.itemSpacing),
        content = content,
    )
}

/**
 * Renders [entries] as a [MenuSurface]; [onSelect] runs when an entry is selected.
 */
@ExperimentalDesignUiApi
@Composable
@Suppress("LongParameterList")
fun MenuList(
    entries: List<MenuEntry>,
    onSelect: () -> Unit,
    modifier: Modifier = Modifier,
    size: MenuItemSize = MenuDefaults.size,
    surface: (@Composable (Modifier) -> Modifier)? = null,
    tabNavigation: Boolean = false,
) = MenuSurface(modifier, surface = surface, tabNavigation = tabNavigation) {
    // The entries form one selectable group for accessibility; an empty list still shows the
    // surface.
    Column(
        modifier = Modifier.selectableGroup(),
        verticalArrangement = Arrangement.spacedBy(MenuDefaults.itemSpacing),
    ) {
        MenuEntryItems(entries, onSelect, size)
    }
}

/**
 * Hosts custom [content] inside a menu. Outside of a menu the content is emitted as-is; inside one
 * it is grouped for focus navigation.
 */
@OptIn(ExperimentalDesignUiApi::class)
@Composable
internal fun MenuCustomSlot(
    content: @Composable () -> Unit,
) {
    if (LocalMenuLevel.current == null) {
        content()
    } else {
        Column(
            modifier = Modifier.focusGroup(),
            verticalArrangement = Arrangement.spacedBy(MenuDefaults.itemSpacing),
        ) {
            content()
        }
    }
}
