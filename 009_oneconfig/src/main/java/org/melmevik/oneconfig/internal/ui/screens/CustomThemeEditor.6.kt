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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.shell.pageGutter
import org.melmevik.oneconfig.internal.ui.themes.CustomBase
import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.contrastRatio

/** Message telling the user how many custom themes can be kept. */
fun fullMessage(): String =
    translated("oneconfig.themes.custom.full", "You can keep up to %d custom themes", 8)

/**
 * Detail body for a custom theme: a card of labelled rows for name, base, colours, accent,
 * corners, glass (PolyGlass base only) and delete, followed by the current notice, if any.
 */
@Composable
fun CustomThemeEditor(spec: CustomThemeSpec, noticeState: MutableState<EditorNotice?>) {
    val theme = LocalTheme.current
    val notice by noticeState
    // Delete confirmation resets when another theme is opened.
    val confirmDelete = remember(spec.id) { mutableStateOf(false) }
    // Remembered without a key, so every recomposition passes the same lambda to each field; each
    // edited spec is forwarded to onSpecUpdate.
    val update: (CustomThemeSpec) -> Unit = remember { { onSpecUpdate(it) } }

    // One rounded, bordered card holding every row.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = pageGutter)
            .background(theme.modCardBackground, theme.backgroundShape)
            .border(1.dp, theme.borderColor, theme.backgroundShape)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        EditorRow(translated("oneconfig.themes.custom.name", "Name")) { nameField(spec, update) }
        EditorRow(translated("oneconfig.themes.custom.base", "Base")) { baseField(spec, update) }
        EditorRow(translated("oneconfig.themes.custom.colours", "Colours")) { coloursField(spec, update) }
        // Warn when text or secondary text has low contrast against the background.
        val textLow = contrastRatio(spec.text, spec.background) < 4.5f
        // Secondary text is held to a looser ratio than main text: a ratio of 3.5 passes for
        // secondary text but is flagged for main text.
        val secondaryLow = contrastRatio(spec.textSecondary, spec.background) < 3.0f
        if (textLow || secondaryLow) {
            // Both flags are passed so the warning can tell which of the two colours fell short.
            EditorRow("") { contrastWarning(theme, textLow, spec, secondaryLow, update) }
        }
        EditorRow(translated("oneconfig.themes.custom.accent", "Accent")) { accentField(spec, update) }
        EditorRow(translated("oneconfig.themes.custom.corners", "Corners")) { cornersField(spec, update) }
        // The glass row appears only while the base is POLYGLASS; any other base hides it.
        if (spec.base == CustomBase.POLYGLASS) {
            EditorRow(translated("oneconfig.themes.custom.glass", "Glass")) { glassField(spec, theme, update) }
        }
        EditorRow("") { deleteRow(spec, noticeState, confirmDelete, update) }
        // Reading the delegated notice makes this body recompose when noticeState changes; nothing
        // is shown while it is null.
        notice?.let { current -> EditorRow("") { noticeMessage(current, noticeState) } }
    }
}
