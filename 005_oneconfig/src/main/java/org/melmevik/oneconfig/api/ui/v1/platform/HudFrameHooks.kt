package org.melmevik.oneconfig.api.ui.v1.platform

import net.minecraft.client.Minecraft
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger
import org.melmevik.compose.minecraft.hud.HudInput
import org.melmevik.oneconfig.api.hud.v1.HudClickInput
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.api.hud.v1.HudMouseButton
import org.melmevik.oneconfig.api.platform.v1.Platform

/**
 * Per-frame hooks for the HUD: publish the partial tick and feed the pointer and mouse buttons
 * to the HUD click regions.
 */
internal object HudFrameHooks {
    private val LOGGER: Logger = LogManager.getLogger("OneConfig/HudFrame")

    /**
     * Latched once pointer reads have failed, so a per-frame error is logged a single time rather
     * than flooding the log.
     */
    private var pointerFailed = false

    /** Publishes the frame's [partialTick] and feeds the mouse pointer to the HUD click regions. */
    @JvmStatic
    fun beginFrame(partialTick: Float) {
        // The partial tick is published before the pointer is read, so it is set even when the
        // pointer read fails.
        HudManager.partialTick = partialTick
        try {
            feedPointer()
        } catch (t: Throwable) {
            // Errors such as out-of-memory are rethrown rather than swallowed by the log-once
            // latch.
            if (t is VirtualMachineError) {
                throw t
            }
            if (!pointerFailed) {
                pointerFailed = true
                LOGGER.error("Failed to read the pointer for HUD click regions", t)
            }
        }
    }

    /**
     * Maps a mouse button (1 left, 2 middle, 3 right) to a [HudMouseButton] and returns whether a
     * HUD element consumed the event.
     */
    @JvmStatic
    fun consumeButton(button: Int, pressed: Boolean): Boolean = HudClickInput.consumeButton(
        when (button) {
            // These are ordinals of HudMouseButton; any other button number becomes -1.
            1 -> HudMouseButton.Left.ordinal
            2 -> HudMouseButton.Middle.ordinal
            3 -> HudMouseButton.Right.ordinal
            else -> -1
        },
        pressed,
    )

    private fun feedPointer() {
        val active = Minecraft.m_20213497().isWindowActive()
        // An inactive window is reported as having no open screen, and the screen is then not read
        // at all.
        val openScreen = if (active) currentScreen() != null else false
        HudClickInput.updatePointer(
            HudInput.getPointerX(),
            HudInput.getPointerY(),
            HudInput.getPointerAllowed(),
            openScreen,
        )
    }

    /** The open screen, or null when none is open or it can't be read. */
    private fun currentScreen(): Any? = try {
        Platform.screen().current()
    } catch (t: Throwable) {
        // Any failure to read the screen counts as no screen open.
        null
    }
}
