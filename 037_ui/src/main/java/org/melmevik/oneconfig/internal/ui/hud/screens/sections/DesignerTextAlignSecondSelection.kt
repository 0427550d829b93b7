package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.Snapshot
import org.melmevik.oneconfig.api.hud.v1.Hud

class DesignerTextAlignSecondSelection(private val value: Enum<*>, private val hud: Hud, private val textAlignState: MutableState<AlignType>) : () -> Unit {
    override fun invoke() {
        // State and hud are updated inside nested mutable snapshots so the change is applied atomically
        Snapshot.withMutableSnapshot {
            value as AlignType

            // Nothing is written if the cast above throws.
            Snapshot.withMutableSnapshot {
                textAlignState.value = value

                // The hud keeps only the ordinal: the first AlignType constant is stored as 0, so
                // constant order matters.
                hud.textAlign = value.ordinal
            }
        }
    }
}
