package org.melmevik.design.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.apache.logging.log4j.LogManager
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.A11yRole
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.a11y.notFocusable
import org.melmevik.design.ui.host.DesignUi
import org.melmevik.design.ui.host.PolyHost
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.design.ui.theme.legibleOn

private val LOGGER = LogManager.getLogger("DesignUI")

/**
 * Text-only crosslink in the accent colour, dimmed by [LINK_REST_ALPHA] at rest and shown at full
 * strength with an underline on hover. Carries no button chrome.
 *
 * @param text Visible label. Accessibility label is reused from this string.
 * @param onClick Invoked on activation.
 * @param enabled When `false`, both colour swap and click-through are blocked.
 * @param style Text style applied to [text]. Defaults to the body style at 13sp with normal weight;
 *   pass any other style to override.
 * @param icon Optional trailing icon rendered at [LINK_ICON_SIZE], tinted with the
 *   resolved text colour (so it stays in sync with the hover state).
 */
@ExperimentalDesignUiApi
@Composable
public fun LinkText(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: String? = null,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
    style: TextStyle? = null,
) {
    // The icon is built as a lambda so it receives the resolved tint rather than a fixed colour.
    LinkTextFrame(text, onClick, modifier, enabled, interactionSource, style, icon?.let { { tint -> Icon(it, null, Modifier.size(LINK_ICON_SIZE), tint) } })
}

/** Painter-icon overload of [LinkText]. */
@ExperimentalDesignUiApi
@Composable
public fun LinkText(
    text: String,
    onClick: () -> Unit,
    icon: Painter,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
    style: TextStyle? = null,
) {
    LinkTextFrame(
        text, onClick, modifier, enabled, interactionSource, style,
        { tint ->
            Image(
                painter = icon,
                contentDescription = null,
                modifier = Modifier.size(LINK_ICON_SIZE),
                colorFilter = ColorFilter.tint(tint),
            )
        },
    )
}

/**
 * Convenience overload that opens [url] in a browser via [DesignUi]'s host `openLink`.
 * @see LinkText
 */
@ExperimentalDesignUiApi
@Composable
public fun LinkText(
    text: String,
    url: String,
    modifier: Modifier = Modifier,
    icon: String? = null,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
    style: TextStyle? = null,
) {
    val host = DesignUi.current
    // Keyed on host and url so the click lambda keeps the same identity until either one changes.
    val onClick = remember(host, url) { { openUrl(host, url) } }
    LinkText(text, onClick, modifier, icon, enabled, interactionSource, style)
}

/**
 * Painter-icon overload that opens [url] in a browser via [DesignUi]'s host `openLink`.
 * @see LinkText
 */
@ExperimentalDesignUiApi
@Composable
public fun LinkText(
    text: String,
    url: String,
    icon: Painter,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
    style: TextStyle? = null,
) {
    val host = DesignUi.current
    val onClick = remember(host, url) { { openUrl(host, url) } }
    LinkText(text, onClick, icon, modifier, enabled, interactionSource, style)
}

@Composable
private fun LinkTextFrame(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier,
    enabled: Boolean,
    interactionSource: MutableInteractionSource?,
    style: TextStyle?,
    icon: (@Composable (Color) -> Unit)?,
) {
    val theme = PolyTheme.current
    // Hover is read from the caller's source when one is given. The fallback is remembered so the
    // hover state survives recomposition.
    val source = interactionSource ?: remember { MutableInteractionSource() }
    val hovered by source.collectIsHoveredAsState()
    // A disabled link never brightens or underlines, even while the pointer is over it.
    val showUnderline = hovered && enabled

    // Resolves the accent to a contrast-safe variant on the page surface. The rest colour dims the
    // resolved accent by LINK_REST_ALPHA; hover returns to full strength.
    val accent = PolyTheme.accent.legibleOn(theme.pageSurface)
    // Scales the accent's own alpha rather than replacing it. An opaque accent rests at 0.85, and
    // one already at 0.8 rests at 0.68.
    val accentMuted = accent.copy(alpha = accent.alpha * LINK_REST_ALPHA)

    val textStyle = style ?: PolyTheme.typography.body.copy(fontSize = 13.sp, fontWeight = FontWeight.Normal)
    val explicitlyUnderlined = textStyle.textDecoration?.contains(TextDecoration.Underline) == true
    val textColor by
        Motion.animateColorAsState(
            target = if (showUnderline) accent else accentMuted,
            spec = Motion.colorSpec(Motion.fast),
            label = "linkText",
        )
    // Remember the lambdas keyed on what they capture; the underline reads the animated colour at
    // draw time, so colour changes don't need a fresh closure.
    val drawGraphics: GraphicsLayerScope.() -> Unit = remember(enabled, theme) {
        { alpha = if (enabled) 1f else theme.disabledAlpha }
    }

    // Keyed only on the two flags the lambda branches on. The colour comes from a State read
    // inside the draw block, so animating it only redraws and never rebuilds this closure.
    val drawUnderline: DrawScope.() -> Unit = remember(showUnderline, explicitlyUnderlined) {
        {
            // A style that already carries an underline keeps its own decoration, so this line is
            // skipped to avoid drawing two.
            if (showUnderline && !explicitlyUnderlined) {
                // The 1dp stroke is centred on y, so it covers the band from 1.5dp to 0.5dp above
                // the bottom edge and stays inside the text bounds.
                val y = size.height - 1.dp.toPx()
                drawLine(
                    color = textColor,
                    start = Offset(0f, y),
                    end = Offset(size.width, y),
                    strokeWidth = 1.dp.toPx(),
                )
            }
        }
    }

    Row(
        modifier = modifier
            .graphicsLayer(drawGraphics)
            .notFocusable()
            .control(
                label = text,
                onClick = onClick,
                role = A11yRole.Link,
                enabled = enabled,
                shape = theme.shapes.small,
                interactionSource = source,
            ),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = text,
            modifier = Modifier.drawBehind(drawUnderline),
            color = textColor,
            style = textStyle,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The icon gets the same animated colour as the text, so both move together on hover.
        icon?.invoke(textColor)
    }
}

/** Opens [url] through [host]'s `openLink`, logging a warning when it fails or throws. */
public fun openUrl(host: PolyHost, url: String) {
    // A throwing openLink is treated the same as one returning false, so either way the URL is
    // logged and never rethrown to the caller.
    val opened = runCatching { host.openLink(url) }.getOrElse { false }
    if (!opened) LOGGER.warn("Could not open {} in a browser", url)
}

private val LINK_ICON_SIZE = 12.dp

private const val LINK_REST_ALPHA = 0.85f
