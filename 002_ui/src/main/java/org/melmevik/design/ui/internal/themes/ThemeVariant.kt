package org.melmevik.design.ui.internal.themes

import androidx.compose.foundation.LocalScrollbarStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import org.melmevik.design.ui.components.themedScrollbarStyle
import org.melmevik.design.ui.host.DesignUi

/**
 * Provides a *light/dark variant* of the active skin. Flipping swaps to the skin's sibling
 * of the requested mode, taken via [DesignUi.host].themeSibling, while keeping the active
 * skin's shapes and typography. The change animates through [animateTheme].
 *
 * A skin without a light/dark sibling (or one already of the requested mode) is used
 * untouched. Otherwise the swapped palette goes through [withLightModeOf].
 *
 * `keepAccent` keeps the active skin's accent text color instead of deriving one for the
 * sibling. With reduced transparency enabled, the result gets opaque surfaces.
 */
@Composable
fun ProvideUIThemeVariant(
    dark: Boolean,
    keepAccent: Boolean,
    content: @Composable () -> Unit
) {
    // Variants must always derive from the active skin, not from this composable's previous
    // output. Otherwise a dark->light->dark sequence would keep carrying synthesized surface
    // colors back into the dark sibling.
    val base = LocalVariantBase.current ?: LocalThemeTarget.current ?: LocalTheme.current
    // Read here so that toggling reduced transparency changes a remember key and rebuilds the
    // target.
    val opaque = ReduceTransparency.enabled
    val accent = accent
    // Every input to variantOf is a key. Dropping one would keep serving a stale variant after
    // that input changes.
    val target = remember(base, dark, keepAccent, opaque, accent) {
        variantOf(base, dark, keepAccent, opaque, accent)
    }
    // The provided theme may be mid-animation. target is the settled result that nested variants
    // read.
    val theme = animateTheme(target)

    // Keep the ambient scrollbar shape/timing and retint only the thumb.
    val ambient = LocalScrollbarStyle.current
    // Keyed on the animated color, so this is rebuilt on every frame while a theme transition
    // runs.
    val themedScrollbar = remember(ambient, theme.textColorSecondary) {
        themedScrollbarStyle(
            color = theme.textColorSecondary,
            shape = ambient.shape,
            thickness = ambient.thickness,
            minimalHeight = ambient.minimalHeight,
            hoverDurationMillis = ambient.hoverDurationMillis
        )
    }
    // Provide both the base and target so nested variants switch back to the correct
    // ancestor skin and survive context changes that discard intermediate animation state.
    CompositionLocalProvider(
        LocalVariantBase provides base,
        LocalTheme provides theme,
        LocalThemeTarget provides target,
        LocalScrollbarStyle provides themedScrollbar,
        content = content
    )
}

/**
 * Null outside any variant, so the outermost one falls back to LocalThemeTarget, then LocalTheme.
 */
private val LocalVariantBase = compositionLocalOf<UITheme?> { null }

fun variantOf(
    base: UITheme,
    dark: Boolean,
    keepAccent: Boolean,
    opaque: Boolean,
    accent: Color
): UITheme {
    // Returns base unchanged when it already has the requested mode, e.g. dark = false with a
    // light base. No accent or opaque adjustment is made in that case.
    if (base.isLight != dark) return base
    // Without a sibling of the other mode, base is also returned untouched.
    val sibling = DesignUi.host.themeSibling(base, !dark) ?: return base
    // A derived accent text color is computed against the sibling's colors, not the base's.
    val accentTextColor = if (keepAccent) base.accentTextColor else sibling.accentTextOn(accent)
    return sibling.copy(
        // Colors come from the sibling; shapes and typography stay the active skin's.
        accentTextColor = accentTextColor,
        backgroundShape = base.backgroundShape,
        sideBarNavigationEntryShape = base.sideBarNavigationEntryShape,
        modCardShape = base.modCardShape,
        checkBoxShape = base.checkBoxShape,
        buttonShape = base.buttonShape,
        popupShape = base.popupShape,
        circleShape = base.circleShape,
        typography = base.typography
    ).withControlTrackColor(sibling.controlTrackColor)
        .withLightModeOf(sibling)
        .let { theme ->
            // Reduced transparency applies regardless of keepAccent.
            if (opaque) theme.withOpaqueSurfaces() else theme
        }
}
