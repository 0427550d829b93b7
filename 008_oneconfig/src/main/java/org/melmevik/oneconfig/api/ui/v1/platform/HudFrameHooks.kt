/*
 * Per-frame entry points for HUD click regions: beginFrame stores the partial tick on HudManager
 * and passes the pointer position, pointer permission and focus state to HudClickInput.
 * consumeButton maps raw button indices to HudMouseButton ordinals and asks HudClickInput whether
 * the click is taken.
 */
package org.melmevik.oneconfig.api.ui.v1.platform

import net.minecraft.client.Minecraft
import org.apache.logging.log4j.LogManager
import org.melmevik.compose.minecraft.hud.HudInput
import org.melmevik.oneconfig.api.hud.v1.HudClickInput
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.api.hud.v1.HudMouseButton
import org.melmevik.oneconfig.api.platform.v1.Platform

/**
 * Frame bookkeeping for HUD layers.
 */
internal object HudFrameHooks {
    private val LOGGER = LogManager.getLogger("OneConfig/HudFrame")
    /**
     * Set by the first pointer failure and never cleared here, so only one failure is ever logged.
     */
    private var pointerFailed = false

    /** Stores the partial tick and feeds the pointer to [HudClickInput]; a failure is logged only once. */
    @JvmStatic
    fun beginFrame(partialTick: Float) {
        HudManager.partialTick = partialTick
        try {
            feedPointer()
        } catch (t: Throwable) {
            // Errors such as OutOfMemoryError are rethrown instead of being swallowed with the
            // other failures.
            if (t is VirtualMachineError) throw t
            if (!pointerFailed) {
                pointerFailed = true
                LOGGER.error("Failed to read the pointer for HUD click regions", t)
            }
        }
    }

    /** Offers a click to [HudClickInput]; returns whether it was consumed. */
    @JvmStatic
    fun consumeButton(button: Int, pressed: Boolean): Boolean {
        // Indices 0, 1 and 2 map to Left, Right and Middle; any other index, such as 3, is passed
        // on as -1.
        val mapped = when (button) {
            0 -> HudMouseButton.Left.ordinal
            1 -> HudMouseButton.Right.ordinal
            2 -> HudMouseButton.Middle.ordinal
            else -> -1
        }
        return HudClickInput.consumeButton(mapped, pressed)
    }

    private fun feedPointer() {
        // True only when the window is active and a screen is open; a failure to read the screen
        // counts as no screen.
        val inGame = Minecraft.getInstance().isWindowActive() && currentScreen() != null
        HudClickInput.updatePointer(
            HudInput.getPointerX(), HudInput.getPointerY(), HudInput.getPointerAllowed(), inGame,
        )
    }

    private fun currentScreen(): Any? = try {
        Platform.screen().current()
    } catch (_: Throwable) {
        null
    }

}
