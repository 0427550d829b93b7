/*
 * Pointer input handler that hides the given palette when a tap lands in the modified area.
 */
package org.melmevik.oneconfig.internal.ui.shell

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class PaletteTapHandler(private val palette: ShellPalette) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // detectTapGestures keeps listening, so each tap calls hide() until the input scope is
        // cancelled.
        detectTapGestures(onTap = { palette.hide() })
    }
}
