package org.melmevik.oneconfig.internal.ui.sound

import org.apache.logging.log4j.LogManager
import java.util.ServiceLoader

/**
 * Plays the UI's sounds through the [UiSoundService] the platform provides (looked up once through
 * [ServiceLoader]), in the sound theme of the active UI theme. Without a service the UI is silent.
 */
object UiSounds {
    private val LOGGER = LogManager.getLogger("OneConfig/UiSounds")

    /** Playback volume of the UI sounds. */
    @Volatile
    var volume: Float = 1f

    private val service: UiSoundService? by lazy {
        ServiceLoader.load(UiSoundService::class.java, UiSounds::class.java.classLoader).firstOrNull()
    }

    fun play(event: UiSoundEvent) {
        val service = service ?: return
        try {
            service.play(event, UiSoundTheme.current(), volume)
        } catch (t: Throwable) {
            LOGGER.debug("Could not play UI sound {}", event, t)
        }
    }

    /** The sound theme setting changed: plays [event] so the new sounds can be heard. */
    @JvmStatic
    fun onSoundThemeChanged(event: UiSoundEvent) = play(event)
}
