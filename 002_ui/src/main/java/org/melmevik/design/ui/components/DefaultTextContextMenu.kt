package org.melmevik.design.ui.components

import androidx.compose.foundation.ContextMenuState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.text.TextContextMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier

private object DefaultTextContextMenu : TextContextMenu {

    @Composable
    override fun Area(
        textManager: TextContextMenu.TextManager,
        state: ContextMenuState,
        content: @Composable () -> Unit,
    ) {
        val currentTextManager by rememberUpdatedState(textManager)
        // Remembered once but reads the updated state, so menu entries always come from the latest
        // textManager without rebuilding the lambda.
        val entries = remember { { currentTextManager.textMenuEntries() } }

        val parentHost = LocalContextMenuHost.current
        // Remembered unconditionally so the composition's call order stays stable whether or not a
        // parent host is present.
        val ownedHost = remember { ContextMenuHostState() }
        val host = parentHost ?: ownedHost

        Box(
            modifier = Modifier.contextMenuTrigger(
                host,
                null,
                entries,
            ),
            propagateMinConstraints = true,
        ) {
            content()
            // Only the outermost text area hosts the menu layer.
            if (parentHost == null) {
                ContextMenuLayer(ownedHost)
            }
        }
    }
}
