/*
 * Tests the toast overlay on a 640 by 360 raster: posting, drawing in the bottom-right corner,
 * click routing, and timing. Before each test there are no notifications and the pointer is at (0,
 * 0) with no screen open. `pointer` opens or clears a screen that frees the cursor, then moves the
 * pointer. `frame` lays the overlay out for a 640 by 360 GUI and draws it onto the shared surface.
 */
package org.melmevik.oneconfig.api.notifications.v1

import java.nio.file.Files
import net.minecraft.client.Minecraft
import org.jetbrains.skia.Surface
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.melmevik.compose.minecraft.hud.HudInput
import org.melmevik.compose.minecraft.hud.HudLayer
import org.melmevik.compose.render.PolyRenderer
import org.melmevik.compose.render.RenderContext

class NotificationsTest {
    /**
     * A new surface per test instance. It starts transparent, so a zero alpha means nothing was
     * drawn there.
     */
    private val surface = Surface.makeRasterN32Premul(640, 360)

    @BeforeEach
    fun clear() {
        NotificationsManager.clearAll()
        pointer(0f, 0f, free = false)
    }

    /** Moves the pointer; it is free to click while a screen that frees it is open. */
    private fun pointer(x: Float, y: Float, free: Boolean = true) {
        // Reuses the running game or constructs one on a temporary folder.
        val game = Minecraft.getInstance() ?: Minecraft(Files.createTempDirectory("game").toFile())
        game.screen = if (free) HudLayer.InputScreen() else null
        HudInput.moved(x, y)
    }

    /** One frame of the toast overlay on a 640 x 360 GUI. */
    private fun frame() {
        NotificationsRenderer.prepare(640f, 360f)
        NotificationsRenderer.draw(RenderContext(PolyRenderer(surface.canvas)))
    }

    @Test
    fun `a posted notification is active, in the history and drawn as a toast in the bottom-right corner`() {
        val posted = Notifications.info("Saved", "Your settings were saved.")
        assertEquals(listOf(posted), NotificationsManager.active)
        assertEquals(posted, NotificationsManager.history.first())

        frame()
        val pixels = surface.makeImageSnapshot().peekPixels()!!
        // `ushr 24` takes the alpha byte of the ARGB pixel.
        assertEquals(0, pixels.getColor(20, 20) ushr 24, "nothing drawn away from the toasts")
        assertNotEquals(0, pixels.getColor(600, 330) ushr 24, "the toast is drawn in the corner")
        pointer(600f, 330f)
        // The hit test uses the pointer and the layout from the last `frame`.
        assertTrue(NotificationsRenderer.isPointerOverToast())
    }

    @Test
    fun `a click on a toast runs its action and dismisses it, and the game gets no click over it`() {
        var clicked = false
        @Suppress("DEPRECATION")
        val notification = Notification("Hi", "Click me", NotificationType.INFO, null, null, 4_000, false, null, emptyList()) { clicked = true }
        NotificationsManager.push(notification)
        frame()

        pointer(20f, 20f)
        // `false` means the click is not consumed and goes to the game.
        assertFalse(NotificationsRenderer.consumeMouseButton(0, true), "a click away from the toasts goes to the game")
        pointer(600f, 330f, free = false)
        // With no screen open the cursor is held, so even a click over the toast is not consumed.
        assertFalse(NotificationsRenderer.consumeMouseButton(0, true), "no clicks while the cursor is held by the game")

        pointer(600f, 330f)
        assertTrue(NotificationsRenderer.consumeMouseButton(0, true))
        // Both halves of the click are consumed, and after them the action has run and the toast
        // is gone.
        assertTrue(NotificationsRenderer.consumeMouseButton(0, false))
        assertTrue(clicked)
        assertFalse(NotificationsManager.contains(notification))
        assertEquals(notification, NotificationsManager.history.first(), "a dismissed toast stays in the history")
    }

    @Test
    fun `a toast goes when its time is up, but not while hovered, and a persistent one stays`() {
        repeat(2) { frame() } // the frame clock starts afresh, past the scene's first set-up
        // The 100 ms sleeps below outlast this duration.
        val timed = Notifications.send("Timed", "", duration = 50)
        frame()
        pointer(600f, 330f)
        // The toast is hovered during the sleep, so the next frame must keep it.
        Thread.sleep(100)
        frame()
        assertTrue(NotificationsManager.contains(timed), "the hovered toast holds its time")

        val persistent = Notifications.send("Persistent", "", persistent = true)
        // Moving the pointer away lets the timed toast expire on the next frame; the persistent
        // one stays.
        pointer(20f, 20f)
        frame()
        Thread.sleep(100)
        frame()
        assertFalse(NotificationsManager.contains(timed))
        assertTrue(NotificationsManager.contains(persistent))
    }
}
