/*
 * Receives a picked shadow color, keeps it in Compose state and copies it to the Hud as an ARGB
 * int.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import org.melmevik.oneconfig.api.hud.v1.Hud

internal class StyleShadowColorListener(private val hud: Hud, private val shadowColorState: MutableState<Color>) :
    (Color) -> Unit {
    override fun invoke(it: Color) {
        Snapshot.withMutableSnapshot {
            shadowColorState.value = it
            // toArgb packs the color into one int; for example, opaque black becomes 0xFF000000.
            hud.shadowColor = it.toArgb()
        }
    }
}
