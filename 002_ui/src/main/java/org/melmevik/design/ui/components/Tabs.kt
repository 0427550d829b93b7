package org.melmevik.design.ui.components

import androidx.compose.animation.core.animateIntOffsetAsState
import androidx.compose.animation.core.animateIntSizeAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.A11yRole
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.design.ui.theme.concentric

/** Default thickness of the underline indicator. */
private val UNDERLINE_THICKNESS = 2.dp

/** Inset between a track and the tabs inside it. */
private val TRACK_INSET = 2.dp

/**
 * Always returns Color.Transparent. It is a lambda rather than a plain Color value.
 */
private val SegmentTabTransparentColor: () -> Color = { Color.Transparent }

/**
 * A row of tabs over [tabs], with the tab whose value is [selected] marked in the given [style].
 * Clicking a tab selects it; clicking the selected tab calls [onDeselect] when one is given. Arrow
 * keys move between tabs, selecting as they go with [TabActivation.Automatic].
 *
 * @param fill shares the row's width equally between the tabs.
 * @param track draws the Pill and Segmented styles on a track.
 * @param underlineWidth a fixed width for the Underline indicator; null spans the tab.
 * @param underlineThickness the Underline indicator's thickness.
 * @param badgePlacement where a tab's badge goes.
 * @param tooltipPlacement where tab tooltips appear; null uses the default.
 * @param slide animates the indicator from the old tab to the new one.
 * @param sound played on selection; null plays none.
 */
