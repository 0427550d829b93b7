package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.ui.v1.components.KeybindField
import org.melmevik.oneconfig.api.ui.v1.keybind.KeybindManager
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind
import org.melmevik.oneconfig.internal.ui.api.settings.KeybindOptionData

/**
 * Writes a keybind (possibly cleared) to its property. The current keybind is copied with the
 * new values when possible; otherwise a fresh instance is built with an always-true gate.
 *
 * The property may not keep the instance that was set, so the values are applied to whatever
 * it holds afterwards, and that instance replaces the old one in [KeybindManager].
 *
 * @return the keybind now installed in [prop].
 */
internal fun writeKeybind(prop: Property<*>, keys: IntArray?, mouse: IntArray?, mods: Int): OneConfigKeybind {
    val old = prop.get() as? OneConfigKeybind
    val keybind = old?.copyWith(keys, mouse, mods)
        ?: OneConfigKeybind(keys, mouse, mods, 0L) { true }
    prop.setAs(keybind)
    // Use whatever instance actually ended up in the property, falling back to the one just built.
    val applied = (prop.get() as? OneConfigKeybind) ?: keybind
    applied.keyCodes = keys
    applied.mouseBtns = mouse
    applied.mods = mods
    // Passes the new instance to the manager in place of the previous one; old is null when the
    // property held no keybind.
    if (old != null) KeybindManager.replace(old, applied) else KeybindManager.register(applied)
    // Bumps the revision after every write so conflict lookups see the change.
    KeybindConflicts.revision.intValue++
    return applied
}

/**
 * A get() that throws counts as not a keybind, so the default metadata still decides.
 */
internal fun Property<*>.isKeybind(): Boolean = runCatching { get() is OneConfigKeybind }.getOrDefault(false)
        || getMetadata<Any?>("default") is OneConfigKeybind

internal fun resetKeybindOption(prop: Property<*>) {
    when (val default = prop.getMetadata("default") as? OneConfigKeybind) {
        // With the defaultNull flag, a reset clears the property to null and unregisters the old
        // keybind, instead of writing an empty keybind as the else branch does.
        null -> if (prop.getMetadata<Any?>("defaultNull") == true) {
            val old = prop.get() as? OneConfigKeybind
            prop.setAsReferential(null)
            old?.let(KeybindManager::unregister)
            KeybindConflicts.revision.intValue++
        } else {
            writeKeybind(prop, null, null, 0)
        }
        else -> if (prop.get() == null) {
            // A null property gets a copy of the default installed and registered directly.
            prop.setAsReferential(default.copyWith(default.keyCodes?.clone(), default.mouseBtns?.clone(), default.mods))
            (prop.get() as? OneConfigKeybind)?.let(KeybindManager::register)
            KeybindConflicts.revision.intValue++
        } else {
            // The default's arrays are cloned so the installed keybind never shares arrays with
            // the default.
            writeKeybind(prop, default.keyCodes?.clone(), default.mouseBtns?.clone(), default.mods)
        }
    }
    bumpResetEpoch(prop)
}

internal fun unbindKeybindOption(prop: Property<*>) {
    // Unbinding writes an empty keybind rather than null, even when defaultNull is set.
    writeKeybind(prop, null, null, 0)
    bumpResetEpoch(prop)
}

/**
 * @see KeybindOptionData
 */
@Composable
internal fun KeybindOption(data: KeybindOptionData) = KeybindOption(data, enabled = true)

/**
 * The "single key" trait comes from the `singleKey` metadata flag. Conflicts are looked up in
 * [KeybindConflicts].
 */
@Composable
internal fun KeybindOption(data: KeybindOptionData, enabled: Boolean) {
    val singleKey = data.prop.getMetadata<Any?>("singleKey") == true
    // Keyed to the property; neverEqualPolicy makes every write trigger a recomposition,
    // even when the new keybind compares equal to the old one.
    val state = remember(data.prop) {
        mutableStateOf(data.prop.get() as? OneConfigKeybind, neverEqualPolicy())
    }
    val conflict = data.prop in KeybindConflicts.conflictingProps()
    // The field's state takes the instance writeKeybind returns, and a cleared bind writes mods 0.
    KeybindField(
        keybind = state.value,
        onChange = remember(state, data) {
            { bind: OneConfigKeybind? ->
                state.value = writeKeybind(data.prop, bind?.keyCodes, bind?.mouseBtns, bind?.mods ?: 0)
            }
        },
        modifier = Modifier.widthIn(max = LocalOptionWidth.current),
        enabled = enabled,
        conflict = conflict,
        singleKey = singleKey,
    )
}
