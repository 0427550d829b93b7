package org.melmevik.design.ui.internal.themes

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.host.DesignUi

/** The theme the kit's components draw with; outside any provider, the Polyfrosted dark theme. */
val LocalTheme: ProvidableCompositionLocal<UITheme> = compositionLocalOf { polyfrostedDark }

/** The settled theme a [LocalTheme] that may be mid-animation is heading for; null outside a provider. */
val LocalThemeTarget: ProvidableCompositionLocal<UITheme?> = compositionLocalOf { null }

/**
 * Provides [theme] (or, when null, the host's active theme) to [content], animating a change of
 * theme. With [scaleToUi] the content is laid out at the user's UI scale.
 */
@Composable
fun ThemeWith(theme: UITheme?, scaleToUi: Boolean, content: @Composable () -> Unit) {
    val host = DesignUi.current
    val target = theme ?: host.activeTheme ?: polyfrostedDark
    val density = LocalDensity.current
    val scale = if (scaleToUi) host.prefs.uiScale else 1f
    CompositionLocalProvider(
        LocalTheme provides animateTheme(target),
        LocalThemeTarget provides target,
        LocalDensity provides if (scale == 1f) density else Density(density.density * scale, density.fontScale),
        content = content,
    )
}

/** One theme change: the colours shown when it began and how far the blend to the target has come. */
private class ThemeChange(val from: UITheme, val progress: Animatable<Float, AnimationVector1D>)

/**
 * [target] with its colours blended from the theme shown before; a new target starts a new blend
 * from whatever was shown at that moment. Shapes, fonts and extras are the target's throughout.
 */
@Composable
fun animateTheme(target: UITheme): UITheme {
    // A plain array, not state: the theme last returned, the start of the next change.
    val shown = remember { arrayOfNulls<UITheme>(1) }
    val change = remember(target) {
        val previous = shown[0]
        ThemeChange(previous ?: target, Animatable(if (previous == null || previous == target) 1f else 0f))
    }
    LaunchedEffect(change) { change.progress.animateTo(1f, Motion.spec(Motion.tweenSpec())) }
    val p = change.progress.value
    val result = if (p >= 1f) target else change.from.blendTo(target, p)
    shown[0] = result
    return result
}

private fun UITheme.blendTo(to: UITheme, p: Float): UITheme = to.copy(
    pageBackground = lerp(pageBackground, to.pageBackground, p),
    sidebarBackground = lerp(sidebarBackground, to.sidebarBackground, p),
    chipBackground = lerp(chipBackground, to.chipBackground, p),
    modCardBackground = lerp(modCardBackground, to.modCardBackground, p),
    componentBackground = lerp(componentBackground, to.componentBackground, p),
    popupBackground = lerp(popupBackground, to.popupBackground, p),
    borderColor = lerp(borderColor, to.borderColor, p),
    textColor = lerp(textColor, to.textColor, p),
    textColorSecondary = lerp(textColorSecondary, to.textColorSecondary, p),
    accentTextColor = lerp(accentTextColor, to.accentTextColor, p),
    shadowColor = lerp(shadowColor, to.shadowColor, p),
    controlThumbColor = lerp(controlThumbColor, to.controlThumbColor, p),
    favoriteColor = lerp(favoriteColor, to.favoriteColor, p),
)

/** The player's accent as [updateAccent] last read it from the host; null until then. */
private var playerAccentState: Color? by mutableStateOf(null)

/** The player's own accent colour. */
val playerAccent: Color get() = playerAccentState ?: DesignUi.host.accent.color

/** Re-reads the player's accent from the host, after the accent setting changed. */
fun updateAccent() {
    playerAccentState = DesignUi.host.accent.color
}

/**
 * The accent the UI paints with: the active theme's palette accent as the player chose it, or
 * the player's own accent when the theme has no palette or the player picked their own.
 */
val accent: Color
    get() = DesignUi.host.activeTheme?.palette?.let(PaletteAccent::resolve) ?: playerAccent

/** The accent as a brush: a gradient to the end colour of the player's accent when it has one. */
val accentBrush: Brush
    get() {
        val color = accent
        val end = DesignUi.host.accent.end
        return if (end != null && color == playerAccent) Brush.horizontalGradient(listOf(color, end)) else SolidColor(color)
    }

/** The host's point-to-pixel ratio of the surface the UI draws on. */
fun surfaceRatio(): Float = DesignUi.host.surfaceRatio

/** The UI scale the player set, in percent (100 lays the UI out 1:1); set from the theme settings. */
var uiScalePercent: Float by mutableStateOf(100f)

/** How the UI snaps to the pixel grid: 0 automatically, 1 always, 2 never; set from the theme settings. */
var pixelGridMode: Int by mutableStateOf(0)
