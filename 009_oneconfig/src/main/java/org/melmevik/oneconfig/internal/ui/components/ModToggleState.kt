package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import java.util.function.Predicate
import org.melmevik.oneconfig.api.toggle.v1.ModToggle
import org.melmevik.oneconfig.api.ui.v1.ModToggles
import org.melmevik.oneconfig.internal.ui.api.PropertyModToggle
import org.melmevik.oneconfig.internal.ui.shell.LocalShell

/**
 * Observes the enabled state of an optional [ModToggle]. A `null` toggle is always enabled.
 * Unless the shell is warming, a [PropertyModToggle]'s backing property callbacks feed the state;
 * in addition, the toggle is observed via [snapshotFlow]. The state is recreated whenever the
 * toggle or [ModToggles.revision] changes.
 */
@Composable
internal fun rememberModEnabled(toggle: ModToggle?): MutableState<Boolean> {
    val revision = ModToggles.revision
    // A change in revision discards the state and re-reads isEnabled.
    val state = remember(toggle, revision) { mutableStateOf(toggle?.isEnabled ?: true) }
    val property = if (LocalShell.current.warming) null else (toggle as? PropertyModToggle)?.property
    // Keyed on the property's identity, so a different property object, even an equal one,
    // re-registers the listener. A recreated state also gets a fresh listener.
    DisposableEffect(System.identityHashCode(property), state) {
        // Mirrors the property's value into the state without vetoing the change.
        val listener = Predicate<Boolean> {
            // A null value counts as enabled.
            state.value = it != false
            false
        }
        property?.addCallback(listener)
        onDispose { property?.removeCallback(listener) }
    }
    LaunchedEffect(toggle, state) {
        // This runs even while the shell is warming, when no property callback is attached.
        snapshotFlow { toggle?.isEnabled ?: true }.collect { state.value = it }
    }
    return state
}
