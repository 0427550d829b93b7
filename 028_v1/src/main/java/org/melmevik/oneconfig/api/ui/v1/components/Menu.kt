package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.hoverable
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.isPrimaryPressed
import androidx.compose.ui.input.pointer.isSecondaryPressed
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.round
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.a11y.A11yRole
import org.melmevik.oneconfig.api.ui.v1.a11y.a11y
import org.melmevik.oneconfig.api.ui.v1.internal.componentsBridge
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme
import org.melmevik.oneconfig.api.ui.v1.theme.concentric

private val MENU_INSET = 4.dp
private val MENU_MIN_WIDTH = 170.dp
private val MENU_MAX_WIDTH = 280.dp
private val MENU_TOOLTIP_WIDTH = 320.dp
private const val HOVER_ALPHA = 0.1f

/** The ambient [ContextMenuState], null when no [ContextMenuHost] is above: makes [contextMenu] a no-op then. */
private val LocalContextMenu = staticCompositionLocalOf<ContextMenuState?> { null }

/** A compact, enabled [MenuItem] showing only [label]. */
@Composable
@ExperimentalOneConfigUiApi
public fun MenuItem(label: String, onClick: () -> Unit) {
    MenuItem(label, null, null, MenuItemSize.Compact, false, false, true, null, Modifier, null, onClick)
}

/** A compact, enabled [MenuItem] showing [label] after an optional [icon]. */
@Composable
@ExperimentalOneConfigUiApi
public fun MenuItem(label: String, icon: String?, onClick: () -> Unit) {
    MenuItem(label, icon, null, MenuItemSize.Compact, false, false, true, null, Modifier, null, onClick)
}

/**
 * A dense, selectable row for menus and pickers: a [leading] slot or small [icon], the [label] filling the width with
 * an optional [detail] line under it, and a [tooltip] shown on hover. [selected] fills the row with
 * [OneConfigTheme.accent]; [enabled] dims it and drops the pointer cursor.
 */
@Composable
@ExperimentalOneConfigUiApi
public fun MenuItem(
    label: String,
    icon: String?,
    detail: String?,
    size: MenuItemSize,
    danger: Boolean,
    selected: Boolean,
    enabled: Boolean,
    tooltip: String?,
    modifier: Modifier,
    leading: (@Composable () -> Unit)?,
    onClick: () -> Unit,
) {
    val theme = OneConfigTheme.current
    val accent = OneConfigTheme.accent
    val source = remember { MutableInteractionSource() }
    val hovered by source.collectIsHoveredAsState()

    // Selected wins over danger.
    val base = when {
        selected -> theme.accentTextColor
        danger -> dangerColor
        else -> theme.textColor
    }
    // Disabled rows use the secondary colour whatever their selected or danger state.
    val textColor = if (enabled) base else theme.textColorSecondary
    val background by animateColorAsState(
        when {
            selected -> accent
            // The idle colour is the base at zero alpha rather than a fixed transparent. This way
            // the animation fades only alpha and never passes through another hue.
            enabled && hovered -> base.copy(alpha = HOVER_ALPHA)
            else -> base.copy(alpha = 0f)
        },
        tween(120),
    )
    // Rows sit MENU_INSET inside the popup edge, matching MenuSurface's padding, so their corners
    // follow the popup's.
    val shape = theme.popupShape.concentric(MENU_INSET)
    // Accessibility label: the label, followed by the detail line when there is one.
    val spoken = if (detail == null) label else "$label. $detail"

    Box(modifier, contentAlignment = Alignment.TopStart) {
        // The tooltip composes only while hovered.
        if (tooltip != null && hovered) TooltipPopup(tooltip, TooltipPlacement.AboveCenter, MENU_TOOLTIP_WIDTH)
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = size.height)
                .clip(shape)
                .background(background, shape)
                .hoverable(source)
                .then(
                    if (enabled) {
                        // Disabled rows get no click, accessibility node or hand cursor, only half
                        // opacity.
                        Modifier
                            .a11y(
                                spoken,
                                A11yRole.Button,
                                selected.takeIf { it },
                                null,
                                shape,
                                true,
                            )
                            .onClick(source, onClick)
                            .pointerHoverIcon(PointerIcon.Hand)
                    } else Modifier.graphicsLayer { alpha = 0.5f },
                )
                .padding(horizontal = size.inset, vertical = if (detail == null) 0.dp else 6.dp),
            horizontalArrangement = Arrangement.spacedBy(size.inset),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A leading slot replaces the icon. With neither, the label starts right at the inset.
            when {
                leading != null -> leading()
                icon != null -> Icon(icon, textColor, Modifier.size(size.iconSize))
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    label,
                    Modifier,
                    textColor,
                    size.textSize,
                    null,
                    BaselineShift.None,
                    FontWeight.Normal,
                    TextAlign.Start,
                    1,
                    TextOverflow.Ellipsis,
                )
                // The label is cut to one ellipsized line, while the detail wraps with no line
                // limit. Without a detail the row's height comes from size.height alone.
                if (detail != null) {
                    Text(
                        detail,
                        Modifier,
                        theme.textColorSecondary,
                        11.sp,
                        null,
                        BaselineShift.None,
                        FontWeight.Normal,
                        TextAlign.Start,
                        Int.MAX_VALUE,
                        TextOverflow.Clip,
                    )
                }
            }
        }
    }
}

