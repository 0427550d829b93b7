/*
 * Renders theme-picking controls for a settings screen. ToggleSegmentBody draws one fixed-width
 * icon segment that is tinted and not clickable while selected. SoundThemePicker shows a
 * translated title above a SegmentedToggle built from SoundThemeSelection.PickerModel. It reads
 * the active index from SoundThemeSelection.value and sends picks back through
 * SoundThemeSelection.set.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.glassHover
import org.melmevik.oneconfig.internal.ui.components.keepSearchFocus
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.shell.pageGutter
import org.melmevik.oneconfig.internal.ui.sound.SoundThemeSelection
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.concentric

/**
 * Each ToggleSegmentBody is exactly this wide and fills the height its parent gives it.
 */
private val ToggleSegmentWidth = 26.dp

@Composable
private fun ToggleSegmentBody(icon: String, selected: Boolean, onPick: () -> Unit) {
    val theme = LocalTheme.current
    val interactionSource = rememberInteractionSource()

    // One shape, derived from the theme's button shape with 3.dp, is shared by the hover outline
    // and the selected background so both draw the same outline.
    val segShape = theme.buttonShape.concentric(3.dp)
    val bodyModifier = Modifier
        .fillMaxHeight()
        .width(ToggleSegmentWidth)

    // Clicking is disabled for the selected segment, so re-picking the active choice never calls
    // onPick. The indication is null, so selection shows only through glassHover and the faint
    // text-colour background.
    Box(
        modifier = bodyModifier
            .glassHover(segShape, 0.75.dp)
            .background(
                if (selected) theme.textColor.copy(alpha = 0.1f) else Color.Transparent,
                segShape,
            )
            // Only segments that can still be picked keep the search field focused
            .then(if (selected) Modifier else Modifier.keepSearchFocus())
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = !selected,
                onClick = onPick,
            )
            .pointerHoverIcon(PointerIcon.Hand),
        contentAlignment = Alignment.Center,
    ) {
        // The icon uses the primary text colour when selected and the secondary one otherwise, at
        // a fixed 14.dp.
        Icon(
            icon,
            if (selected) theme.textColor else theme.textColorSecondary,
            Modifier.size(14.dp),
        )
    }
}

@Composable
private fun SoundThemePicker() {
    val theme = LocalTheme.current
    // This index is read once and used both as activeIndex and in each label's colour check, so
    // the highlighted segment and the accent label always agree.
    val current = SoundThemeSelection.value
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            translated("oneconfig.themes.sound_theme.title", "Sound Theme"),
            modifier = Modifier.padding(horizontal = pageGutter),
            color = theme.textColor,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
        )
        BoxWithConstraints(Modifier.fillMaxWidth().padding(horizontal = pageGutter)) {
            // Each segment is 116.dp wide. A pick is passed straight to SoundThemeSelection.set,
            // and the picker shows it through the next read of SoundThemeSelection.value.
            SegmentedToggle(
                model = SoundThemeSelection.PickerModel,
                activeIndex = current,
                segmentWidth = 116.dp,
                onSelect = { picked -> SoundThemeSelection.set(picked) },
            ) { segment ->
                Box(
                    modifier = Modifier
                        .padding(horizontal = 14.dp, vertical = 10.dp)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.Center,
                ) {
                    // Only the label whose index equals current gets the accent colour: with
                    // current 1, the second segment is accented and the rest use textColor.
                    Text(
                        segment.let { it.displayName },
                        color = if (segment.index == current) theme.accentColor else theme.textColor,
                        fontSize = 12.sp,
                        fontFamily = FontFamily.Monospace,
                    )
                }
            }
        }
    }
}
