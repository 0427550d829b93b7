package org.melmevik.oneconfig.internal.ui.hud.screens.sections

/** What the selection reports for one option: a value every HUD agrees on, or [Mixed]. */
sealed interface SharedValue<out T> {
    data class Single<T>(val value: T) : SharedValue<T>
    /**
     * Typed as Nothing so this one object fits any SharedValue<T>.
     */
    data object Mixed : SharedValue<Nothing>
}
