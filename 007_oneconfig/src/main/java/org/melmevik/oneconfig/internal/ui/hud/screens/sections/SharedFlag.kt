package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import org.melmevik.oneconfig.api.hud.v1.Hud

/** A single on/off flag (a modifier), shared only when every Hud agrees on the same value. */


internal class SharedFlag(val label: String, val icon: String, val read: (Hud) -> Boolean, val write: (Hud, Boolean) -> Unit) {
    /**
     * Checks only read, so huds that disagree on this flag resolve as mixed rather than to either
     * value.
     */
    fun resolve(huds: Collection<Hud>): SharedValue<Boolean> = resolveShared(huds, read)
    fun apply(huds: Collection<Hud>, value: Boolean) = setShared(huds, value, write)
}
