package org.melmevik.oneconfig.api.ui.v1.config

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.map
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import java.util.function.Predicate

/**
 * Collects this property as Compose state.
 *
 * One [PropertyValueState] is remembered per property instance. While the composable is in
 * composition a property callback invalidates that state; the callback is removed again when
 * the effect is disposed.
 */
@ExperimentalOneConfigUiApi
@Composable
public fun <T : Any> Property<T>.collectAsState(): State<T> {
    val property = this
    // Keyed on identity rather than equals(), so a different property instance gets a fresh state
    // even if it compares equal.
    val state = remember(System.identityHashCode(property)) {
        PropertyValueState(property, mutableIntStateOf(0))
    }
    // The effect is keyed on state only, so it restarts only when a new property instance produces
    // a new state.
    val observe = remember<DisposableEffectScope.() -> DisposableEffectResult>(property, state) {
        {
            if (property.get() !== state.lastRead) state.invalidate() // missed notification since the last read
            // Only invalidates; the value is not taken from the callback argument.
            val callback = Predicate<T> {
                state.invalidate()
                false
            }
            property.addCallback(callback)
            // Paired with addCallback so no callback stays registered after leaving composition.
            onDispose { property.removeCallback(callback) }
        }
    }
    DisposableEffect(state, observe)
    return state
}

/**
 * Projects this property as a flow that emits its current value when collected and again after
 * each change. Changes arriving faster than they are collected are conflated. The callback is
 * removed when collection ends.
 */
@ExperimentalOneConfigUiApi
public fun <T : Any> Property<T>.asFlow(): Flow<T> {
    val property = this
    return callbackFlow {
        val callback = Predicate<T> {
            // Sends Unit rather than the value. The value is read in map when collected, so a
            // conflated signal still yields the latest value.
            trySend(Unit)
            false
        }
        property.addCallback(callback)
        // Sent after addCallback, so a change between registering and the first read still
        // produces an emission.
        trySend(Unit)
        awaitClose { property.removeCallback(callback) }
    }.buffer(Channel.CONFLATED).map { property.get() }
}
