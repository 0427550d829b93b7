package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.Snapshot
import org.melmevik.oneconfig.api.hud.v1.Font
import org.melmevik.oneconfig.api.hud.v1.Hud

class DesignerFontSelection(private val value: Enum<*>, private val expanded: MutableState<Boolean>, private val hud: Hud, private val fontState: MutableState<Font>) : () -> Unit {
    override fun invoke() {
        // State and hud are updated inside nested mutable snapshots so the change is applied atomically
        Snapshot.withMutableSnapshot {
            // A non-Font value throws here, before any write.
            value as Font

            Snapshot.withMutableSnapshot {
                fontState.value = value

                hud.font = value
            }
        }

        // Skipped when the cast throws, so the menu stays open on failure.
        expanded.value = false
    }
}
