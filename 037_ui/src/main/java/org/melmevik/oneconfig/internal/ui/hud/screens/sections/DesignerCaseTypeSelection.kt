package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.Snapshot
import org.melmevik.oneconfig.api.hud.v1.Hud

class DesignerCaseTypeSelection(private val value: Enum<*>, private val hud: Hud, private val caseTypeState: MutableState<CaseType>) : () -> Unit {
    override fun invoke() {
        // State and hud are updated inside nested mutable snapshots so the change is applied atomically
        Snapshot.withMutableSnapshot {
            // Throws for a non-CaseType value before writing.
            value as CaseType

            Snapshot.withMutableSnapshot {
                caseTypeState.value = value

                // Stored as an ordinal, so inserting an earlier CaseType constant shifts the
                // meaning of existing values.
                hud.caseType = value.ordinal
            }
        }
    }
}
