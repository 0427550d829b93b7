package org.melmevik.design.ui.components

import java.util.function.BooleanSupplier

/**
 * A [BooleanSupplier] reporting whether key input should be captured: active while [enabled]
 * and a capture-enabled control is focused or hovered.
 */
internal class CaptureKeybindsState internal constructor() : BooleanSupplier {
    /** When false, [getAsBoolean] always returns false regardless of focus/hover state. */
    @Volatile
    var enabled: Boolean = true

    /** True while a capture-enabled control holds focus. */
    @Volatile
    var focused = false
    /** True while a capture-enabled control is hovered. */
    @Volatile
    var hovered = false

    /**
     * Each field is read separately, so one call may combine values written at different moments;
     * disabled always yields false.
     */
    override fun getAsBoolean(): Boolean = enabled && (focused || hovered)
}
