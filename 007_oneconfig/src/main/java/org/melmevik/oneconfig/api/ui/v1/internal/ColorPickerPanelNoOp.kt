package org.melmevik.oneconfig.api.ui.v1.internal

import androidx.compose.ui.graphics.Color

/** Panel callback that ignores every color change. */
internal object ColorPickerPanelNoOp : (Color) -> Unit {
    /**
     * Returns Unit, so every color passed in is dropped with no side effect.
     */
    override fun invoke(color: Color) = Unit
}
