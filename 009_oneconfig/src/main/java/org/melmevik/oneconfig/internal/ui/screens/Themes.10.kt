/*
 * Draws one selectable card for a sound-theme option, styled from the current UI theme read
 * through localTheme. The option's value picks the preview image and the caption. Value 0 is the
 * automatic option: its caption includes the title of the sound theme that UiSoundTheme.of matches
 * to the UI theme. The border width and colour animate between selected and unselected states, and
 * a click only calls onPick, so the caller owns the selection.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.hoverGlow
import org.melmevik.oneconfig.internal.ui.components.keepSearchFocus
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.sound.UiSoundTheme
import org.melmevik.oneconfig.internal.ui.themes.accent
import org.melmevik.oneconfig.internal.ui.themes.animateAccentColorAsState
import org.melmevik.oneconfig.internal.ui.themes.getPreviewAsset
import org.melmevik.oneconfig.internal.ui.themes.isLight
import org.melmevik.oneconfig.internal.ui.themes.localTheme

/**
 * Options searched by value when the automatic card builds its caption.
 */
private val SoundThemeOptions: List<SoundThemeOption> =
    emptyList()

/**
 * The caller's modifier comes first in the chain, so its size and placement apply outside the
 * glow, background, border and padding.
 */
@Composable
private fun SoundThemeCard(
    option: SoundThemeOption,
    isSelected: Boolean,
    modifier: Modifier,
    onPick: () -> Unit,
) {
    val interactionSource = rememberInteractionSource()
    val theme = localTheme.current
    // Only the value 0 caption uses this, to name the sound theme that matches the active UI
    // theme.
    val matched = UiSoundTheme.of(theme)
    // Values 1 and 2 use fixed images whose light or dark variant follows theme.isLight(). For
    // example, value 2 on a light theme gives "minecraft-light". Any other value, including 0,
    // shows the UI theme's own preview asset.
    val previewName = when (option.value) {
        1 -> if (theme.isLight()) "polyfrosted-light" else "polyfrosted-dark"
        2 -> if (theme.isLight()) "minecraft-light" else "minecraft-dark"
        else -> theme.getPreviewAsset()
    }
    val caption = when (option.value) {
        // The automatic option names the sound theme that matches the current UI theme.
        0 -> {
            // When the matched theme is MINECRAFT this picks the option with value 2; any other
            // match picks value 1. That option's translated title is passed as a format argument
            // to the caption.
            val matchedOption = SoundThemeOptions.first { it.value == if (matched == UiSoundTheme.MINECRAFT) 2 else 1 }
            translated(
                "oneconfig.themes.sound_theme.${option.key}.caption",
                option.caption,
                translated("oneconfig.themes.sound_theme.${matchedOption.key}", matchedOption.title),
            )
        }
        else -> translated("oneconfig.themes.sound_theme.${option.key}.caption", option.caption)
    }
    // Selected cards get the accent colour at 3dp and others get the theme border at 1dp. Both
    // values animate, so toggling selection eases rather than jumps.
    val borderColor by animateAccentColorAsState(isSelected, if (isSelected) accent else theme.borderColor)
    val borderWidth by animateDpAsState(if (isSelected) 3.dp else 1.dp)

    // Because indication is null there is no default ripple, and hoverGlow is the only pointer
    // feedback.
    Row(
        modifier = modifier
            .hoverGlow(theme.backgroundShape)
            .background(theme.modCardBackground, theme.backgroundShape)
            .border(borderWidth, borderColor, theme.backgroundShape)
            .keepSearchFocus()
            .clickable(interactionSource = interactionSource, indication = null) { onPick() }
            .pointerHoverIcon(PointerIcon.Hand)
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(contentAlignment = Alignment.BottomEnd) {
            Image(
                painter = painterResource("/assets/oneconfig/images/$previewName.svg"),
                contentDescription = null,
                modifier = Modifier.size(70.dp, 45.dp),
            )
            // On the automatic option, a small accent badge with a paintbrush sits in the
            // preview's bottom-end corner.
            if (option.value == 0) {
                Box(
                    modifier = Modifier.padding(3.dp).size(18.dp).background(accent, theme.buttonShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon("paintbrush", tint = theme.accentTextColor, modifier = Modifier.size(11.dp))
                }
            }
        }
        // The weight makes the text column take only the width left after the image, so long text
        // is cut with an ellipsis instead of widening the row.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                translated("oneconfig.themes.sound_theme.${option.key}", option.title),
                color = theme.textColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // The caption may wrap to two lines before it is cut, while the title above is held to
            // one.
            Text(
                caption,
                color = theme.textColorSecondary,
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }
    }
}
