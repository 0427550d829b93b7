package org.melmevik.oneconfig.api.ui.v1.platform

import kotlin.jvm.JvmStatic
import net.minecraft.class_310
import net.minecraft.class_408
import org.apache.logging.log4j.LogManager
import org.melmevik.compose.minecraft.hud.HudLayer.InputScreen
import org.melmevik.oneconfig.api.hud.v1.HudClickInput
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.api.hud.v1.HudMouseButton
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.api.platform.v1.ScreenPlatform

/**
 * Per-frame HUD bookkeeping: push the pointer into [HudClickInput] and hand the tick partial to [HudManager].
 */
object HudFrameHooks {
    private val LOGGER = LogManager.getLogger("OneConfig/HudFrame")
    private var pointerFailed = false

    /** Start of a render pass: cache the tick partial, then update the click pointer. */
    @JvmStatic
    fun beginFrame(partialTick: Float) {
        // Set before the try, so the partial tick is cached even when reading the pointer fails.
        HudManager.partialTick = partialTick
        try {
            feedPointer()
        } catch (t: Throwable) {
            // VM errors such as running out of memory are rethrown. Any other failure is absorbed
            // so a bad pointer read never aborts the render pass.
            if (t is VirtualMachineError) throw t
            if (!pointerFailed) {
                pointerFailed = true
                // Logged only once, so a persistent failure doesn't spam every frame.
                LOGGER.error("Failed to read the pointer for HUD click regions", t)
            }
        }
    }

    /**
     * Feed a mouse-button edge to [HudClickInput]. Returns whether it was consumed.
     * Button numbers are GLFW's (0 left, 1 right, 2 middle); any other button is passed on as -1.
     */
    @JvmStatic
    fun consumeButton(button: Int, pressed: Boolean): Boolean {
        val b = when (button) {
            0 -> HudMouseButton.Left.ordinal
            1 -> HudMouseButton.Right.ordinal
            2 -> HudMouseButton.Middle.ordinal
            else -> -1
        }

        return HudClickInput.consumeButton(b, pressed)
    }

    /**
     * Pushes the pointer into [HudClickInput] in GUI coordinates. Clicks are allowed only while a
     * [class_408] or an [InputScreen] is open; the current screen is only read while the window is active.
     */
    private fun feedPointer() {
        val screen: ScreenPlatform = Platform.screen()
        val client = class_310.method_1551()
        val current = if (client.method_1569()) currentScreen(screen) else null
        val allowed = current is class_408 || current is InputScreen

        // Scale the raw window pixels into GUI coordinates.
        val mouse = client.field_1729
        val windowX = mouse.method_1603().toFloat()
        val windowY = mouse.method_1604().toFloat()
        // Divisors are held at 1 or more so a zero-size window cannot divide by zero. Example: a
        // window 1920 wide with a GUI 960 wide maps raw x 1000 to 500.
        val mouseX = windowX * screen.guiWidth() / screen.windowWidth().coerceAtLeast(1)
        val mouseY = windowY * screen.guiHeight() / screen.windowHeight().coerceAtLeast(1)
        HudClickInput.updatePointer(mouseX, mouseY, allowed, anyScreen = current != null)
    }

    /**
     * Any failure reading the screen counts as no screen, which disallows clicks and reports
     * screen as false.
     */
    private fun currentScreen(screen: ScreenPlatform): Any? = try {
        screen.current()
    } catch (t: Throwable) {
        null
    }
}
