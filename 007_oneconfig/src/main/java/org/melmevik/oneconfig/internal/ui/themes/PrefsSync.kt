/*
 * Forwards theme flags to OneConfigPrefs.update, always as a full set of six values. Each setter
 * overrides one value, and push fills the rest from ThemeConfig's current state. A flag that was
 * changed in ThemeConfig but never pushed is therefore written along with any other call.
 */
package org.melmevik.oneconfig.internal.ui.themes

import kotlin.jvm.JvmStatic

import org.melmevik.oneconfig.api.ui.v1.OneConfigPrefs
import org.melmevik.oneconfig.internal.ThemeConfig

/** Pushes the theme flags from [ThemeConfig] into [OneConfigPrefs]; a changed flag overrides the stored one. */
object PrefsSync {
    /**
     * Re-sends every current ThemeConfig value, overriding nothing.
     */
    @JvmStatic
    fun sync() = push()

    @JvmStatic
    fun animations(value: Boolean) = push(animations = value)

    @JvmStatic
    fun reducedMotion(value: Boolean) = push(reducedMotion = value)

    @JvmStatic
    fun backgroundBlur(value: Boolean) = push(backgroundBlur = value)

    @JvmStatic
    fun guiOpenAnimation(value: Boolean) = push(guiOpenAnimation = value)

    /** The UI scale as a percent; it is passed on as a 0.0–1.0 fraction. */
    @JvmStatic
    fun uiScale(percent: Float) = push(uiScalePercent = percent)

    @JvmStatic
    fun reduceTransparency(value: Boolean) = push(reduceTransparency = value)

    /**
     * Default arguments are evaluated on each call, so ThemeConfig is read fresh every time. The
     * UI scale is divided by 100, so 50 becomes 0.5.
     */
    private fun push(
        animations: Boolean = ThemeConfig.animations,
        reducedMotion: Boolean = ThemeConfig.reducedMotion,
        backgroundBlur: Boolean = ThemeConfig.enableBackgroundBlur,
        guiOpenAnimation: Boolean = ThemeConfig.guiOpenAnimation,
        uiScalePercent: Float = ThemeConfig.uiScale,
        reduceTransparency: Boolean = ThemeConfig.reduceTransparency,
    ) = OneConfigPrefs.update(
        animationsEnabled = animations,
        reducedMotion = reducedMotion,
        backgroundBlur = backgroundBlur,
        guiOpenAnimation = guiOpenAnimation,
        uiScale = uiScalePercent / 100f,
        reduceTransparency = reduceTransparency,
    )
}
