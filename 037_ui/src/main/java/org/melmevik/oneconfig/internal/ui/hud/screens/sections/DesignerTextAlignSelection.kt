package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.Snapshot
import org.melmevik.oneconfig.api.hud.v1.Hud

class DesignerTextAlignSelection(private val value: Enum<*>, private val hud: Hud, private val textAlignState: MutableState<AlignType>) : () -> Unit {
    override fun invoke() {
        // State and hud are updated inside nested mutable snapshots so the change is applied atomically
        Snapshot.withMutableSnapshot {
            // A non-AlignType value throws before any write.
            value as AlignType

            Snapshot.withMutableSnapshot {
                textAlignState.value = value

                // Only the ordinal reaches the hud, so reordering AlignType constants changes what
                // an existing value means.
                hud.textAlign = value.ordinal
            }
        }
    }
}
