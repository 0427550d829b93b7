package org.melmevik.oneconfig.api.ui.v1.keybind

import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.onFocusChanged
import java.util.Collections
import java.util.IdentityHashMap

/**
 * Whether the player is typing (a text field has focus, or a keybind field is recording): while any
 * owner holds it, [KeybindManager] fires no keybind on a press. Each owner acquires and releases
 * with the same object.
 */
object TextInputFocus {
    private val owners = Collections.synchronizedSet(Collections.newSetFromMap(IdentityHashMap<Any, Boolean>()))

    @JvmStatic
    val isActive: Boolean get() = owners.isNotEmpty()

    @JvmStatic
    fun acquire(owner: Any) {
        owners.add(owner)
    }

    @JvmStatic
    fun release(owner: Any) {
        owners.remove(owner)
    }
}

/** Holds [TextInputFocus] while this element has focus, and lets go when it leaves composition. */
fun Modifier.trackTextInputFocus(): Modifier = composed {
    val owner = remember { Any() }
    DisposableEffect(owner) { onDispose { TextInputFocus.release(owner) } }
    onFocusChanged { if (it.hasFocus) TextInputFocus.acquire(owner) else TextInputFocus.release(owner) }
}