/**
 * A scrolling popup-surface container for [MenuItem]s and other menu content, with the shared min/max width, inset
 * and gap, via [popupSurface]. [ContextMenu] renders its content inside it.
 */
@Composable
@ExperimentalOneConfigUiApi
public fun MenuSurface(
    modifier: Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The width fits the widest row, clamped to 170–280dp. Rows wanting 120dp get 170dp, and 400dp
    // rows get 280dp and ellipsize. The padding sits inside the scroll, so the inset scrolls with
    // the rows.
    Column(
        componentsBridge()
            .popupSurface(
                modifier
                    .widthIn(min = MENU_MIN_WIDTH, max = MENU_MAX_WIDTH)
                    .width(IntrinsicSize.Max),
                OneConfigTheme.current.popupShape,
            )
            .verticalScroll(rememberScrollState())
            .padding(MENU_INSET),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.Start,
    ) { content() }
}

/** A list of [MenuAction]s rendered as [MenuItem]s in a [MenuSurface], calling [onPicked] on a pick. */
@Composable
@ExperimentalOneConfigUiApi
public fun MenuList(items: List<MenuAction>, onPicked: () -> Unit) {
    MenuList(items, MenuItemSize.Compact, onPicked)
}

/** A list of [MenuAction]s rendered as [MenuItem]s of [size] in a [MenuSurface], calling [onPicked] on a pick. */
@Composable
@ExperimentalOneConfigUiApi
public fun MenuList(items: List<MenuAction>, size: MenuItemSize, onPicked: () -> Unit) {
    MenuSurface(Modifier) {
        // onPicked runs before the item's handler, so the menu is closed first.
        items.forEach { item ->
            MenuItem(
                label = item.label,
                icon = item.icon,
                detail = item.detail,
                size = size,
                danger = item.danger,
                selected = false,
                enabled = item.enabled,
                tooltip = null,
                modifier = Modifier,
                leading = null,
            ) { onPicked(); item.onClick() }
        }
    }
}

/**
 * An anchored context menu: nothing when [expanded] is false, otherwise a popup at [offset] (in the caller's
 * local-layout pixels) holding [content] in a [MenuSurface], dismissed through [onDismiss], also on Escape.
 */
@Composable
@ExperimentalOneConfigUiApi
public fun ContextMenu(
    expanded: Boolean,
    offset: IntOffset,
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Returning here keeps Escape from being bound while the menu is closed.
    if (!expanded) return
    EscapeCloses(onDismiss)
    // The position is kept across recompositions and rebuilt only when offset changes.
    componentsBridge().Popup(remember(offset) { PointPosition(offset, true) }, onDismiss, true) {
        MenuSurface(Modifier, content)
    }
}

