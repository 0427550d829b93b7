/*
 * Holds six appearance settings as Compose snapshot state, so composables that read them recompose
 * when they change. The setters are private, and update is the only writer. It takes every value
 * at once, so a caller that changes one setting must pass the current values of the others.
 */
package org.melmevik.oneconfig.api.ui.v1

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.jvm.JvmStatic

/**
 * Appearance flags the UI reads. Stored as snapshot state so readers pick up changes without an explicit
 * subscription; they are set through [update].
 */
@ExperimentalOneConfigUiApi
object OneConfigPrefs {
    @JvmStatic
    var animationsEnabled: Boolean by mutableStateOf(true)
        private set

    @JvmStatic
    var reducedMotion: Boolean by mutableStateOf(false)
        private set

    @JvmStatic
    var backgroundBlur: Boolean by mutableStateOf(true)
        private set

    @JvmStatic
    var guiOpenAnimation: Boolean by mutableStateOf(true)
        private set

    /**
     * Uses float-specialised state so the value is not boxed. update applies no range check to it.
     */
    @JvmStatic
    var uiScale: Float by mutableFloatStateOf(1f)
        private set

    @JvmStatic
    var reduceTransparency: Boolean by mutableStateOf(false)
        private set

    /**
     * Writes the six fields one after another. It has no partial form, so every argument must be
     * supplied.
     */
    @InternalOneConfigUiApi
    @JvmStatic
    fun update(
        animationsEnabled: Boolean,
        reducedMotion: Boolean,
        backgroundBlur: Boolean,
        guiOpenAnimation: Boolean,
        uiScale: Float,
        reduceTransparency: Boolean,
    ) {
        this.animationsEnabled = animationsEnabled
        // No animations at all is presented as reduced motion.
        this.reducedMotion = reducedMotion || !animationsEnabled
        this.backgroundBlur = backgroundBlur
        this.guiOpenAnimation = guiOpenAnimation
        this.uiScale = uiScale
        this.reduceTransparency = reduceTransparency
    }
}
