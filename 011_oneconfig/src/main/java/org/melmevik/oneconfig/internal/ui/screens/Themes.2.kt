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
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.design.ui.internal.themes.isCustom
import org.melmevik.design.ui.internal.themes.palette
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.shell.pageGutter
import org.melmevik.oneconfig.internal.ui.themes.ThemeRegistry
import org.melmevik.oneconfig.internal.ui.themes.customSpec

@Composable
internal fun ThemesHeader() {
    Column(
        modifier = Modifier.padding(bottom = 12.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        // Built-in themes grouped by palette group or family; the trailing null slot is the custom theme card.
        val cards = ThemeRegistry.registry
            .filterNot { it.isCustom }
            .groupBy { it.palette?.group ?: it.family }
            .map { (family, variants) -> family to variants } + null

        // Held at header level because the custom card writes it and either the editor or the
        // notice box below reads it.
        val codeNotice = rememberThemeCodeNotice()

        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = pageGutter),
            verticalArrangement = Arrangement.spacedBy(ThemeCardGap),
        ) {
            // Three cards per row. The null custom slot is always last, so it lands in the final
            // row.
            cards.chunked(3).forEach { row ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(ThemeCardGap),
                    verticalAlignment = Alignment.Top,
                ) {
                    row.forEach { card ->
                        if (card == null) {
                            CustomThemeCard(
                                modifier = Modifier.weight(1f),
                            ) { notice -> codeNotice.value = notice }
                        } else {
                            ThemeCard(card.first, card.second, Modifier.weight(1f))
                        }
                    }
                    // Pads a short last row with weighted spacers so its cards keep the same width
                    // as cards in full rows. With 7 cards, the rows hold 3, 3 and 1, so the last
                    // row gets 2 spacers.
                    repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }

        // CustomThemeEditor returns Unit, so the notice box after ?: only shows when the current
        // theme has no custom spec. Otherwise the editor receives the notice state itself.
        LocalTheme.current.customSpec?.let { customSpec ->
            CustomThemeEditor(
                customSpec = customSpec,
                codeNotice = codeNotice,
            )
        } ?: codeNotice.value?.let { notice ->
            Box(modifier = Modifier.padding(horizontal = pageGutter), contentAlignment = Alignment.TopStart) {
                ThemeCodeNotice(notice) { codeNotice.value = it }
            }
        }

        // Only shown when the screen cannot render backdrop glass.
        if (!Platform.screen().supportsBackdropGlass()) {
            Text(
                translated(
                    "oneconfig.themes.no_backdrop_glass",
                    "PolyGlass shows without frosted glass while VulkanMod is installed on this Minecraft version.",
                ),
                modifier = Modifier.padding(horizontal = pageGutter),
                color = LocalTheme.current.textColorSecondary,
            )
        }

        SoundThemePicker()
    }
}
