package org.melmevik.design.ui.components

import androidx.compose.foundation.text.LocalTextContextMenu
import androidx.compose.foundation.text.TextContextMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import org.melmevik.compose.host.BackStack
import org.melmevik.design.ui.ExperimentalDesignUiApi

@ExperimentalDesignUiApi
fun Modifier.handleEscapeStack(): Modifier = composed {
    // Whether the last Escape press was handled by the back stack, so its release is consumed too.
    var swallowRelease by remember { mutableStateOf(false) }
    onKeyEvent { event ->
        if (event.key != Key.Escape) return@onKeyEvent false
        when (event.type) {
            KeyEventType.KeyDown -> {
                // The result consumes the press and decides whether its release is consumed.
                val dispatch = BackStack.dispatch()
                swallowRelease = dispatch
                dispatch
            }
            KeyEventType.KeyUp -> {
                val swallow = swallowRelease
                // Reset so a later Escape release not paired with a handled press passes through.
                swallowRelease = false
                swallow
            }
            else -> false
        }
    }
}

@ExperimentalDesignUiApi
@Composable
fun EscapeCloses(onClose: () -> Unit) {
    val latest by rememberUpdatedState(onClose)
    // Keyed on Unit, the entry is pushed once per composition lifetime and removed on dispose.
    DisposableEffect(Unit) {
        // One lambda instance is both pushed and removed, so removal finds the same entry. It
        // calls through latest, so a new onClose takes effect without re-pushing.
        val entry: () -> Unit = { latest() }
        BackStack.push(entry)
        onDispose { BackStack.remove(entry) }
    }
}

@ExperimentalDesignUiApi
@Composable
fun EscapeAwareTextMenus(content: @Composable () -> Unit) {
    val base = LocalTextContextMenu.current
    // The wrapper is rebuilt only when the outer menu changes.
    val menu = remember(base) { EscapeAwareTextContextMenu(base) }
    CompositionLocalProvider(LocalTextContextMenu provides menu, content = content)
}

/**
 * Wraps [base] so that while a text context menu is open it is registered as an Escape closer, and
 * Escape closes it.
 */
private class EscapeAwareTextContextMenu(private val base: TextContextMenu) : TextContextMenu {

    @Composable
    override fun Area(
        textManager: TextContextMenu.TextManager,
        state: androidx.compose.foundation.ContextMenuState,
        content: @Composable () -> Unit,
    ) {
        // An open menu registers a closer that sets it back to closed. Once the status is no
        // longer Open, this call leaves composition and its disposal unregisters the closer.
        if (state.status is androidx.compose.foundation.ContextMenuState.Status.Open) {
            EscapeCloses { state.status = androidx.compose.foundation.ContextMenuState.Status.Closed }
        }
        base.Area(textManager, state, content)
    }
}
