package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.ContextMenuState
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.text.LocalTextContextMenu
import androidx.compose.foundation.text.TextContextMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

@ExperimentalOneConfigUiApi
@Composable
public fun EscapeCloses(onClose: () -> Unit) {
    // Reading onClose through updated state lets the registered handler call the newest callback
    // without re-registering on recomposition.
    val latest by rememberUpdatedState(onClose)
    DisposableEffect(Unit) {
        // One handler instance lives for the whole effect, because remove matches closers by
        // identity.
        val handler: () -> Unit = { latest() }
        EscapeStack.push(handler)
        onDispose { EscapeStack.remove(handler) }
    }
}

/**
 * Wraps the text context menu provided to [content], so that while a text context menu is open it is
 * registered with [EscapeStack] and [EscapeStack.closeTop] closes it.
 */
@ExperimentalOneConfigUiApi
@Composable
public fun EscapeAwareTextMenus(content: @Composable () -> Unit) {
    val base = LocalTextContextMenu.current
    // The wrapper is rebuilt only when the inherited menu changes.
    val menu = remember(base) { EscapeAwareTextContextMenu(base) }
    CompositionLocalProvider(LocalTextContextMenu provides menu, content = content)
}

@OptIn(ExperimentalFoundationApi::class)
private class EscapeAwareTextContextMenu(private val base: TextContextMenu) : TextContextMenu {

    @Composable
    override fun Area(
        textManager: TextContextMenu.TextManager,
        state: ContextMenuState,
        content: @Composable () -> Unit,
    ) {
        // An open menu registers a closer that sets it back to closed.
        if (state.status is ContextMenuState.Status.Open) {
            // Once the status is no longer Open, this call leaves composition and its disposal
            // unregisters the closer.
            EscapeCloses { state.status = ContextMenuState.Status.Closed }
        }
        base.Area(textManager, state, content)
    }
}
