/*
 * Draws a preview of a custom theme spec, turns clipboard text into an editor notice, and holds
 * that notice in Compose state. A pasted code that decodes gives an Import notice carrying the
 * code and the spec's name; one that fails gives a translated Message.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.CustomCorners
import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec
import org.melmevik.oneconfig.internal.ui.themes.playerAccent
import org.melmevik.oneconfig.utils.v1.ClipboardHelper

@Composable
fun CustomThemePreview(spec: CustomThemeSpec, modifier: Modifier) {
    // A spec with no accent of its own is previewed with playerAccent.
    val accent = spec.accent ?: playerAccent
    // Each corner style maps to a fixed radius, so SOFT draws 2 dp corners.
    val corner = when (spec.corners) {
        CustomCorners.SQUARE -> 0.dp
        CustomCorners.SOFT -> 2.dp
        CustomCorners.ROUNDED -> 4.dp
    }
    Canvas(modifier) { customThemePreviewDraw(corner, spec, accent, this) }
}
fun pastedThemeNotice(): EditorNotice {
    // A null clipboard becomes an empty string, and surrounding whitespace is trimmed before
    // decoding.
    val code = ClipboardHelper.getString()?.trim().orEmpty()
    val spec = CustomThemeSpec.decode(code, "preview")
        ?: return EditorNotice.Message(translated("oneconfig.themes.custom.paste_invalid", "That isn't a theme code"))
    return EditorNotice.Import(code, spec.name)
}
// Holds the current notice; error messages clear themselves after a short delay.
@Composable
fun rememberThemeCodeNotice(): MutableState<EditorNotice?> {
    val notice = remember { mutableStateOf<EditorNotice?>(null) }
    // The effect is keyed on the notice, so a new notice cancels the pending wait and starts its
    // own full 2500 ms.
    LaunchedEffect(notice.value) {
        if (notice.value is EditorNotice.Message) {
            delay(2500L)
            notice.value = null
        }
    }
    return notice
}
