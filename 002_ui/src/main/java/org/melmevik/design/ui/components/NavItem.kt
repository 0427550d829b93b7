package org.melmevik.design.ui.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.ColorProducer
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.A11yRole
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.internal.components.glassHover
import org.melmevik.design.ui.theme.PolyTheme

/** Content alpha for rows that are neither selected nor hovered. */
private const val NAV_REST_ALPHA = 0.8f

/**
 * A sidebar navigation row with an optional icon and an optional trailing slot.
 *
 * The row's content colors are strongest on selection, full on hover and dimmed at rest
 * ([NAV_REST_ALPHA]). [trailing] receives a [NavItemState] so custom slots can follow the same
 * colors as the label.
 */
@ExperimentalDesignUiApi
@Composable
public fun NavItem(
    selected: Boolean,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: String? = null,
    trailing: @Composable (RowScope.(NavItemState) -> Unit)? = null,
    enabled: Boolean = true,
    style: ItemSelectionStyle? = null,
    height: Dp = NavItemDefaults.height,
    shape: Shape? = null,
    labelStyle: TextStyle = PolyTheme.typography.body,
    role: A11yRole? = A11yRole.Button,
    /** Click sound; defaults to [UiSound.Click]. */
    sound: UiSound? = UiSound.Click,
    /**
     * Optional custom [ControlIndication], driven from this row's own interaction source.
     * Null adds no extra indication.
     */
    recipe: ControlIndication? = null,
    /**
     * The row's interaction source. It feeds the hover-driven content color, the clickable and a
     * custom [recipe]. When null, one is remembered internally.
     */
    interactionSource: MutableInteractionSource? = null,
) {
    val theme = PolyTheme.current
    val itemShape = shape ?: NavItemDefaults.shape
    val itemStyle = style ?: NavItemDefaults.style
    // One source feeds the hover state, the clickable and a custom recipe, so all three react to
    // the same events.
    val interactions = interactionSource ?: remember { MutableInteractionSource() }
    val hovered by interactions.collectIsHoveredAsState()
    // Hover counts only on enabled rows, so a disabled row never takes the hover color or passes a
    // hover state to itemSelection.
    val active = hovered && enabled

    // Content is strongest on selection, full on hover and dimmed at rest.
    // Trailing slots read the animated values through NavItemState.
    val contentTarget = when {
        // Selection comes before hover, so a hovered selected row keeps the style's selected
        // color.
        selected -> SelectionDefaults.itemContentColor(true, itemStyle)
        active -> theme.textColor
        else -> theme.textColor.copy(alpha = theme.textColor.alpha * NAV_REST_ALPHA)
    }
    val animatedContent = Motion.animateColorAsState(contentTarget, Motion.colorSpec(), "navItemContent")
    val animatedSecondary = Motion.animateColorAsState(
        SelectionDefaults.itemSecondaryColor(selected, itemStyle),
        Motion.colorSpec(),
        "navItemSecondary",
    )
    // Glass hover pull, applied only while the row is enabled.
    val written = if (enabled) {
        Modifier.glassHover(
            itemShape,
            NavItemDefaults.hoverPull,
        ).graphicsLayer {
        }
    } else {
        Modifier
    }
    // The colors are passed as lambdas so each reader gets the current animated value where it
    // uses it.
    val state = NavItemState(
        selected,
        active,
        selected && itemStyle == ItemSelectionStyle.Accent,
        { animatedContent.value },
        { animatedSecondary.value },
    )

    // The alpha is applied before the glass, selection and control modifiers, so a disabled row
    // dims its background as well as its content.
    Row(
        modifier
            .height(height)
            .alpha(
                alpha =
                if (enabled) {
                    1f
                } else {
                    theme.disabledAlpha
                },
            )
            .then(written)
            .itemSelection(selected, itemStyle, itemShape, active)
            // A custom recipe is driven from this row's interaction source.
            .then(if (recipe != null) Modifier.controlInteraction(interactions, itemShape, recipe, enabled, false, null) else Modifier)
            .control(
                label = label,
                onClick = onClick,
                role = role ?: A11yRole.Button,
                enabled = enabled,
                selected = selected,
                shape = itemShape,
                indication = false,
                sound = sound,
                interactionSource = interactions,
            )
            .padding(horizontal = NavItemDefaults.horizontalPadding),
        horizontalArrangement = Arrangement.spacedBy(NavItemDefaults.trailingGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            // The Row already adds trailingGap after the icon, so this padding tops it up to
            // iconGap. With iconGap 8.dp and trailingGap 4.dp, the icon gets 4.dp of end padding
            // and an 8.dp gap overall.
            Icon(
                name = icon,
                contentDescription = null,
                modifier = Modifier.padding(end = NavItemDefaults.iconGap - NavItemDefaults.trailingGap),
                tintProducer = state.content,
            )
        }
        // Without a trailing slot, the weight lets a long label shrink to the space left and
        // ellipsize. fill = false keeps a short label at its own width.
        Text(
            text = label,
            modifier = if (trailing == null) Modifier.weight(1f, fill = false) else Modifier,
            style = labelStyle,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            colorProducer = ColorProducer { animatedContent.value },
        )
        // The trailing slot runs in this RowScope, so it can use Row modifiers such as weight.
        trailing?.invoke(this, state)
    }
}