@ExperimentalDesignUiApi
@Composable
fun <T> TabRow(
    tabs: List<TabItem<T>>,
    selected: T,
    onSelect: (T) -> Unit,
    modifier: Modifier = Modifier,
    style: TabStyle = TabStyle.Pill,
    size: ControlSize = ControlSize.Regular,
    fill: Boolean = true,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
    tooltipPlacement: TooltipPlacement? = TooltipDefaults.placement,
    sound: UiSound? = UiSound.Click,
    onDeselect: ((T) -> Unit)? = null,
    track: Boolean = true,
    underlineWidth: Dp? = null,
    badgePlacement: TabBadgePlacement = TabBadgePlacement.Inline,
    activation: TabActivation = TabActivation.Automatic,
    underlineThickness: Dp? = null,
    slide: Boolean = false,
) {
    val theme = PolyTheme.current
    val accent = PolyTheme.accent
    val focus = remember(tabs.size) { ChoiceFocus(tabs.size) }
    val indicator = remember(tabs.size) { SlidingIndicatorState(tabs.size) }
    val selectedIndex = tabs.indexOfFirst { it.value == selected }
    val tracked = track && (style == TabStyle.Pill || style == TabStyle.Segmented)
    val shape = if (style == TabStyle.Segmented) theme.shapes.field else theme.shapes.pill
    val innerShape = if (tracked) shape.concentric(TRACK_INSET) else shape
    val thickness = underlineThickness ?: UNDERLINE_THICKNESS
    val indicatorColor = when (style) {
        TabStyle.Underline -> accent
        TabStyle.Chips -> accent.copy(alpha = 0.2f)
        else -> theme.componentBackground
    }
    // The sliding indicator follows the selected tab's measured bounds.
    val target = indicator.bounds(selectedIndex.coerceAtLeast(0))
    val slideSpec = Motion.tweenSpec<IntOffset>(Motion.standard)
    val animatedOffset by animateIntOffsetAsState(target.topLeft, slideSpec, label = "tabIndicatorOffset")
    val animatedSize by animateIntSizeAsState(target.size, Motion.tweenSpec(Motion.standard), label = "tabIndicatorSize")
    val density = LocalDensity.current
    Box(
        modifier
            .alpha(if (enabled) 1f else theme.disabledAlpha)
            .then(if (tracked) Modifier.background(theme.chipBackground, shape).border(1.dp, theme.borderColor, shape) else Modifier)
            .onGloballyPositioned { indicator.attachContainer(it) },
    ) {
        if (slide && selectedIndex >= 0 && animatedSize != IntSize.Zero) {
            val underline = style == TabStyle.Underline
            val width = with(density) { (underlineWidth?.takeIf { underline } ?: animatedSize.width.toDp()) }
            val x = animatedOffset.x + if (underline && underlineWidth != null) ((animatedSize.width - with(density) { underlineWidth.roundToPx() }) / 2) else 0
            Box(
                Modifier
                    .offset { IntOffset(x, if (underline) animatedOffset.y + animatedSize.height - thickness.roundToPx() else animatedOffset.y) }
                    .width(width)
                    .height(if (underline) thickness else with(density) { animatedSize.height.toDp() })
                    .background(indicatorColor, if (underline) theme.shapes.pill else innerShape),
            )
        }
        Row(
            Modifier
                .selectableGroup()
                .then(if (tracked) Modifier.padding(TRACK_INSET) else Modifier)
                .onPreviewKeyEvent { event ->
                    if (!enabled) return@onPreviewKeyEvent false
                    val next = choiceKeyTarget(event, focus.focused.takeIf { it >= 0 } ?: selectedIndex, tabs.size)
                        ?: return@onPreviewKeyEvent false
                    runCatching { focus.requesters[next].requestFocus() }
                    if (activation == TabActivation.Automatic && tabs[next].enabled) onSelect(tabs[next].value)
                    true
                },
            horizontalArrangement = Arrangement.spacedBy(if (style == TabStyle.Chips) 6.dp else 0.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            tabs.forEachIndexed { index, tab ->
                val isSelected = index == selectedIndex
                val tabModifier = tab.modifier
                    .then(if (fill) Modifier.weightIn(this) else Modifier)
                    .focusRequester(focus.requesters[index])
                    .onFocusChanged { if (it.isFocused) focus.focused = index else if (focus.focused == index) focus.focused = -1 }
                    .onGloballyPositioned { indicator.attachItem(index, it) }
                val body = @Composable {
                    Tab(
                        tab = tab,
                        selected = isSelected,
                        style = style,
                        size = tab.size ?: size,
                        shape = innerShape,
                        // The sliding indicator draws the selection itself, so the tab draws none.
                        drawIndicator = !slide,
                        indicatorColor = indicatorColor,
                        underlineWidth = underlineWidth,
                        thickness = thickness,
                        badgePlacement = badgePlacement,
                        enabled = enabled && tab.enabled,
                        sound = sound,
                        interactionSource = tab.interactionSource ?: interactionSource.takeIf { index == 0 },
                        modifier = if (tab.tooltip == null) tabModifier else Modifier,
                        onClick = {
                            if (isSelected && onDeselect != null) onDeselect(tab.value) else onSelect(tab.value)
                        },
                    )
                }
                if (tab.tooltip != null) {
                    TooltipBox(tab.tooltip, tabModifier, placement = tooltipPlacement ?: TooltipDefaults.placement) { body() }
                } else {
                    body()
                }
            }
        }
    }
}

/** Gives a tab an equal share of the row's width. */
private fun Modifier.weightIn(scope: RowScope): Modifier = with(scope) { weight(1f) }

/** One tab: optional icon, label and badge, with its own selection indicator unless one slides. */
@OptIn(ExperimentalDesignUiApi::class)
@Composable
private fun <T> Tab(
    tab: TabItem<T>,
    selected: Boolean,
    style: TabStyle,
    size: ControlSize,
    shape: Shape,
    drawIndicator: Boolean,
    indicatorColor: Color,
    underlineWidth: Dp?,
    thickness: Dp,
    badgePlacement: TabBadgePlacement,
    enabled: Boolean,
    sound: UiSound?,
    interactionSource: MutableInteractionSource?,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    val theme = PolyTheme.current
    val metrics = ControlDefaults.metrics(size)
    val content = if (selected) theme.textColor else theme.textColorSecondary
    val underline = style == TabStyle.Underline
    val fillColor = if (drawIndicator && selected && !underline) indicatorColor else SegmentTabTransparentColor()
    Row(
        modifier = modifier
            .heightIn(min = size.height)
            .then(if (style == TabStyle.Chips) Modifier.border(1.dp, if (selected) PolyTheme.accent else theme.borderColor, shape) else Modifier)
            .background(fillColor, shape)
            .then(
                if (drawIndicator && selected && underline) {
                    Modifier.drawBehind {
                        val area = this.size
                        val w = underlineWidth?.toPx() ?: area.width
                        val h = thickness.toPx()
                        drawRect(indicatorColor, Offset((area.width - w) / 2f, area.height - h), androidx.compose.ui.geometry.Size(w, h))
                    }
                } else {
                    Modifier
                },
            )
            .control(
                label = tab.label,
                onClick = onClick,
                role = A11yRole.Tab,
                enabled = enabled,
                selected = selected,
                shape = shape,
                sound = sound,
                interactionSource = interactionSource,
                recipe = ControlDefaults.Item,
            )
            .padding(horizontal = metrics.horizontalPadding),
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        when {
            tab.iconPainter != null -> Icon(tab.iconPainter, contentDescription = null, modifier = Modifier.size(metrics.iconSize), tint = content)
            tab.icon != null -> Icon(tab.icon, contentDescription = null, modifier = Modifier.size(metrics.iconSize), tint = content)
        }
        if (tab.label.isNotEmpty()) {
            Text(tab.label, color = content, style = theme.typography.label, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        val badge = tab.badge
        val showBadge = badge != null && (badgePlacement != TabBadgePlacement.Count || selected)
        if (showBadge && badge != null) {
            Badge(badge, modifier = if (badgePlacement == TabBadgePlacement.Corner) Modifier.padding(start = 2.dp) else Modifier, contentDescription = tab.badgeDescription)
        }
    }
}

/**
 * A row of chips over [options] with the one equal to [selected] marked; choosing a chip selects
 * its option.
 */
@ExperimentalDesignUiApi
@Composable
fun <T> SegmentedChips(
    options: List<T>,
    selected: T,
    onSelect: (T) -> Unit,
    modifier: Modifier = Modifier,
    label: (T) -> String = { it.toString() },
    enabled: Boolean = true,
    size: ControlSize = ChipDefaults.size,
) {
    Row(
        modifier.selectableGroup(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        for (option in options) {
            Chip(
                label = label(option),
                selected = option == selected,
                onClick = { onSelect(option) },
                enabled = enabled,
                size = size,
                role = A11yRole.RadioButton,
            )
        }
    }
}
