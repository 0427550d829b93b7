/*
 * A Compose filled button whose look depends on a ButtonStyle, the pointer's hover state and an
 * enabled flag. The two short overloads forward to the full one with no icon and enabled set to
 * true, and the first also picks Secondary. The full version reads the theme and tracks hover
 * through one interaction source that it shares with the click handler. It then works out the
 * background, text and border colors for the style, animates the background and border, and lays
 * out an optional icon beside a single-line label in a padded row.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.a11y.A11yRole
import org.melmevik.oneconfig.api.ui.v1.a11y.a11y
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme

/**
 * Fraction of the way from the base fill toward white on hover; a 0.10 lift moves each channel 10%
 * closer to white.
 */
private const val FILLED_HOVER_LIFT = 0.10f
/**
 * Alpha given to DangerColor for the outline Danger style, at rest and when hovered while enabled.
 */
private const val DANGER_REST_ALPHA = 0.12f
private const val DANGER_HOVER_ALPHA = 0.20f

/** The secondary filled button at the default minimum height (32dp). */
@ExperimentalOneConfigUiApi
@Composable
fun TextButton(
    label: String,
    modifier: Modifier,
    onClick: () -> Unit,
) = TextButton(label, null, modifier, ButtonStyle.Secondary, true, onClick)

/** A filled button at the default minimum height (32dp). */
@ExperimentalOneConfigUiApi
@Composable
fun TextButton(
    label: String,
    modifier: Modifier,
    style: ButtonStyle,
    onClick: () -> Unit,
) = TextButton(label, null, modifier, style, true, onClick)

/** Full-fidelity filled button with optional icon and explicit enabled state. */
@ExperimentalOneConfigUiApi
@Composable
fun TextButton(
    label: String,
    icon: String?,
    modifier: Modifier,
    style: ButtonStyle,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val theme = OneConfigTheme.current
    // Remembered so the same source survives recomposition; hoverable and onClick both receive it,
    // so hover and click share one interaction stream.
    val interaction = remember { MutableInteractionSource() }
    // Turns true only while the pointer is over the row, because the row attaches hoverable to
    // this source.
    val hovered by interaction.collectIsHoveredAsState()

    // The Danger alpha checks enabled as well, so a disabled Danger button keeps the 0.12 rest
    // alpha even under the pointer.
    val baseBackground = when (style) {
        ButtonStyle.Primary -> OneConfigTheme.accent
        ButtonStyle.DangerFilled -> DangerColor
        ButtonStyle.Danger -> DangerColor.copy(
            alpha = if (hovered && enabled) DANGER_HOVER_ALPHA else DANGER_REST_ALPHA
        )
        ButtonStyle.Secondary -> theme.componentBackground
    }
    val textColor = when (style) {
        ButtonStyle.Primary -> theme.accentTextColor
        ButtonStyle.DangerFilled -> Color.White
        ButtonStyle.Danger -> DangerColor
        ButtonStyle.Secondary -> theme.textColor
    }
    // Primary and danger-filled lift by 10% on hover. Outline danger instead strengthens
    // its transparent fill; secondary strengthens its stroke.
    val lifted = style == ButtonStyle.Primary || style == ButtonStyle.DangerFilled
    // Animates toward the new target color whenever hover, enabled or style changes, so the lift
    // fades in and out instead of jumping.
    val background by animateColorAsState(
        if (lifted && hovered && enabled) lerp(baseBackground, Color.White, FILLED_HOVER_LIFT)
        else baseBackground
    )
    // Styles other than Secondary use the animated fill as their border, so the 1dp stroke merges
    // into the background.
    val rest = if (style == ButtonStyle.Secondary) theme.borderColor else background
    // Only Secondary changes its stroke on hover, to textColorSecondary, and only while enabled.
    val borderColor by animateColorAsState(
        if (style == ButtonStyle.Secondary) when {
            hovered && enabled -> theme.textColorSecondary
            else -> rest
        } else rest
    )

    val shape = theme.buttonShape
    // Clipping comes before background so the fill follows the theme shape, and padding comes last
    // so it sits inside the border. Hoverable is attached even when disabled, but every hover
    // effect is gated on enabled, and the accessibility role, click and hand cursor are added only
    // when enabled.
    Row(
        modifier = modifier
            // Disabled buttons are drawn at half opacity and get no click handling.
            .graphicsLayer { this.alpha = if (enabled) 1f else 0.5f }
            .heightIn(min = 32.dp)
            .clip(shape)
            .background(background, shape)
            .border(1.dp, borderColor, shape)
            .hoverable(interaction)
            .then(
                if (enabled) Modifier
                    .a11y(label, A11yRole.Button, null, null, shape, true)
                    .onClick(interaction, onClick)
                    .pointerHoverIcon(PointerIcon.Hand)
                else Modifier
            )
            .padding(horizontal = 16.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            // The icon is tinted with the label color and sits 8dp from the label, with both
            // centred in the row.
            Icon(icon, textColor, Modifier.size(16.dp))
        }
        // Button text is single-line; keep long labels from bleeding into neighbouring content.
        Text(
            label,
            Modifier,
            textColor,
            13.sp,
            null,
            BaselineShift.None,
            FontWeight.Normal,
            TextAlign.Center,
            1,
            TextOverflow.Ellipsis,
        )
    }
}
