/*
 * Builds the popup body that lists the themes a new custom theme can be based on. Built-in entries
 * come from ThemeRegistry.registry, and user entries come from CustomThemes.specs, each turned
 * into a theme by customTheme. Every row shows a thumbnail, and a click calls onOpenChange(false)
 * and then createCustomFrom with the chosen theme. Popup shape and colours come from the theme
 * argument.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.CustomThemes
import org.melmevik.oneconfig.internal.ui.themes.ThemeRegistry
import org.melmevik.oneconfig.internal.ui.themes.UITheme
import org.melmevik.oneconfig.internal.ui.themes.isCustom

// Menu content of the "Start from" dropdown: a heading, the built-in themes, and the user's custom specs.
@Composable
private fun BoxScope.StartFromButtonTail(theme: UITheme, onOpenChange: (Boolean) -> Unit) {

    // Clip, background and border all use popupShape, so the fill and the 1dp outline share the
    // same corners.
    Column(
        modifier = Modifier
            .width(240.dp)
            .clip(theme.popupShape)
            .background(theme.popupBackground, theme.popupShape)
            .border(1.dp, theme.borderColor, theme.popupShape)
            .padding(6.dp)
    ) {
        StartFromHeading(translated("oneconfig.themes.custom.start_from", "Start from"))
        // Only this inner list is capped at 320dp and scrolls, so the first heading stays visible
        // above a long list.
        Column(
            modifier = Modifier
                .heightIn(max = 320.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // Built-in themes only
            for (source in ThemeRegistry.registry.filterNot { it.isCustom }) {
                StartFromRow(source.name, { ThemeThumbnail(source) }) {
                    // The popup is closed before the custom theme is created.
                    onOpenChange(false)
                    createCustomFrom(source)
                }
            }
            // When there are no specs, the whole "Your custom themes" section, heading included,
            // is left out.
            if (CustomThemes.specs.isNotEmpty()) {
                StartFromHeading(translated("oneconfig.themes.custom.start_from.yours", "Your custom themes"))
                CustomThemes.specs.forEach { spec ->
                    StartFromRow(spec.name, { ThemeThumbnail(customTheme(spec)) }) {
                        onOpenChange(false)
                        // customTheme(spec) is called again here on click, separately from the
                        // call that draws the thumbnail.
                        createCustomFrom(customTheme(spec))
                    }
                }
            }
        }
    }
}
