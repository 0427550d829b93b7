package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.center
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositeShader
import androidx.compose.ui.graphics.LinearGradientShader
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.toggle.v1.ModToggle
import org.melmevik.oneconfig.internal.ui.themes.accent
import org.melmevik.oneconfig.internal.ui.themes.accentEnd

private fun Modifier.dropSlotOutline(shape: Shape, alpha: () -> Float, color: Color = accent): Modifier = drawWithCache {
    val outline = shape.createOutline(size, layoutDirection, this)
    // Dashes are 6dp on, 4dp off, converted at the current density.
    val dash = PathEffect.dashPathEffect(floatArrayOf(6.dp.toPx(), 4.dp.toPx()))
    val stroke = Stroke(1.5.dp.toPx(), pathEffect = dash)
    onDrawBehind {
        val a = alpha()
        // alpha is read at draw time, so changes repaint without rebuilding the cached outline and
        // stroke.
        if (a == 0f) return@onDrawBehind
        // Fill at 8% and dashed stroke at 60% of alpha. With a = 0.5 that gives 0.04 and 0.30.
        drawOutline(outline, color.copy(alpha = 0.08f * a))
        drawOutline(outline, color.copy(alpha = 0.60f * a), style = stroke)
    }
}

/**
 * How tall the mod card glow is. This is in Dp so it's density dependent.
 */
private val ModCardGlowHeight = 22.dp

/**
 * Toggles the mod, or calls [open] instead when enabling a mod that still needs setup.
 */
private fun toggleModCard(toggle: ModToggle?, open: () -> Unit, enabled: MutableState<Boolean>) {
    if (toggle != null) {
        // Only enabling can route to setup. Disabling always toggles directly.
        if (!enabled.value && toggle.needsSetup()) {
            open()
        } else {
            // The enabled state takes the value the toggle reports back, not the requested one, so
            // it tracks whatever the toggle actually accepted.
            toggle.isEnabled = !enabled.value
            enabled.value = toggle.isEnabled
        }
    }
}

private fun Modifier.modCardVignette(vignetteColor: Color, glowStrength: State<Float>): Modifier {
    // a soft vignette over the whole card, plus an accent glow along its bottom edge
    return drawWithCache {
        val vignette = Brush.radialGradient(
            colors = listOf(
                vignetteColor.copy(alpha = 0f),
                vignetteColor.copy(alpha = 0.04f),
                vignetteColor.copy(alpha = 0.08f),
            ),
            center = size.center,
            radius = size.minDimension * 0.9f
        )
        // Capped so the glow never exceeds the card and glowTop never goes negative. At density 2
        // the glow is 44px, so on a 30px card it becomes 30px with glowTop 0.
        val glowHeight = ModCardGlowHeight.toPx().coerceAtMost(size.height)
        val glowTop = size.height - glowHeight
        val uiLeft = Offset.Zero
        val uiRight = Offset(size.width, 0f)
        val alphaTop = Offset(0f, glowTop)
        val alphaBottom = Offset(0f, size.height)

        val accentGradient = LinearGradientShader(uiLeft, uiRight, listOf(accent, accentEnd))
        val tranparencyGradient = LinearGradientShader(
            alphaTop,
            alphaBottom,
            colors = listOf(accent.copy(alpha = 0f), accent.copy(alpha = 0.20f), accent.copy(alpha = 0.40f)),
            colorStops = listOf(0f, 0.4f, 1f)
        )

        // the horizontal accent gradient, masked by the vertical alpha gradient
        val glow = ShaderBrush(CompositeShader(accentGradient, tranparencyGradient, BlendMode.DstIn))

        onDrawBehind {
            drawRect(vignette)
            // glowStrength is read here, so its changes only redraw and leave the cached shaders
            // alone.
            drawRect(
                brush = glow,
                topLeft = Offset(0f, glowTop),
                size = Size(size.width, glowHeight),
                alpha = glowStrength.value,
            )
        }
    }
}

/**
 * Draws the card's status dot inside its ring, with a glow behind it when the mod has a toggle.
 */
private fun DrawScope.drawModCardDot(
    toggle: ModToggle?,
    glow: Brush,
    glowRadius: Float,
    ringOutline: Outline,
    ringBrush: Brush,
    dotInset: Float,
    dotOutline: Outline,
    dotBrush: Brush,
    dot: Color,
) {
    if (toggle != null) {
        drawCircle(brush = glow, radius = glowRadius)
    }
    drawOutline(ringOutline, ringBrush)
    // dotOutline is in dot-local coordinates, shifted by dotInset inside the ring.
    translate(dotInset, dotInset) {
        if (toggle != null) {
            drawOutline(dotOutline, dotBrush)
        } else {
            drawOutline(dotOutline, dot)
        }
    }
}

private fun Modifier.modCardFocus(): Modifier = focusProperties {
    // Cards are skipped by focus traversal.
    canFocus = false
}
