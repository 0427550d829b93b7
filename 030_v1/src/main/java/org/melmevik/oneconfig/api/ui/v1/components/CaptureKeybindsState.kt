/*
 * Holds three volatile flags visible across threads and supplies true only while enabled and
 * either focused or hovered.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import java.util.function.BooleanSupplier

private class CaptureKeybindsState: BooleanSupplier {
    @Volatile
    var enabled: Boolean = true

    @Volatile
    var focused: Boolean = false

    @Volatile
    var hovered: Boolean = false

    override fun getAsBoolean(): Boolean = enabled && (focused || hovered)
}
