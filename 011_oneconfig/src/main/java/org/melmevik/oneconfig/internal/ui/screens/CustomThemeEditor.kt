package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import org.melmevik.design.ui.internal.components.Icon
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.design.ui.internal.themes.playerAccent
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.CustomCorners
import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec
import org.melmevik.oneconfig.utils.v1.ClipboardHelper

/** The pasted clipboard as an import offer, or the couldn't-read message. */
fun pastedThemeNotice(): EditorNotice {
	val code = ClipboardHelper.getString()?.trim() ?: ""
	// Decoded only to check the code and get its name; the offer carries the trimmed code itself.
	val spec = CustomThemeSpec.decode(code, "preview")
		?: return EditorNotice.Message(translated("oneconfig.themes.custom.paste_invalid", "That isn't a theme code"))
	return EditorNotice.Import(code, spec.name)
}

/** Setting the value to null clears the line; a message clears itself after a few seconds. */
@Composable
fun rememberThemeCodeNotice(): MutableState<EditorNotice?> {
	val notice = remember { mutableStateOf<EditorNotice?>(null) }
	// Keyed on the value, so every new notice cancels the pending countdown and starts over; only
	// a Message clears itself, and an Import offer stays until it is set to null.
	LaunchedEffect(notice.value) {
		if (notice.value is EditorNotice.Message) {
			delay(2500L)
			notice.value = null
		}
	}
	return notice
}

/**
 * The card-sized preview of an empty custom theme: a canvas filling the box
 * with a plus icon centered on it.
 */
@Composable
private fun EmptyCustomPreview(modifier: Modifier) {
	// Read here because the Canvas draw lambda is not composable and cannot read a composition
	// local.
	val theme = LocalTheme.current
	Box(modifier, contentAlignment = Alignment.Center) {
		// Drawn before the icon, so the icon sits on top.
		Canvas(modifier = Modifier.matchParentSize()) { emptyCustomPreviewCanvas(theme, this) }
		Icon("plus", theme.textColorSecondary, modifier = Modifier.size(18.dp))
	}
}

/**
 * A preview drawn from a custom theme spec: the corner radius follows the spec's
 * corners, and the accent is the spec's own or the player accent when it has none.
 */
@Composable
fun CustomThemePreview(spec: CustomThemeSpec, modifier: Modifier) {
	val accentColor = spec.accent ?: playerAccent
	// An exhaustive when, so a new CustomCorners value won't compile until it gets a radius here.
	val corner = when (spec.corners) {
		CustomCorners.ROUNDED -> 4.dp
		CustomCorners.SOFT -> 2.dp
		CustomCorners.SQUARE -> 0.dp
	}
	Canvas(modifier) { customThemePreviewCanvas(corner, spec, accentColor, this) }
}
