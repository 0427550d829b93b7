/*
 * Applies a chosen text weight to the compose state and the hud, then clears the expanded flag.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.Snapshot
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.Weight

class DesignerTextWeightSelection(private val value: Enum<*>, private val expanded: MutableState<Boolean>, private val hud: Hud, private val textWeightState: MutableState<Weight>) : () -> Unit {
    override fun invoke() {
        // State and hud are updated inside nested mutable snapshots so the change is applied atomically
        Snapshot.withMutableSnapshot {
            // A non-Weight value throws here before anything changes; otherwise value is
            // smart-cast for the lines below.
            value as Weight

            Snapshot.withMutableSnapshot {
                textWeightState.value = value

                hud.textWeight = value
            }
        }

        // Runs outside the snapshots, after the weight change is applied.
        expanded.value = false
    }
}
