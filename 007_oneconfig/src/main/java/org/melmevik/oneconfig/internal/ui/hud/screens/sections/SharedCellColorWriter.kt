package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

import org.melmevik.oneconfig.api.hud.v1.Hud

/** Writes the picked color to every selected HUD, then records the edit. */
private class SharedCellColorWriter(
    private val option: SharedOption,
    private val huds: List<Hud>,
    private val edits: SharedEdits,
) : (Color) -> Unit {
    override fun invoke(value: Color) {
        (option as SharedColor).apply(huds, value.toArgb())
        edits.bump()
    }
}
