/*
 * Shows a pending theme-code notice and sends the user's choice back through onNotice, which the
 * caller uses to replace the notice; null clears it. An import prompt's Add button passes the
 * stored code to CustomThemes.import_, and Cancel only clears the notice.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.CustomThemes
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

// Shows a notice about a theme code: a plain message, or an import prompt with add and cancel buttons.
@Composable
fun ThemeCodeNotice(
    notice: EditorNotice,
    onNotice: (EditorNotice?) -> Unit,
) {
    val theme = LocalTheme.current
    when (notice) {
        is EditorNotice.Message -> Text(text = notice.text, color = theme.textColorSecondary, fontSize = 13.sp)
        is EditorNotice.Import -> Row(
            horizontalArrangement = Arrangement.spacedBy(EditorGap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The name fills the %s slot, so a notice named Dusk reads Add "Dusk" to your themes?
            Text(
                text = translated("oneconfig.themes.custom.import_prompt", "Add \"%s\" to your themes?", notice.name),
                color = theme.textColor,
                fontSize = 13.sp,
            )
            EditorButton(translated("oneconfig.themes.custom.import", "Add"), selected = true) {
                // A null result means nothing was added, so the prompt is replaced by a message
                // from fullMessage() instead of being cleared.
                val imported = CustomThemes.import_(notice.code)
                if (imported == null) onNotice(EditorNotice.Message(fullMessage())) else {
                    // On success the prompt is dismissed and the imported theme becomes the active
                    // one.
                    onNotice(null)
                    activateCustom(imported)
                }
            }
            EditorButton(translated("oneconfig.themes.custom.cancel", "Cancel")) { onNotice(null) }
        }
    }
}
