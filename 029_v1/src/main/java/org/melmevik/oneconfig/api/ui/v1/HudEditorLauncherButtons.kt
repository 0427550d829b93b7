/*
 * Keeps HUD editor launcher buttons in Compose state, in registration order. register and
 * unregister take a shared lock, check membership, then replace the list inside a mutable
 * snapshot, so concurrent writers cannot lose each other's changes. all returns the current list
 * without taking the lock.
 */
package org.melmevik.oneconfig.api.ui.v1

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.Snapshot
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger

/**
 * Registry of [HudEditorLauncherButton]s drawn on the HUD editor's launcher overlay, kept in
 * registration order.
 *
 * **Stability: [ExperimentalOneConfigUiApi].**
 */
@ExperimentalOneConfigUiApi
object HudEditorLauncherButtons {
    private val LOGGER: Logger = LogManager.getLogger("OneConfig/HudEditorLauncherButtons")
    private val lock = Any()
    private var entries by mutableStateOf(emptyList<HudEditorLauncherButton>())

    @JvmStatic
    fun register(button: HudEditorLauncherButton) {
        synchronized(lock) {
            // HudEditorLauncherButton does not override equals, so this check matches only the
            // same instance, and two separately built buttons with identical fields both register.
            if (button in entries) {
                LOGGER.debug("Ignoring HUD editor launcher button {} that is already registered", button.label)
                return
            }
            Snapshot.withMutableSnapshot {
                entries = entries + button
            }
        }
    }

    @JvmStatic
    fun unregister(button: HudEditorLauncherButton): Boolean = synchronized(lock) {
        if (button !in entries) return@synchronized false
        Snapshot.withMutableSnapshot {
            entries = entries - button
        }
        true
    }

    @JvmStatic
    fun all(): List<HudEditorLauncherButton> = entries
}
