package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.a11y.A11yRole
import org.melmevik.oneconfig.api.ui.v1.a11y.Motion
import org.melmevik.oneconfig.api.ui.v1.components.oneConfigClickable
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme
import org.melmevik.oneconfig.internal.ui.components.backdropBlur
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

private val LAUNCHER_CONTROL: Dp = 40.dp

private val LAUNCHER_RADIUS: Dp = 14.dp

/** Translucent fill drawn over the backdrop blur. */
private val LAUNCHER_GLASS: Color = Color(0x1FFFFFFF)

private val LAUNCHER_RIM_HOVER: Color = Color(0xFFA8CBFF)

@Composable
private fun LauncherButton(
    label: String,
    onClick: () -> Unit,
    enabled: Boolean,
    rim: () -> Float,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // One source feeds hover, press and the clickable, since the default indication is turned off.
    val source = rememberInteractionSource()
    val hovered by source.collectIsHoveredAsState()
    val pressed by source.collectIsPressedAsState()
    // Disabled buttons never show the hover tint or rim colour.
    val active = hovered && enabled
    val shape = OneConfigTheme.shape(LAUNCHER_RADIUS)
    val hover by Motion.animateFloatAsState(if (active) 1f else 0f, tween(120), "launcherHover")
    val theme = LocalTheme.current
    val rimColor = lerp(theme.borderColor, LAUNCHER_RIM_HOVER, hover)
    // The white wash peaks at 0.08 alpha when fully hovered; at hover 0.5 it is 0.04.
    val fill = 0.08f * hover
    val press by Motion.animateFloatAsState(
        if (pressed && enabled) 0.97f else 1f,
        tween(90),
        "launcherPress",
    )
    // graphicsLayer comes first so the press scale shrinks blur, fill, rim and content together
    // without changing layout. The clip comes after the rim drawing, so the strokes are not cut by
    // the shape.
    Box(
        modifier = modifier
            .graphicsLayer { scaleX = press; scaleY = press }
            .height(LAUNCHER_CONTROL)
            .backdropBlur(shape)
            .background(LAUNCHER_GLASS, shape)
            .drawWithContent {
                // Content is drawn first so the hover tint and rims sit on top of it.
                drawContent()
                val outline = shape.createOutline(size, layoutDirection, this)
                // Skipped while not hovered, so no zero-alpha layer is drawn.
                if (fill > 0f) drawOutline(outline, Color.White.copy(alpha = fill))
                // rim() is read here so its changes only trigger a redraw
                drawOutline(
                    outline,
                    rimColor.copy(alpha = 0.30f * rim().coerceIn(0f, 1f)),
                    style = Stroke(width = 1.5f),
                )
                // The solid 1px rim goes over the wider faint stroke, which shows as a soft glow
                // scaled by rim().
                drawOutline(
                    outline,
                    rimColor,
                    style = Stroke(width = 1f),
                )
            }
            .clip(shape)
            .oneConfigClickable(
                label,
                onClick,
                enabled = enabled,
                role = A11yRole.Button,
                showIndication = false,
                interactionSource = source,
            ),
        contentAlignment = Alignment.Center,
    ) {
        content()
    }
}

/** Progress of [t] through the span starting at [start] of [length], clamped to 0..1. */
private fun stage(t: Float, start: Float, length: Float): Float = ((t - start) / length).coerceIn(0f, 1f)
