// Replaces the render library org.melmevik.compose (not in the tree, not served): mouse wheel input. The host
// hands each wheel event to the scene's WheelHandler, which may take it over (a glide) or let it through.
package org.melmevik.compose.host

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import java.awt.event.MouseWheelEvent

/** What a wheel event's delta counts: wheel notches, precise (touchpad) units, or dp already. */
enum class WheelInput { Notch, Precise, Direct }

/** The kind of [this] wheel event: precise when the device reports fractions of a notch, direct when no device event stands behind it. */
val PointerEvent.wheelInput: WheelInput
    get() {
        val native = nativeEvent as? MouseWheelEvent ?: return WheelInput.Direct
        val rotation = native.preciseWheelRotation
        return if (rotation != Math.rint(rotation)) WheelInput.Precise else WheelInput.Notch
    }

@JvmName("wheelInputOf")
fun getWheelInput(event: PointerEvent): WheelInput = event.wheelInput

interface WheelHandler {
    /** Handles one wheel event of [delta] (notches, or precise units); [send] delivers it to the scene. True when handled. */
    fun dispatch(delta: Offset, precise: Boolean, send: () -> Unit): Boolean

    /** How far a scroll container of [bounds] should scroll for [event], in px; null for the default. */
    fun Density.scrollOffset(event: PointerEvent, bounds: IntSize): Offset?

    /** Called each frame; [scroll] scrolls the scene's scroll container under the pointer by px. */
    fun frame(scroll: (Offset) -> Unit)

    /** Stops any glide in flight. */
    fun stop()
}

val LocalWheelHandler = staticCompositionLocalOf<WheelHandler?> { null }