/**
 * A context menu shown at [offset] (in the caller's local-layout pixels), dismissed through [onDismiss], also on
 * Escape: nothing when [expanded] is false, otherwise a [MenuList] of [items], each running its handler and closing.
 * The one-call form of the [ContextMenu] block.
 */
@Composable
@ExperimentalOneConfigUiApi
public fun ContextMenu(
    expanded: Boolean,
    offset: IntOffset,
    onDismiss: () -> Unit,
    items: List<MenuAction>,
) {
    if (!expanded) return
    EscapeCloses(onDismiss)
    componentsBridge().Popup(remember(offset) { PointPosition(offset, true) }, onDismiss, true) {
        // A pick calls onDismiss, so choosing an item closes the menu.
        MenuList(items, onDismiss)
    }
}

/**
 * Renders [content] and, above it, the one shared context menu: the rows of whichever [contextMenu]-carrying area was
 * right-clicked last, anchored at that press, dismissed by a pick or Escape.
 *
 * When it's missing, [contextMenu] is a no-op, so place this once at the top of the tree to enable every context menu
 * below.
 */
@Composable
@ExperimentalOneConfigUiApi
public fun ContextMenuHost(content: @Composable () -> Unit) {
    val state = remember { ContextMenuState() }
    CompositionLocalProvider(LocalContextMenu provides state) { content() }
    // The content is provided before this early return, so it always composes. Only the popup is
    // skipped while nothing is open.
    val menu = state.open ?: return
    // Keyed on the open menu, so each newly opened menu gets its own group.
    key(menu) {
        // The identity check makes a late dismiss from a replaced popup a no-op. It only clears
        // the menu it was created for and leaves a newer one open.
        val dismiss = remember(menu) { { if (state.open === menu) state.open = null } }
        EscapeCloses(dismiss)
        // Remembered on the anchor point rather than on the menu record.
        val position = remember(menu.at) { PointPosition(menu.at, false) }
        componentsBridge().Popup(position, dismiss, true) {
            MenuList(menu.items, dismiss)
        }
    }
}

/**
 * Makes a right-click on this area open [items] in the ambient [ContextMenuHost]'s shared menu, at the press point.
 * [items] is read at the press. A no-op when no host provides a [LocalContextMenu].
 */
@Composable
@ExperimentalOneConfigUiApi
public fun Modifier.contextMenu(items: () -> List<MenuAction>): Modifier {
    // With no host, the receiver comes back unchanged.
    val state = LocalContextMenu.current ?: return this
    // The key stays on state alone, so a new items lambda each recomposition doesn't restart the
    // pointer loop. The loop reads it through this instead.
    val latest by rememberUpdatedState(items)
    val holder = remember { CoordinatesHolder() }
    return this
        .onGloballyPositioned { holder.coordinates = it }
        .pointerInput(state) {
            // Keyed on state alone; [latest] follows the caller's current items lambda.
            awaitPointerEventScope {
                while (true) {
                    val event = awaitPointerEvent()
                    // Only a press with the secondary button alone counts. Moves, releases and
                    // presses that include the primary button are skipped.
                    if (event.type != PointerEventType.Press || !event.secondaryPress()) continue
                    // Until the first layout there are no coordinates, so a press that early opens
                    // nothing.
                    val coordinates = holder.coordinates ?: continue
                    val change = event.changes.firstOrNull() ?: continue
                    // The items are read now through the latest lambda, so rows reflect state at
                    // the press, not at composition. The press point is rounded to whole pixels,
                    // for example (10.6, 3.2) becomes (11, 3).
                    state.open = OpenContextMenu(coordinates.localToWindow(change.position).round(), latest())
                    // Consuming the change keeps other pointer handlers from acting on this
                    // right-click.
                    change.consume()
                }
            }
        }
}

/** The secondary button is pressed without the primary one. */
private fun PointerEvent.secondaryPress(): Boolean =
    buttons.isSecondaryPressed &&
        !buttons.isPrimaryPressed
