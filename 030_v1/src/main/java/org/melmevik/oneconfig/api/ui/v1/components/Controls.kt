/*
 * Builds settings-style rows and a square icon button on the OneConfig theme. The public ToggleRow
 * makes a whole row clickable and flips `checked` on click, while its switch or checkbox only
 * draws state. ControlRow shares the same layout but adds no click handling. Both lay out through
 * the private RowLayout, which places a label and description column beside a trailing slot. The
 * hidden deprecated IconButton overloads build a LegacyIconButtonFrame, and the hidden ToggleRow
 * and TabRow overloads call their current versions with fixed defaults.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.DeprecationLevel
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.a11y.A11yRole
import org.melmevik.oneconfig.api.ui.v1.a11y.Motion
import org.melmevik.oneconfig.api.ui.v1.a11y.focusRing
import org.melmevik.oneconfig.api.ui.v1.a11y.isKeyboardMode
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme

// Size of the checkbox check glyph and of the square legacy icon button.
private val CHECK_SIZE = 20.dp
private val LEGACY_ICON_BUTTON_SIZE = 34.dp

/**
 * Icon-only button kept for binary compatibility.
 *
 * @see ControlRow
 */
@Deprecated("Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@ExperimentalOneConfigUiApi
@Composable
fun IconButton(
    iconName: String,
    tooltip: String?,
    modifier: Modifier,
    onClick: () -> Unit,
) = LegacyIconButton(iconName, tooltip, modifier, TooltipPlacement.BelowStart, onClick, null, OneConfigTheme.current.textColor, null)

/**
 * Icon button kept for binary compatibility.
 *
 * @see ControlRow
 */
@Deprecated("Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@ExperimentalOneConfigUiApi
@Composable
fun IconButton(
    iconName: String,
    tooltip: String?,
    label: String?,
    modifier: Modifier,
    background: Color?,
    tint: Color,
    placement: TooltipPlacement,
    onClick: () -> Unit,
) = LegacyIconButton(iconName, tooltip, modifier, placement, onClick, label, tint, background)

/**
 * Icon button kept for binary compatibility.
 *
 * @see ControlRow
 */
@Deprecated("Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@ExperimentalOneConfigUiApi
@Composable
fun IconButton(
    tooltip: String?,
    label: String?,
    modifier: Modifier,
    background: Color?,
    placement: TooltipPlacement,
    onClick: () -> Unit,
    glyph: @Composable () -> Unit,
) = LegacyIconButtonFrame(tooltip, label, modifier, background, placement, onClick, glyph)

/**
 * Puts a 16dp named Icon, tinted with `tint`, into the shared icon-button frame, so the
 * string-icon overloads and the glyph overload look and behave alike.
 */
@Composable
private fun LegacyIconButton(
    iconName: String,
    tooltip: String?,
    modifier: Modifier,
    placement: TooltipPlacement,
    onClick: () -> Unit,
    label: String?,
    tint: Color,
    background: Color?,
) = LegacyIconButtonFrame(
    tooltip = tooltip,
    label = label,
    modifier = modifier,
    background = background,
    placement = placement,
    onClick = onClick,
) {
    // The icon gets no content description of its own, because the frame's clickable already
    // announces `label ?: tooltip`.
    Icon(iconName, null, Modifier.size(16.dp), tint)
}

/**
 * Draws a fixed-size square that changes its border on hover. It shows a tooltip while the pointer
 * hovers it, or while it holds focus in keyboard mode. Focus and hover are tracked here so the
 * tooltip check can use both.
 */
@Composable
private fun LegacyIconButtonFrame(
    tooltip: String?,
    label: String?,
    modifier: Modifier,
    background: Color?,
    placement: TooltipPlacement,
    onClick: () -> Unit,
    glyph: @Composable () -> Unit,
) {
    val theme = OneConfigTheme.current
    // One source feeds both `hoverable` and `oneConfigClickable`, so `hovered` reflects the same
    // interactions the click handler sees.
    val source = remember { MutableInteractionSource() }
    val hovered by source.collectIsHoveredAsState()
    // Set by `onFocusChanged` in the modifier chain. Focus alone does not open the tooltip unless
    // `isKeyboardMode()` is also true.
    var focused by remember { mutableStateOf(false) }
    val keyboard = isKeyboardMode()
    // A null background animates as fully transparent, so the fill can fade in or out when a
    // caller switches between a color and null.
    val fill by animateColorAsState(background ?: Color.Transparent)
    // Keeps the border color's hue and fades only its alpha. With a theme border alpha of 0.4, the
    // hairline animates between 0 (not hovered) and 0.4 (hovered).
    val hairline by animateColorAsState(theme.borderColor.copy(alpha = if (hovered) theme.borderColor.alpha else 0f))

    val shape = theme.buttonShape
    // The label is preferred for accessibility, and the tooltip is the fallback. If both are null,
    // the click target has no description.
    val description = label ?: tooltip
    // The chain already applies `focusRing(shape)` and shows hover through the border. For that
    // reason the clickable is told to draw neither its own ring nor its own indication.
    Box(
        modifier = modifier
            .size(LEGACY_ICON_BUTTON_SIZE)
            .focusRing(shape)
            .clip(shape)
            .background(fill, shape)
            .border(1.dp, hairline, shape)
            .hoverable(source)
            .onFocusChanged { focused = it.isFocused }
            .oneConfigClickable(
                description,
                onClick,
                shape = shape,
                focusRing = false,
                interactionSource = source,
                indication = false,
            ),
        contentAlignment = Alignment.Center,
    ) {
        glyph()
        // The tooltip renders inside the Box, so it appears and disappears with the same
        // recomposition that changes `hovered` or `focused`.
        if (tooltip != null && (hovered || (focused && keyboard))) TooltipPopup(tooltip, Modifier, placement)
    }
}

/**
 * A clickable row with a label, an optional description and an inert switch or checkbox.
 *
 * @see ControlRow
 */
@ExperimentalOneConfigUiApi
@Composable
fun ToggleRow(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    description: String? = null,
    enabled: Boolean = true,
    control: ToggleControl = ToggleControl.Checkbox,
    framed: Boolean = true,
    size: ControlSize = ToggleRowDefaults.size,
    interactionSource: MutableInteractionSource? = null,
    trackColor: Color = Color.Unspecified,
    contentPadding: PaddingValues? = null,
) {
    val theme = OneConfigTheme.current
    // A caller-supplied source lets the caller observe the row's interactions. Without one, a
    // remembered source keeps hover state stable across recompositions.
    val source = interactionSource ?: remember { MutableInteractionSource() }
    val hovered by source.collectIsHoveredAsState()
    val shape = theme.buttonShape
    // A row whose padding reaches the start or end edge uses the item indication instead of the framed one.
    val layoutDirection = LocalLayoutDirection.current
    // Example: `PaddingValues(start = 0.dp, end = 16.dp)` gives `flush = true`, so the clickable
    // uses `ControlDefaults.item`. A null `contentPadding` always gives false.
    val flush = contentPadding != null && (
        contentPadding.calculateStartPadding(layoutDirection) == 0.dp ||
            contentPadding.calculateEndPadding(layoutDirection) == 0.dp
    )
    // The border brightens to the secondary text color only when the row is both hovered and
    // enabled. A disabled row keeps the plain border.
    val rowBorder by Motion.animateColorAsState(
        if (hovered && enabled) theme.textColorSecondary else theme.borderColor,
        label = "toggleRowBorder",
    )

    // A framed row draws its own ring, background and border. So the clickable below gets
    // `focusRing = !framed` and `indication = !framed`, and each visual is drawn exactly once.
    val itemFrame = if (framed) {
        Modifier
            .focusRing(shape)
            .clip(shape)
            .background(theme.componentBackground, shape)
            .border(1.dp, rowBorder, shape)
    } else {
        // An unframed row adds nothing here, and the clickable's own focus ring and indication
        // take over.
        Modifier
    }

    // The whole row is the toggle. A click calls `onCheckedChange(!checked)`, and the spoken label
    // joins label and description, such as "Sync, Every hour". A disabled row fades to
    // `theme.disabledAlpha` through the graphics layer and passes `enabled = false` to the
    // clickable.
    RowLayout(
        label = label,
        description = description,
        size = size,
        modifier = modifier
            .fillMaxWidth()
            .graphicsLayer { alpha = if (enabled) 1f else theme.disabledAlpha }
            .then(itemFrame)
            .oneConfigClickable(
                label = description?.let { "$label, $it" } ?: label,
                onClick = { onCheckedChange(!checked) },
                role = if (control == ToggleControl.Switch) A11yRole.Switch else A11yRole.Checkbox,
                enabled = enabled,
                checked = checked,
                shape = shape,
                focusRing = !framed,
                interactionSource = source,
                recipe = if (flush) ControlDefaults.item else ControlDefaults.framed,
                indication = !framed,
            ),
        contentPadding = contentPadding,
        trailing = {
            // The control is inert — the whole row carries the click and semantics.
            when (control) {
                // The hover highlight reaches the track only while the row is enabled, and
                // `trackColor` passes through unchanged.
                ToggleControl.Switch -> org.melmevik.design.ui.components.SwitchTrack(checked, hovered && enabled, trackColor, Modifier)
                // The checkbox shares the row's hover state in the same way as the switch, but
                // takes no track color.
                ToggleControl.Checkbox -> org.melmevik.design.ui.components.CheckboxBox(checked, hovered && enabled, Modifier)
            }
        },
    )
}

/**
 * A label + optional description shell for an arbitrary trailing control.
 * For the standard on/off row use [ToggleRow].
 *
 * @param enabled False fades the row.
 * @param size Visual density preset.
 * @param trailing The control or row of controls at the trailing edge.
 */
@ExperimentalOneConfigUiApi
@Composable
fun ControlRow(
    label: String,
    modifier: Modifier = Modifier,
    description: String? = null,
    enabled: Boolean = true,
    size: ControlSize = ToggleRowDefaults.size,
    trailing: @Composable RowScope.() -> Unit,
) {
    // The theme is read here only for `disabledAlpha`, used to fade the row.
    val theme = OneConfigTheme.current
    // Unlike ToggleRow there is nothing to click here, so disabling is purely visual — the control
    // sits in the trailing slot and keeps its own semantics.
    RowLayout(
        label = label,
        description = description,
        size = size,
        modifier = modifier
            .fillMaxWidth()
            .graphicsLayer { alpha = if (enabled) 1f else theme.disabledAlpha },
        contentPadding = null,
        trailing = trailing,
    )
}

/**
 * The shared label/description column and trailing slot. A non-null [contentPadding] replaces the
 * row's own minimum height and insets.
 */
@Composable
private fun RowLayout(
    label: String,
    description: String?,
    size: ControlSize,
    modifier: Modifier,
    contentPadding: PaddingValues?,
    trailing: @Composable RowScope.() -> Unit,
) {
    val theme = OneConfigTheme.current
    val typography = theme.typography

    // A caller-given padding fully replaces the defaults, so no minimum height applies. Without
    // it, the row gets `size.height` as its minimum height and horizontal insets. Vertical insets
    // are added only when a description makes the row two lines tall.
    val frame = if (contentPadding != null) {
        modifier.padding(contentPadding)
    } else {
        modifier
            .heightIn(min = size.height)
            .padding(
                horizontal = ToggleRowDefaults.horizontalPadding,
                vertical = if (description != null) ToggleRowDefaults.verticalPadding else 0.dp,
            )
    }
    // Children are centered vertically, so a single-line label lines up with a taller trailing
    // control.
    Row(
        frame,
        horizontalArrangement = Arrangement.spacedBy(ToggleRowDefaults.contentSpacing),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1 makes the text column take all width left after the trailing content is
        // measured, and a long label wraps instead of pushing the control out.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(theme.spacing.xxs),
            horizontalAlignment = Alignment.Start,
        ) {
            // Compact rows use the body style shrunk to 13sp. Every other size uses the body style
            // unchanged.
            Text(
                text = label,
                modifier = Modifier,
                color = theme.textColor,
                style = if (size == ControlSize.Compact) typography.body.copy(fontSize = 13.sp) else typography.body,
                textAlign = TextAlign.Start,
            )
            if (description != null) {
                // The description is a second, smaller line in the secondary text color, spaced
                // from the label by `theme.spacing.xxs`.
                Text(
                    text = description,
                    modifier = Modifier,
                    color = theme.textColorSecondary,
                    style = typography.small,
                    textAlign = TextAlign.Start,
                )
            }
        }
        // Trailing content runs in this Row's scope, so callers can place several controls or use
        // RowScope modifiers there.
        trailing()
    }
}

/**
 * Checkbox row kept for binary compatibility.
 *
 * @see ControlRow
 */
@Deprecated("Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@ExperimentalOneConfigUiApi
@Composable
fun ToggleRow(
    label: String,
    checked: Boolean,
    modifier: Modifier,
    onToggle: () -> Unit,
) = ToggleRow(label, checked, { _ -> onToggle() }, modifier)

/**
 * Tab row kept for binary compatibility.
 *
 * @see ControlRow
 */
@Deprecated("Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@ExperimentalOneConfigUiApi
@Composable
fun <T : Any> TabRow(
    tabs: List<TabItem<T>>,
    selected: T,
    modifier: Modifier,
    onSelect: (T) -> Unit,
) = TabRow(tabs, selected, onSelect, modifier, size = ControlSize.Large)
