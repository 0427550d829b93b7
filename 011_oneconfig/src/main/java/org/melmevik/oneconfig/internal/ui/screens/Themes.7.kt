package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.design.ui.a11y.A11yRole
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.components.control
import org.melmevik.design.ui.internal.components.hoverGlow
import org.melmevik.design.ui.internal.components.Icon
import org.melmevik.design.ui.internal.themes.animateAccentColorAsState
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.design.ui.internal.themes.accent
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.sound.UiSoundTheme
import org.melmevik.oneconfig.internal.ui.themes.previewAsset

/**
 * The keys build the translation keys "oneconfig.themes.sound_theme.<key>" and "<key>.caption".
 * The numeric values are what the card logic switches on, so each must be unique.
 */
private val SoundThemeOptions = listOf(
    SoundThemeOption(0, "custom", "A custom set of sounds from the theme file."),
    SoundThemeOption(1, "polyfrosted", "The default sounds from OneConfig."),
    SoundThemeOption(2, "minecraft", "Inspired by the feel of old Minecraft menus."),
)

@Composable
private fun SoundThemeCard(
    option: SoundThemeOption,
    isSelected: Boolean,
    modifier: Modifier,
    onPick: () -> Unit,
) {
    val theme = LocalTheme.current
    val matched = UiSoundTheme.of(theme)
    // Built-in options pick a light or dark preview. Option 0 and any other value use the current
    // theme's own preview asset.
    val preview = when (option.value) {
        1 -> if (theme.isLight) "polyfrosted-light" else "polyfrosted-dark"
        2 -> if (theme.isLight) "minecraft-light" else "minecraft-dark"
        else -> theme.previewAsset
    }
    // The custom caption names the built-in sound theme that matches the current UI theme.
    val caption = if (option.value == 0) {
        // first() throws if no option has the looked-up value, so values 1 and 2 must stay in
        // SoundThemeOptions. MINECRAFT maps to 2, and every other matched theme maps to 1.
        val now = SoundThemeOptions.first { it.value == if (matched == UiSoundTheme.MINECRAFT) 2 else 1 }
        "oneconfig.themes.sound_theme.${option.key}.caption".translated(
            option.caption,
            *arrayOf("oneconfig.themes.sound_theme.${now.key}".translated(now.title)),
        )
    } else {
        "oneconfig.themes.sound_theme.${option.key}.caption".translated(option.caption)
    }
    val title = "oneconfig.themes.sound_theme.${option.key}".translated(option.title)

    val borderColor by animateAccentColorAsState(
        isSelected,
        targetValue = if (isSelected) accent else theme.borderColor,
        animationSpec = Motion.spec(spring()),
    )
    val borderWidth by Motion.animateDpAsState(if (isSelected) 3.dp else 1.dp)

    // control sits after background and border, so the clickable and semantic area covers the
    // whole card. padding comes last, so it insets only the content.
    Row(
        modifier = modifier
            .hoverGlow(theme.backgroundShape)
            .background(theme.modCardBackground, theme.backgroundShape)
            .border(
                borderWidth,
                borderColor,
                theme.backgroundShape,
            )
            .control(
                label = title,
                onClick = onPick,
                role = A11yRole.RadioButton,
                selected = isSelected,
                shape = theme.backgroundShape,
            )
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(contentAlignment = Alignment.BottomEnd) {
            // This resolves to a path like "/assets/oneconfig/images/polyfrosted-dark.svg". It has
            // no description because the row's control label already announces the title.
            Image(
                painter = painterResource("/assets/oneconfig/images/$preview.svg"),
                contentDescription = null,
                modifier = Modifier.size(70.dp, 45.dp),
            )
            // Only the custom option gets the paintbrush badge, drawn in the preview's bottom-end
            // corner.
            if (option.value == 0) {
                Box(
                    modifier = Modifier
                        .padding(3.dp)
                        .size(18.dp)
                        .background(accent, theme.buttonShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon("paintbrush", tint = theme.accentTextColor, modifier = Modifier.size(11.dp))
                }
            }
        }
        // weight(1f) gives the text whatever width the preview leaves, so long titles and captions
        // ellipsize instead of pushing the preview aside.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(title, color = theme.textColor, fontSize = 14.sp,
                fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(caption, color = theme.textColorSecondary, fontSize = 12.sp,
                maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }
}
