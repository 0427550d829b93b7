/*
 * A color callback that records the picked shadow color in Compose state and on the HUD, which
 * stores it as an ARGB int.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import org.melmevik.oneconfig.api.hud.v1.Hud

internal class ShadowColorSetter(
    private val hud: Hud,
    private val shadowColorState: MutableState<Color>,
) : (Color) -> Unit {
    override fun invoke(color: Color) {
        // The state write becomes visible to other snapshots only when this block applies on
        // return.
        Snapshot.withMutableSnapshot {
            shadowColorState.value = color
            hud.shadowColor = color.toArgb()
        }
    }
}
