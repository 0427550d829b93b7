/*
 * Draws the small circular toggle indicator on a mod card: a lock icon when locked, otherwise a
 * ring with an optional rotating dot and glow. ModCardToggleContent derives ring colours from the
 * theme accents and builds brushes and outlines inside a remembered drawWithCache block. Each draw
 * pass hands those cached objects to drawModCardToggle. A null toggle gives a faint grey ring with
 * no dot or glow. An enabled toggle adds a radial glow and a gradient dot, while a disabled one
 * gets a flat light dot.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.center
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.toggle.v1.ModToggle
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.themes.accent
import org.melmevik.oneconfig.internal.ui.themes.accentEnd
import org.melmevik.oneconfig.internal.ui.themes.UITheme

private fun drawModCardToggle(
    toggle: ModToggle?,
    enabledGlow: Brush,
    glowRadiusPx: Float,
    ringOutline: Outline,
    ringGradient: Brush,
    dotSizePx: Float,
    dotOutline: Outline,
    dotGradient: Brush,
    dotColor: Color,
    scope: DrawScope,
) = with(scope) {
    // The glow is drawn only for a present, enabled toggle, as a square of side 2 × glowRadiusPx
    // centred on the canvas, so the radial brush reaches its transparent stop at the square's
    // edges.
    if (toggle?.enabled == true) {
        drawRect(
            enabledGlow,
            topLeft = Offset(center.x - glowRadiusPx, center.y - glowRadiusPx),
            size = Size(glowRadiusPx * 2, glowRadiusPx * 2),
        )
    }

    // Only the horizontal offset is given, so the ring shifts 1dp right and not down.
    translate(1.dp.toPx()) {
        drawOutline(ringOutline, ringGradient, style = Stroke(2.dp.toPx()))
    }
    if (toggle != null) {
        // The dot outline is built at the origin with size dotSizePx, so this pivot is the dot's
        // own centre and the dot spins in place before being shifted.
        withTransform({ rotate(toggle.rotation, pivot = Offset(dotSizePx / 2f, dotSizePx / 2f)) }) {
            if (toggle.enabled) {
                // The enabled dot is shifted 2dp right and the disabled one 1.5dp, again
                // horizontally only.
                translate(2.dp.toPx()) {
                    drawOutline(dotOutline, dotGradient)
                }
            } else {
                translate(1.5.dp.toPx()) {
                    drawOutline(dotOutline, dotColor)
                }
            }
        }
    }
}

/**
 * The ring is 10dp across, so its radius of 5dp plus the 3dp glow gives a glow radius of 8dp.
 */
private val ModCardToggleDot = 6.dp

private val ModCardToggleRing = 10.dp
private val ModCardToggleGlow = 3.dp
/**
 * Used both for the ring when no toggle exists and for the dot of a disabled toggle.
 */
private val ModCardToggleUnavailable = Color(0xFFe0e0e0)
private val ModCardToggleRingShade = Color(0xFF707070)

@Composable
private fun ModCardToggleContent(
    locked: Boolean,
    theme: UITheme,
    enabled: MutableState<Boolean>,
    toggle: ModToggle?,
) = if (locked) {
    // A locked card shows a lock tinted with the accent when enabled.value is true, otherwise with
    // the text colour at 60% alpha.
    Icon(
        "lock",
        if (enabled.value) accent else theme.textColor.copy(alpha = 0.6f),
        Modifier.size(ModCardToggleRing)
    )
} else {
    Box(Modifier.size(ModCardToggleRing), contentAlignment = Alignment.Center) {
        // With a toggle, each end of the ring blends the accent 42% toward grey. Without one, both
        // ends are the same half-transparent light grey, so the ring gradient is flat.
        val ringStart =
            toggle?.let { lerp(accent, ModCardToggleRingShade, 0.42f) }
                ?: ModCardToggleUnavailable.copy(alpha = 0.5f)
        val ringEnd = toggle?.let { lerp(accentEnd, ModCardToggleRingShade, 0.42f) }
            ?: ringStart
        // The midpoint colour tints the glow.
        val ringMain = lerp(ringStart, ringEnd, 0.5f)

        // These keys rebuild the lambda when colours, theme or toggle change. drawWithCache also
        // reruns its body on a size change.
        val ringDraw: CacheDrawScope.() -> DrawResult = remember(
            ringMain,
            theme,
            ringStart,
            ringEnd,
            toggle,
        ) {
            {
                val ringGlowPx = (ModCardToggleRing / 2 + ModCardToggleGlow).toPx()
                // This is the fraction of the glow radius covered by the ring. For a 10dp box it
                // is 5/8 = 0.625, giving stops at 0.625, 0.775, 0.925 and 1. Density cancels out.
                val ringRatio = size.minDimension / 2 / ringGlowPx
                val dotSizePx = ModCardToggleDot.toPx()

                // The glow starts at the ring's edge and fades out towards the glow radius
                val gradientColors = arrayOf(
                    ringRatio to ringMain.copy(alpha = 0.41f),
                    ringRatio + (1 - ringRatio) * 0.4f to ringMain.copy(alpha = 0.25f),
                    ringRatio + (1 - ringRatio) * 0.8f to ringMain.copy(alpha = 0.09f),
                    1f to Color.Transparent,
                )
                val enabledGlow = Brush.radialGradient(
                    colorStops = gradientColors,
                    center = size.center,
                    radius = ringGlowPx,
                )

                val ringSizePx = size.minDimension
                val dotStart = (ringSizePx - dotSizePx) / 2

                // The ring outline fills the whole box, and the dot outline is built at its own
                // size from the origin.
                val ringOutline = theme.circleShape.createOutline(size, layoutDirection, this)
                val dotOutline = theme.circleShape.createOutline(
                    Size(dotSizePx, dotSizePx),
                    layoutDirection,
                    this,
                )
                // Both gradients run diagonally from top-left to bottom-right of the shape they
                // colour.
                val ringGradient = Brush.linearGradient(
                    colors = listOf(ringStart, ringEnd),
                    start = Offset(0f, 0f),
                    end = Offset(size.width, size.height),
                )
                val dotGradient = Brush.linearGradient(
                    colors = listOf(accent, accentEnd),
                    start = Offset(0f, 0f),
                    end = Offset(dotSizePx, dotSizePx),
                )

                // Only this block runs on every draw, reusing the objects computed above.
                onDrawBehind {
                    // The fourth argument is the dot size, so the rotation pivot in
                    // drawModCardToggle is built from that value.
                    drawModCardToggle(
                        toggle,
                        enabledGlow,
                        ringGlowPx,
                        ringOutline,
                        ringGradient,
                        dotSizePx,
                        dotOutline,
                        dotGradient,
                        ModCardToggleUnavailable,
                        this,
                    )
                }
            }
        }
        // Inside the 10dp box this fills a 10dp square, which is the size the cache block
        // measures.
        Box(Modifier.fillMaxSize().drawWithCache(ringDraw))
    }
}
