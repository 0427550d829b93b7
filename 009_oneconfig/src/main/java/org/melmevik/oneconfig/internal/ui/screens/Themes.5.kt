package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.internal.ui.components.liquidGlass
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.GlassTint
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.UITheme

/**
 * This height is shared by every SegmentGroup, so changing it resizes the tint toggle as well as
 * the variant toggle.
 */
private val VariantToggleHeight = 36.dp

/** Segmented toggle that lets the user pick one of the given theme [variants]. */
@Composable
private fun VariantToggle(variants: List<UITheme>, shown: UITheme, onPick: (UITheme) -> Unit) {
    SegmentGroup { VariantToggleLambda0(variants, shown, onPick) }
}

/**
 * Generic glass container that lays out its [content] in one bordered, liquid-glass
 * segmented-control row. Used by the variant toggle and the tint toggle.
 */
@Composable
fun SegmentGroup(content: @Composable () -> Unit) {
    val theme = LocalTheme.current

    // Modifier order matters: the background and border come after the glass and use the same
    // buttonShape so they line up with it, and padding comes last so segments sit 3dp inside the
    // border.
    Row(
        modifier = Modifier
            .height(VariantToggleHeight)
            .liquidGlass(theme.buttonShape)
            .background(theme.componentBackground, theme.buttonShape)
            .border(1.dp, theme.borderColor, theme.buttonShape)
            .padding(3.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.Top,
    ) {
        content()
    }
}

fun lightHint(light: Boolean): String = if (light) "oneconfig.themes.tooltip.light".translated("Light")
else "oneconfig.themes.tooltip.dark".translated("Dark")

/** Segmented toggle that picks the glass tint mode. */
@Composable
private fun TintToggle() {
    val selected = GlassTint.mode
    // The mode is read once here and passed into the row's content.
    SegmentGroup { TintToggleLambda0(selected) }
}

@Composable
fun SquareControlButton(icon: String, hint: String, onClick: () -> Unit) = ThemeHint(hint) { SquareControlButtonLambda0(icon, onClick) }
