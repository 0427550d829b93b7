package org.melmevik.oneconfig.api.ui.v1.internal

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.InternalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.keybind.ConfigKeybind

/**
 * Access to the keybind registry.
 *
 * Implementations are discovered through [java.util.ServiceLoader].
 */
@ExperimentalOneConfigUiApi
@InternalOneConfigUiApi
interface OneConfigUIKeybindBridge {
    /**
     * Returns all registered config keybinds.
     */
    fun configKeybinds(): List<ConfigKeybind>
}
