package org.melmevik.oneconfig.internal.ui.themes

import androidx.compose.ui.graphics.Color

import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme

const val DEFAULT_PAGE_OPACITY = 88f
const val DEFAULT_SIDEBAR_OPACITY = 80f

fun Color.withOpacityPercent(percent: Float): Color = copy(alpha = (percent / 100f).coerceIn(0f, 1f))

// Scales the alpha so that [defaultPercent] keeps it unchanged, lower values fade it towards 0
// and higher values raise it towards 1 at 100.
fun Color.scaleOpacity(percent: Float, defaultPercent: Float): Color {
    // With defaultPercent 88 and alpha 0.5, percent 44 gives 0.25 and percent 94 gives 0.75.
    val scaled = if (percent <= defaultPercent) alpha * percent / defaultPercent
    else alpha + (1f - alpha) * (percent - defaultPercent) / (100f - defaultPercent)
    return copy(alpha = scaled.coerceIn(0f, 1f))
}

/**
 * Full opacity is reached at defaultPercent and stays there above it. For example, 44 of 88 gives
 * 0.5.
 */
fun glassOpacity(percent: Float, defaultPercent: Float): Float = (percent / defaultPercent).coerceIn(0f, 1f)

fun UITheme.surfaceOpacity(color: Color, percent: Float, defaultPercent: Float): Color =
    if (liquidGlass) color.scaleOpacity(percent, defaultPercent) else color.withOpacityPercent(percent)

/**
 * The logo path for [theme]: the logo set via [OneConfigTheme.setLogoOverride] if any, otherwise the
 * theme's own branding logo.
 */
internal fun brandedLogoPath(theme: UITheme): String =
    OneConfigTheme.logoOverride ?: theme.branding.logoPath
