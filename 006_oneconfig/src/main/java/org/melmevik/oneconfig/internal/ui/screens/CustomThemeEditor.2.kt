/*
 * Draws small canvas previews of custom themes and turns a theme code on the clipboard into an
 * editor notice. Each preview draws the same fixed-pixel layout, moved to sit around the canvas
 * centre. The empty preview draws that layout in the outline color behind a plus icon. Clipboard
 * text is trimmed and decoded: a code that decodes becomes an import notice, and anything else
 * becomes a translated message. The remembered notice state clears message notices by itself after
 * a delay, while import notices stay until replaced.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.CustomCorners
import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec
import org.melmevik.oneconfig.internal.ui.themes.localTheme
import org.melmevik.oneconfig.internal.ui.themes.playerAccent
import org.melmevik.oneconfig.utils.v1.ClipboardHelper

@Composable
private fun EmptyCustomPreview(modifier: Modifier) {
    val theme = localTheme.current
    Box(modifier, contentAlignment = Alignment.Center) {
        Canvas(Modifier.matchParentSize()) {
            // The origin moves to half the width minus 68 and half the height minus 28; on a 200
            // by 100 canvas, drawing starts at (32, 22).
            translate(size.width * 0.5f - (56f + 12f), size.height * 0.5f - 28f) {
                drawPatch(translationOf(0.0f, -28f), translationOf(0.0f, -18f), translationOf(12f, -18f), translationOf(20f, -28f), CircleShape, theme.outline)
                drawPatch(translationOf(10f, 14f), translationOf(28f, 2f), translationOf(84f, 2f), translationOf(102f, 14f), CircleShape, theme.outline)
            }
        }
        Icon("plus", theme.textColorSecondary, Modifier.size(18.dp))
    }
}

/**
 * A miniature preview of a custom theme, drawn with its own colors and corner shape.
 */
@Composable
fun CustomThemePreview(spec: CustomThemeSpec, modifier: Modifier) {
    val accent = spec.accent ?: playerAccent
    // This `when` is an expression, so it must cover every CustomCorners value; adding a value
    // means adding a branch here.
    val corner = when (spec.corners) {
        CustomCorners.SQUARE -> 0.dp
        CustomCorners.SOFT -> 2.dp
        CustomCorners.ROUNDED -> 4.dp
    }
    Canvas(modifier) {
        // toPx needs the DrawScope's density; ROUNDED at density 2 gives an 8px radius.
        corner.toPx().let { corner ->
            translate(size.width * 0.5f - (56f + 12f), size.height * 0.5f - 28f) {
                drawPatch(translationOf(0.0f, -28f), translationOf(0.0f, -18f), translationOf(12f, -18f), translationOf(20f, -28f), CircleShape, accent)
                drawPatch(translationOf(10f, 14f), translationOf(28f, 2f), translationOf(84f, 2f), translationOf(102f, 14f), CircleShape, Color(spec.textColorSecondary))
                // The background bar is drawn after the two patches, so it covers them where they
                // overlap.
                drawRoundRect(Color(spec.bgSecondary), Offset(12f, 2f), Size(56f, 12f), CornerRadius(corner))
            }
        }
    }
}


/** Builds the notice for the theme code on the clipboard; anything that doesn't decode is rejected. */
fun pastedThemeNotice(): EditorNotice {
    // A null clipboard becomes an empty string, and trimming keeps surrounding whitespace from
    // failing the decode.
    val code = ClipboardHelper.getString()?.trim().orEmpty()
    val spec = CustomThemeSpec.decode(code, "preview")
        ?: return EditorNotice.Message(translated("oneconfig.themes.custom.paste_invalid", "That isn't a theme code"))

    // The notice keeps the trimmed code text, not the decoded spec, along with the spec's name.
    return EditorNotice.Import(code, spec.name)
}

@Composable
fun rememberThemeCodeNotice(): MutableState<EditorNotice?> = remember { mutableStateOf<EditorNotice?>(null) }.also { state ->
    LaunchedEffect(state.value) {
        // The effect restarts whenever the value changes, which cancels any pending delay, so a
        // new message shows for the full 2500 ms. Setting null restarts it once more, and it then
        // does nothing.
        if (state.value is EditorNotice.Message) {
            delay(2500)
            state.value = null
        }
    }
}
