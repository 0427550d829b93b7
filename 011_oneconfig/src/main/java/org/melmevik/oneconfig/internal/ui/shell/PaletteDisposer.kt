package org.melmevik.oneconfig.internal.ui.shell

import androidx.compose.runtime.DisposableEffectResult

/** Dismisses the palette when the effect is disposed. */
public class PaletteDisposer(private val palette: ShellPalette) : DisposableEffectResult {
    /**
     * Leaving composition hides the palette so it does not stay open.
     */
    override fun dispose() = palette.hide()
}
