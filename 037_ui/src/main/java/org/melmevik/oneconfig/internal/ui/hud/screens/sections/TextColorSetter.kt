/*
 * A color callback that mirrors the picked text color into Compose state and onto the HUD,
 * converting it to packed ARGB.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import org.melmevik.oneconfig.api.hud.v1.Hud

internal class TextColorSetter(
    private val hud: Hud,
    private val textColorState: MutableState<Color>,
) : (Color) -> Unit {
    override fun invoke(color: Color) {
        // Other snapshots see the state change only after this block finishes and applies.
        Snapshot.withMutableSnapshot {
            textColorState.value = color
            hud.textColor = color.toArgb()
        }
    }
}
