/*
 * Builds the top of the themes screen: built-in themes as cards in rows of three, then a
 * custom-theme card, then either the custom theme editor or a standalone code notice, an optional
 * glass warning and the sound picker. A single notice state is shared by the custom card, the
 * editor and the notice box.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.shell.pageGutter
import org.melmevik.oneconfig.internal.ui.themes.ThemeRegistry
import org.melmevik.oneconfig.internal.ui.themes.palette
import org.melmevik.oneconfig.internal.ui.themes.customSpec
import org.melmevik.oneconfig.internal.ui.themes.isCustom
import org.melmevik.oneconfig.internal.ui.themes.localTheme

@Composable
private fun ThemesHeader() {
    Column(
        modifier = Modifier.padding(bottom = 12.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        // Created before the card grid so the custom card's handler and the editor or notice
        // branch below all read and write the same state.
        val codeNotice = rememberThemeCodeNotice()
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = pageGutter),
            verticalArrangement = Arrangement.spacedBy(ThemeCardGap),
        ) {
            // Custom themes are dropped here, so they get no card of their own. Themes are grouped
            // by palette group when a palette exists, otherwise by family. A null is appended
            // before chunking, so with 4 groups the 5 entries split into rows of 3 and 2, and the
            // custom card comes last.
            @Suppress("MagicNumber")
            ThemeRegistry.registry
                .filterNot { it.isCustom }
                // Group by palette group, falling back to the theme family.
                .groupBy { it.palette?.group ?: it.family }
                // A trailing null slot holds the custom theme card.
                .let { grouped -> grouped.map { it.key to it.value } + null }
                .chunked(3)
                .forEach { row ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(ThemeCardGap),
                        verticalAlignment = Alignment.Top,
                    ) {
                        row.forEach { entry ->
                            if (entry == null) {
                                // Pasting sets the shared notice, which then shows in the editor
                                // or in the standalone notice box below.
                                CustomThemeCard(
                                    modifier = Modifier.weight(1f),
                                    onCode = { codeNotice.value = pastedThemeNotice() },
                                )
                            } else {
                                ThemeCard(
                                    family = entry.first,
                                    variants = entry.second,
                                    modifier = Modifier.weight(1f),
                                )
                            }
                        }
                        // Fills a short row with weighted spacers so its cards keep one-third
                        // width. With 2 entries in a row, one spacer is added.
                        repeat(3 - row.size) {
                            Spacer(modifier = Modifier.weight(1f))
                        }
                    }
                }
        }

        // The notice is passed to the editor when the current theme has a custom spec. Otherwise
        // it shows by itself, and only when it is non-null.
        val customSpec = localTheme.current.customSpec
        if (customSpec != null) {
            CustomThemeEditor(customSpec, codeNotice)
        } else {
            codeNotice.value?.let { notice ->
                Box(modifier = Modifier.padding(horizontal = pageGutter)) {
                    // Whatever value ThemeCodeNotice passes back is written into the shared state.
                    ThemeCodeNotice(notice) { codeNotice.value = it }
                }
            }
        }

        // The warning text appears only when the platform screen reports that backdrop glass is
        // unsupported.
        if (!Platform.screen().supportsBackdropGlass()) {
            Text(
                "PolyGlass shows without frosted glass while VulkanMod is installed on this Minecraft version.",
                modifier = Modifier.padding(horizontal = pageGutter),
                color = localTheme.current.textColorSecondary,
            )
        }

        SoundThemePicker()
    }
}
