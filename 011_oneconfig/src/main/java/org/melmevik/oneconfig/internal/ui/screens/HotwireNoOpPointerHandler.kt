/*
 * A pointer input handler whose body returns at once. Installing it through pointerInput attaches
 * a handler that reacts to no events.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal object HotwireNoOpPointerHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {}
}
