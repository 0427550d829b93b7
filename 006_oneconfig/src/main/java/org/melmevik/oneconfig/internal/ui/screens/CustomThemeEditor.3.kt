/*
 * Renders the notice shown beneath the custom theme editor and reports changes only through
 * onNotice, which takes a replacement notice or null to clear it. A Message notice is plain
 * secondary text, while an Import notice shows a prompt with Add and Cancel buttons. Add passes
 * the notice's code to CustomThemes.import and then either swaps in an error Message or clears the
 * notice and hands the result to activateCustom.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import org.melmevik.oneconfig.api.ui.v1.components.ControlSize
import org.melmevik.oneconfig.api.ui.v1.components.ControlStyle
import org.melmevik.oneconfig.api.ui.v1.components.TextButton
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.CustomThemes
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

/**
 * Horizontal space between the prompt text and the two buttons in the import row.
 */
private val EditorGap = spacings.s2

/**
 * Shows the current theme code notice: a plain message, or a prompt asking whether an
 * imported theme should be added, with buttons to add it or to dismiss the prompt.
 */
@Composable
fun ThemeCodeNotice(notice: EditorNotice, onNotice: (EditorNotice?) -> Unit) {
    val theme = LocalTheme.current
    when (notice) {
        is EditorNotice.Message -> Text(
            notice.text,
            color = theme.textColorSecondary,
            fontSize = LocalTheme.current.typography.label.fontSize,
        )
        is EditorNotice.Import -> Row(
            horizontalArrangement = Arrangement.spacedBy(EditorGap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                translated("oneconfig.themes.custom.import_prompt", "Add \"%s\" to your themes?", notice.name),
                color = theme.textColor,
                fontSize = LocalTheme.current.typography.label.fontSize,
            )
            TextButton(
                translated("oneconfig.themes.custom.import", "Add"),
                remember(notice, onNotice) {
                    {
                        // Backticks are needed because import is a Kotlin keyword, and a null
                        // result is treated as a failed import.
                        val imported = CustomThemes.`import`(notice.code)
                        if (imported == null) {
                            // The import failed: replace the prompt with the error message.
                            onNotice(EditorNotice.Message(fullMessage()))
                        } else {
                            onNotice(null)
                            activateCustom(imported)
                        }
                    }
                },
                style = ControlStyle.Primary,
                size = ControlSize.Compact,
            )
            // Cancel never reads the notice, so it is keyed only on onNotice; it clears the prompt
            // without importing anything.
            TextButton(
                translated("oneconfig.themes.custom.cancel", "Cancel"),
                remember(onNotice) { { onNotice(null) } },
                size = ControlSize.Compact,
            )
        }
    }
}
