/*
 * Registers a dispose callback that resets the shared ShellState title details and original-screen
 * handler to null when the effect leaves composition.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.DisposableEffectScope
import org.melmevik.oneconfig.internal.ui.shell.ShellState

private fun DisposableEffectScope.ModConfigDisposeEffect() = onDispose {
    ShellState.titleInfoForTitle = null
    ShellState.titleAuthors = null
    ShellState.titleCredits = null
    ShellState.titleVersion = null
    ShellState.openOriginalScreen = null
}
