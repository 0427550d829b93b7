/*
 * Renders a Compose form for editing a custom theme spec, drawn as a padded card in the current
 * theme's colours and shape. Every row receives the same spec and one shared update callback, so
 * edits flow back through onSpecUpdate. A contrast warning row appears only when text contrast is
 * low, and a glass row only for the POLYGLASS base. The notice state is handed to the actions row
 * and read again at the end, so a notice set there shows as the last row.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.shell.pageGutter
import org.melmevik.oneconfig.internal.ui.themes.CustomBase
import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.contrastRatio

/**
 * Lays out the rows of the custom theme form, followed by the current notice if there is one.
 */
@Composable
fun CustomThemeEditor(spec: CustomThemeSpec, noticeState: MutableState<EditorNotice?>) {
    val theme = LocalTheme.current
    val notice by noticeState
    // remember keeps one callback instance across recompositions, so every row gets the same
    // stable lambda forwarding the new spec to onSpecUpdate.
    val update = remember<(CustomThemeSpec) -> Unit> { { onSpecUpdate(it) } }

    // Modifiers apply outside-in: the gutter padding sits outside the card background, and the
    // inner 16.dp padding spaces content inside the border.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = pageGutter)
            .background(theme.modCardBackground, theme.backgroundShape)
            .border(1.dp, theme.borderColor, theme.backgroundShape)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        EditorRow(translated("oneconfig.themes.custom.name", "Name")) {
            NameRowContent(spec, update)
        }
        EditorRow(translated("oneconfig.themes.custom.base", "Base")) {
            BaseRowContent(spec, update)
        }
        EditorRow(translated("oneconfig.themes.custom.colours", "Colours")) {
            ColoursRowContent(spec, update)
        }

        // Flag text colours whose contrast against the background is too low.
        val textLow = contrastRatio(spec.text, spec.background) < 4.5f
        // Secondary text uses a looser limit than main text (3.0 against 4.5); a text ratio of 4.0
        // sets textLow and shows the warning row.
        val secondaryLow = contrastRatio(spec.textSecondary, spec.background) < 3.0f
        if (textLow || secondaryLow) {
            EditorRow("") {
                ContrastWarningContent(theme, textLow, spec, secondaryLow, update)
            }
        }

        EditorRow(translated("oneconfig.themes.custom.accent", "Accent")) {
            AccentRowContent(spec, update)
        }
        EditorRow(translated("oneconfig.themes.custom.corners", "Corners")) {
            CornersRowContent(spec, update)
        }
        EditorRow(translated("oneconfig.themes.custom.font", "Font")) {
            FontRowContent(spec, update)
        }
        // Other bases omit the glass settings row entirely.
        if (spec.base == CustomBase.POLYGLASS) {
            EditorRow(translated("oneconfig.themes.custom.glass", "Glass")) {
                GlassRowContent(spec, theme, update)
            }
        }
        EditorRow("") {
            ActionsRowContent(spec, noticeState, update)
        }
        // When the notice is null, no notice row is drawn.
        notice?.let { current ->
            EditorRow("") {
                NoticeRowContent(current, noticeState)
            }
        }
    }
}

/**
 * Passes 8 as the value for the %d in the fallback text.
 */
fun fullMessage(): String = translated(
    "oneconfig.themes.custom.full",
    "You can keep up to %d custom themes",
    8,
)
