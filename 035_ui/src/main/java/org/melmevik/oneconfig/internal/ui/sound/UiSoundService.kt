package org.melmevik.oneconfig.internal.ui.sound

/**
 * API for the OneConfig UI sound subsystem.
 *
 * Plays UI sounds and manages looping background ambience.
 *
 * **Theme selection** is the caller's responsibility: pass [UiSoundTheme.current] to
 * match the active UI theme, or use [UiSoundTheme.MODERN] / [UiSoundTheme.MINECRAFT]
 * for explicit control.
 *
 * @see UiSoundTheme to control which theme's sounds are used.
 * @see UiSoundEvent for the supported event types.
 */
interface UiSoundService {

    /**
     * Plays a one-shot UI sound effect.
     *
     * @param event  the interaction event to sound.
     * @param theme  which theme's asset set to use. Pass [UiSoundTheme.current] to match the active UI theme.
     * @param volume playback volume.
     */
    fun play(event: UiSoundEvent, theme: UiSoundTheme, volume: Float)

    /**
     * Starts a looping background ambience sound.
     *
     * @param theme  which theme's ambience asset to use. Pass [UiSoundTheme.current] to match the active UI theme.
     * @param volume ambience volume.
     */
    fun startAmbience(theme: UiSoundTheme, volume: Float)

    /**
     * Stops the currently-playing ambience.
     */
    fun stopAmbience()
}
