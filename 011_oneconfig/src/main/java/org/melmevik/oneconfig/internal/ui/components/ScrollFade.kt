/*
 * Applies the design library's scroll fade, passing a lambda that reads the shell layout's
 * modDragging flag, remembered so it is rebuilt only when the shell changes.
 */
package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import org.melmevik.design.ui.internal.components.scrollFade
import org.melmevik.oneconfig.internal.ui.shell.localShell

@Composable
fun Modifier.scrollFade(state: ScrollableState): Modifier {
    val shell = localShell.current
    return scrollFade(state, remember(shell) { { shell.layout.modDragging } })
}
