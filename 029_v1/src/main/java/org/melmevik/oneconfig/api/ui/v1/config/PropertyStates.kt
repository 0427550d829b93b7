@file:JvmName("PropertyStates")

package org.melmevik.oneconfig.api.ui.v1.config

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableIntState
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
 * Converts a [Property] into a [State] that can be used in Compose.
 * <p>
 * The [State] returned by this function will only be updated when the [Property] is updated.
 * <p>
 * Note that this function must be called inside a composable function.
 *
 * @return a [State] that will be updated when the [Property] is updated.
 */
@Composable
@ExperimentalOneConfigUiApi
fun <T> Property<T>.collectAsState(): State<T> {
    val property = this
    // Keyed on identity, so a different Property instance gets a fresh state.
    val state = remember(System.identityHashCode(property)) {
        PropertyValueState(property, mutableIntStateOf(0))
    }

    DisposableEffect(state) {
        // The property may have changed between composition and this effect running, before the
        // callback exists; a different reference forces one recomposition.
        if (property.get() !== state.lastRead) {
            state.invalidate()
        }
        val callback = Predicate<T> {
            state.invalidate()
            false
        }
        property.addCallback(callback)

        onDispose {
            property.removeCallback(callback)
        }
    }

    return state
}

/**
 * Converts a [Property] into a [Flow] that can be collected in Compose.
 * <p>
 * The [Flow] returned by this function will emit a new value each time the [Property] is updated.
 * Therefore, you should use [collectAsState] instead if you want to use it in Compose effectively.
 *
 * @return a [Flow] that emits a new value each time the [Property] is updated.
 * @see collectAsState
 */
@ExperimentalOneConfigUiApi
fun <T> Property<T>.asFlow(): Flow<T> {
    return callbackFlow {
        val callback = Predicate<T> {
            // Only a signal is sent; with the conflated buffer, many updates collapse into one,
            // and map reads the current value, so collectors see the latest value.
            trySend(Unit)
            false
        }
        addCallback(callback)
        trySend(Unit) // Call the callback immediately to get the initial value

        awaitClose {
            removeCallback(callback)
        }
    }.buffer(Channel.CONFLATED)
        .map { this@asFlow.get() }
}

private class PropertyValueState<T>(
    private val property: Property<T>,
    private val version: MutableIntState,
) : State<T> {
    var lastRead: T? = null
        private set

    override val value: T
        get() {
            // Reading the counter records it as a snapshot read, so each invalidate() makes
            // readers of value recompose; the number itself is unused.
            version.intValue
            return property.get().also { lastRead = it }
        }

    fun invalidate() {
        version.intValue++
    }
}
