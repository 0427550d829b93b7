package org.melmevik.oneconfig.api.ui.v1.keybind

import java.util.Collections
import java.util.IdentityHashMap

/**
 * The registered [OneConfigKeybind]s. The game's input hook reports each key and mouse button change through
 * [keyChanged] and [mouseChanged]; a keybind fires when its last input goes down while the rest are held, and gets its
 * release when one of them comes up.
 */
object KeybindManager {
    private val binds = Collections.synchronizedSet(Collections.newSetFromMap(IdentityHashMap<OneConfigKeybind, Boolean>()))
    private val heldKeys = HashSet<Int>()
    private val heldButtons = HashSet<Int>()
    private val down = Collections.newSetFromMap(IdentityHashMap<OneConfigKeybind, Boolean>())
    private val inputCaptures = java.util.concurrent.CopyOnWriteArrayList<java.util.function.BooleanSupplier>()

    /** While [capture] answers true (a field takes raw keys), no keybind fires on a key going down. */
    @JvmStatic
    fun addInputCapture(capture: java.util.function.BooleanSupplier) {
        inputCaptures.add(capture)
    }

    @JvmStatic
    fun removeInputCapture(capture: java.util.function.BooleanSupplier) {
        inputCaptures.remove(capture)
    }

    @JvmStatic
    fun register(bind: OneConfigKeybind) {
        binds.add(bind)
    }

    @JvmStatic
    fun unregister(bind: OneConfigKeybind) {
        binds.remove(bind)
        synchronized(down) { down.remove(bind) }
    }

    @JvmStatic
    fun isRegistered(bind: OneConfigKeybind): Boolean = bind in binds

    /** Puts [new] in the place of [old]. */
    @JvmStatic
    fun replace(old: OneConfigKeybind, new: OneConfigKeybind) {
        unregister(old)
        register(new)
    }

    /** Reports a key going down or up; returns whether a keybind used it. */
    @JvmStatic
    fun keyChanged(keyCode: Int, pressed: Boolean): Boolean = changed(heldKeys, keyCode, pressed) { it.keyCodes }

    /** Reports a mouse button going down or up; returns whether a keybind used it. */
    @JvmStatic
    fun mouseChanged(button: Int, pressed: Boolean): Boolean = changed(heldButtons, button, pressed) { it.mouseBtns }

    private fun changed(held: MutableSet<Int>, code: Int, pressed: Boolean, inputs: (OneConfigKeybind) -> IntArray?): Boolean {
        synchronized(down) {
            if (pressed) held.add(code) else held.remove(code)
            var used = false
            for (bind in synchronized(binds) { binds.toList() }) {
                val codes = inputs(bind) ?: continue
                if (code !in codes) continue
                if (pressed && bind !in down && matches(bind) && !TextInputFocus.isActive && inputCaptures.none { it.asBoolean }) {
                    down.add(bind)
                    used = bind.action(true) || used
                } else if (!pressed && down.remove(bind)) {
                    used = bind.action(false) || used
                }
            }
            return used
        }
    }

    /** The registered keybinds other than [bind] bound to the same keys, mouse buttons and modifiers. */
    @JvmStatic
    fun findConflicts(bind: OneConfigKeybind): List<OneConfigKeybind> {
        if (!bind.isBound()) return emptyList()
        return synchronized(binds) { binds.toList() }.filter {
            it !== bind && it.mods == bind.mods &&
                it.keyCodes.orEmpty().contentEquals(bind.keyCodes.orEmpty()) &&
                it.mouseBtns.orEmpty().contentEquals(bind.mouseBtns.orEmpty())
        }
    }

    /** Whether [bind]'s inputs are held, with the modifiers it was recorded with and no others (its own modifier keys' among them). */
    private fun matches(bind: OneConfigKeybind): Boolean =
        bind.isBound() && bind.keyCodes.orEmpty().all { it in heldKeys } && bind.mouseBtns.orEmpty().all { it in heldButtons } &&
            modifiers(heldKeys) == (bind.mods or modifiers(bind.keyCodes.orEmpty().asIterable()))

    private fun modifiers(keys: Iterable<Int>): Int = keys.fold(0) { mask, key -> mask or KeyModifiers.of(key).toInt() }

    private fun IntArray?.orEmpty(): IntArray = this ?: IntArray(0)
}
