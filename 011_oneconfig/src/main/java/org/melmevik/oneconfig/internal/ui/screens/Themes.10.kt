/*
 * Defines shared spacing and minimum width values for the theme cards, and builds the ordered list
 * of sound theme choices. Each choice pairs a numeric value with a title, a description and a
 * composable card renderer that takes a modifier. The list is built once, when this file's
 * top-level values are initialised, so whether the third entry appears depends on SoundPackOption
 * at that moment.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.internal.ThemeConfig
import org.melmevik.oneconfig.internal.ui.sound.SoundThemeSelection
import org.melmevik.oneconfig.internal.ui.sound.UiSoundEvent
import org.melmevik.oneconfig.internal.ui.sound.UiSounds

internal val ThemeCardGap = 18.dp

/**
 * Smallest width a sound card is meant to take.
 */
internal val SoundCardMinWidth = 224.dp

internal val SoundThemeOptions = buildList {
    add(
        SoundThemeOption(
            value = 0,
            title = "Classic",
            description = "The default OneConfig clicks. Crisp and subtle, for every family.",
            card = { modifier -> SoundCardClassic(modifier) },
        ),
    )
    add(
        SoundThemeOption(
            value = 1,
            title = "Old OneConfig",
            description = "The 1.x clicks: two soft sine pops in for the open, one dip for the close.",
            card = { modifier -> SoundCardOneClassic(modifier) },
        ),
    )
    // The entry with value 2 is added only when SoundPackOption is non-null. Otherwise the list
    // holds two entries, with values 0 and 1, and the values still follow list order.
    if (SoundPackOption != null) {
        add(
            SoundThemeOption(
                value = 2,
                title = "Sound RI16 / Animation RI16",
                description = "A third-party pack: dedicated micro-click sets for the hover and open sounds, so every one of the menu's hundreds of hovers clicks - and changes its pitch with position, like the real RIConstruct - without self-forgiving throttles. Makes its files available to animation themes, so Background RI16 matches its own sounds. Installs both files as sound and animation packs. Provided by: Sound RI16 and Animation RI16.",
                card = SoundPackOption,
            ),
        )
    }
}
