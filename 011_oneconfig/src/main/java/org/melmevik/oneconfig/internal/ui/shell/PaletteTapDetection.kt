/*
 * Suspends for as long as tap detection runs, and each tap hides the shell palette.
 */
package org.melmevik.oneconfig.internal.ui.shell

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

/** A tap dismisses the palette. */
internal suspend fun PointerInputScope.detectPaletteTaps(palette: ShellPalette) {
    detectTapGestures(onTap = { palette.hide() })
}
