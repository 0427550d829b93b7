package org.melmevik.oneconfig.internal.ui.shell

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import org.melmevik.oneconfig.api.ui.v1.components.EscapeCloses

// CommandPalette top-level declarations: the open and hit helpers, and the scrim, escape
// and dispose content of the overlay.
// Used here, declared elsewhere in this file:
//   private val ScrimColor: Color
//   @Composable private fun CommandPalette(onClose: () -> Unit)

private fun openHit(
    onClose: () -> Unit,
    shell: ShellController,
    hitsGen: MutableIntState,
    queryGen: MutableIntState,
    hit: PaletteHit,
) {
    // The shown hits belong to an older query; ignore the request.
    if (hitsGen.intValue != queryGen.intValue) return
    // The palette is closed before the hit opens through the shell's navigation and search.
    onClose()
    hit.open(shell.navigation, shell.search)
}

// Adds the hit unless one with the same key was added before.
private fun addHit(seen: HashSet<String>, out: ArrayList<PaletteHit>, hit: PaletteHit) {
    // HashSet.add returns false for a key already present, so the first hit for each key is kept
    // and later duplicates are dropped, in the order they arrive.
    if (seen.add(hit.key)) {
        out.add(hit)
    }
}

/**
 * Hides the palette when this effect leaves composition.
 */
private fun DisposableEffectScope.commandPaletteDisposal(palette: ShellPalette): DisposableEffectResult =
    onDispose { palette.hide() }

@Composable
private fun AnimatedVisibilityScope.CommandPaletteScrim(palette: ShellPalette) {
    // Keyed on Unit, so the tap detector is not restarted on recomposition; any tap on the
    // full-screen scrim hides the palette.
    Box(Modifier.fillMaxSize().background(ScrimColor).pointerInput(Unit) { detectTapGestures { palette.hide() } })
}

@Composable
private fun AnimatedVisibilityScope.CommandPaletteOverlayContent(palette: ShellPalette) {
    // Escape and the palette's own close both hide the palette.
    EscapeCloses { palette.hide() }
    CommandPalette { palette.hide() }
}
