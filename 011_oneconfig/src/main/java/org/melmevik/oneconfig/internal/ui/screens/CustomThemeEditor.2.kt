package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import org.melmevik.design.ui.components.ControlSize
import org.melmevik.design.ui.components.ControlStyle
import org.melmevik.design.ui.components.TextButton
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.CustomThemes

/**
 * Shows a theme code notice: a plain message, or an import prompt with add and cancel buttons.
 * Adding imports the code and activates the theme, or reports the failure through [onNotice].
 */
@Composable
fun ThemeCodeNotice(notice: EditorNotice, onNotice: (EditorNotice?) -> Unit) {
    val theme = LocalTheme.current
    when (notice) {
        is EditorNotice.Message -> Text(
            notice.text,
            color = theme.textColorSecondary,
            fontSize = LocalTheme.current.typography.label.fontSize
        )

        is EditorNotice.Import -> Row(
            horizontalArrangement = Arrangement.spacedBy(EditorGap),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The %s placeholder is filled with notice.name, so the prompt names the theme being
            // offered.
            Text(
                translated("oneconfig.themes.custom.import_prompt", "Add \"%s\" to your themes?", notice.name),
                color = theme.textColor,
                fontSize = LocalTheme.current.typography.label.fontSize
            )

            TextButton(translated("oneconfig.themes.custom.import", "Add"), {
                // A null spec means the code could not be imported. The prompt is then replaced by
                // a message rather than closed, so the user still gets feedback.
                val spec = CustomThemes.import(notice.code)
                if (spec == null) onNotice(EditorNotice.Message(fullMessage()))
                else {
                    // On success the prompt is dismissed and the imported theme becomes the active
                    // one.
                    onNotice(null)
                    activateCustom(spec)
                }
            }, style = ControlStyle.Primary, size = ControlSize.Compact)

            // Cancel dismisses the prompt without importing notice.code.
            TextButton(translated("oneconfig.themes.custom.cancel", "Cancel"), { onNotice(null) }, size = ControlSize.Compact)
        }
    }
}
