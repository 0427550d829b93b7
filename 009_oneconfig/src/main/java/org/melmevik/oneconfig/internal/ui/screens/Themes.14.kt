/*
 * Lays out the sound theme options as a grid of equal-width cards, with the number of columns set
 * by the available width. Tapping the card that is already selected only plays the click sound.
 * Tapping any other card writes its value to SoundThemeSelection and then passes it to
 * ThemeConfig.selectSoundTheme.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import org.melmevik.oneconfig.internal.ThemeConfig
import org.melmevik.oneconfig.internal.ui.sound.SoundThemeSelection
import org.melmevik.oneconfig.internal.ui.sound.UiSoundEvent
import org.melmevik.oneconfig.internal.ui.sound.UiSounds

@Composable
private fun BoxWithConstraintsScope.soundThemePickerContent(
    selected: Int,
) {
    // As many columns as fit at the minimum card width, counting one gap per card.
    val columns = (((maxWidth + ThemeCardGap) / (SoundCardMinWidth + ThemeCardGap)).toInt()).coerceIn(1, SoundThemeOptions.size)
    Column(verticalArrangement = Arrangement.spacedBy(ThemeCardGap)) {
        // chunked splits the options into rows of at most columns items, so 7 options in 3 columns
        // give rows of 3, 3 and 1, and the last row gets 2 spacers.
        SoundThemeOptions.chunked(columns).forEach { rowOptions ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(ThemeCardGap),
            ) {
                rowOptions.forEach { option ->
                    val onPick = remember(selected, option) {
                        {
                            if (selected == option.value) {
                                UiSounds.play(UiSoundEvent.CLICK)
                            } else {
                                SoundThemeSelection.value = option.value
                                ThemeConfig.selectSoundTheme(option.value)
                            }
                            // The explicit Unit makes the lambda's type () -> Unit whichever
                            // branch runs.
                            Unit
                        }
                    }
                    SoundThemeCard(
                        option = option,
                        isSelected = option.value == selected,
                        modifier = Modifier.weight(1f),
                        onPick = onPick,
                    )
                }
                // Fill a short last row so its cards keep the same width as the others.
                repeat(columns - rowOptions.size) {
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}
