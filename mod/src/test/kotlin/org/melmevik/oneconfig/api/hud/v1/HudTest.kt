/*
 * Starts the game once for the class and tests HUDs through the game's own HUD pass. It covers
 * saving and loading place and style, drawing, click regions, the toggle key, input routing with
 * chat open between toasts and HUD regions, text runs, and per-mod default styles. `CounterHud`
 * counts clicks on a region the size of its last render. `frame` renders one `Gui` pass onto a 200
 * by 100 surface, writes a PNG under target, and returns the pixels row by row. Tests set
 * `hudEnabled` to false at the end, so their HUDs are not drawn in later frames.
 */
package org.melmevik.oneconfig.api.hud.v1

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import java.io.File
import java.nio.file.Files
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.Gui
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.screens.ChatScreen
import net.minecraft.client.main.Main
import org.jetbrains.skia.Bitmap
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Surface
import org.melmevik.compose.host.ComposeHost
import org.melmevik.compose.minecraft.hud.HudInput
import org.melmevik.compose.render.PolyColor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.melmevik.oneconfig.api.config.v1.annotations.Switch
import org.melmevik.oneconfig.api.notifications.v1.Notifications
import org.melmevik.oneconfig.api.notifications.v1.NotificationsManager
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.keybind.KeybindManager

/** A text HUD as a mod declares one: a click counter toggled with the K key. */
class CounterHud(id: String) : Hud(id, "Counter", Category.HUD) {
    @Switch(title = "Show label")
    @JvmField
    var showLabel = true

    /**
     * State, so a click recomposes the text with the new count.
     */
    var clicks by mutableIntStateOf(0)

    init {
        // The same key code the test sends to `KeybindManager` to toggle the HUD.
        toggleKey = 75
    }

    @Composable
    override fun Content() {
        // The region spans the HUD's last rendered size from its origin. On the first frame that
        // size is not yet measured, so tests render twice before clicking.
        clickRegion("count", 0f, 0f, renderedW, renderedH) { clicks++ }
        Text(if (showLabel) "Clicks: $clicks" else "$clicks")
    }
}

/** A HUD that draws two lines of two runs each, with or without [alignColumns]. */
@OptIn(ExperimentalOneConfigUiApi::class)
class RunsHud(id: String, private val alignColumns: Boolean) : Hud(id, "Runs", Category.HUD) {
    @Composable
    override fun Content() {
        // Line one is "i" then "WWWWWW", line two is "WWWWWW" then "i", so both lines have the
        // same total width. Aligned columns would size each column to "WWWWWW" and make the HUD
        // wider than either line.
        Text({ listOf(listOf(TextRun("i"), TextRun("WWWWWW")), listOf(TextRun("WWWWWW"), TextRun("i"))) }, alignColumns = alignColumns)
    }
}

class HudTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun start() {
            // Runs before any test in the class, with a fresh temporary game folder.
            Main.launch(Files.createTempDirectory("game"))
        }
    }

    /** Draws one frame of the game's HUD pass (a 200 x 100 GUI) and returns its pixels. */
    private fun frame(name: String): IntArray {
        val surface = Surface.makeRasterN32Premul(200, 100)
        // An opaque background colour, so any pixel the HUD leaves untouched reads exactly
        // 0xFF78A7FF.
        surface.canvas.clear(0xFF78A7FF.toInt())
        Gui().render(GuiGraphicsExtractor(surface.canvas, 200, 100)) { 0f }
        val image = surface.makeImageSnapshot()
        File("target").mkdirs()
        // The PNG is only for inspection; the assertions use the returned pixels.
        File("target/$name.png").writeBytes(image.encodeToData(EncodedImageFormat.PNG)!!.bytes)
        val bitmap = Bitmap().apply { allocN32Pixels(200, 100) }
        surface.readPixels(bitmap, 0, 0)
        // Index `y * 200 + x`: `it % 200` is the column and `it / 200` is the row.
        return IntArray(200 * 100) { bitmap.getColor(it % 200, it / 200) }
    }

    @Test
    fun `a registered HUD's place and style are saved and loaded by the next one`() {
        val first = CounterHud("saved")
        HudManager.register("testmod", first)
        first.x = 42f
        first.textColor = 0xFFFF0000.toInt()
        first.showLabel = false
        // The values are saved after all three changes; the next HUD with this id reads them on
        // registration.
        first.save()

        val next = CounterHud("saved")
        HudManager.register("testmod", next)
        assertEquals(42f, next.x)
        assertEquals(0xFFFF0000.toInt(), next.textColor)
        assertFalse(next.showLabel)
        // Both HUDs are disabled so neither draws in later tests.
        next.hudEnabled = false
        first.hudEnabled = false
    }

    @Test
    fun `the render pass draws the HUD's background and text, clicks hit its region, its key hides it`() {
        val hud = CounterHud("drawn")
        HudManager.register("testmod", hud)
        hud.x = 10f
        hud.y = 10f
        // The first frame measures the HUD; the second is drawn at the measured size and is the
        // one checked.
        frame("hud-0")
        val pixels = frame("hud-1")
        val w = hud.renderedW.toInt()
        val h = hud.renderedH.toInt()
        assertTrue(w > 20 && h > 8, "size ${w}x$h")
        // The pixels of the rectangle from (10, 10) with the rendered width and height.
        val box = (10 until 10 + h).flatMap { y -> (10 until 10 + w).map { x -> pixels[y * 200 + x] } }
        assertTrue(box.any { it == 0xFFFFFFFF.toInt() }, "white text in the box")
        // (5, 5) lies above and left of the HUD at (10, 10), so it must still be the background.
        assertEquals(0xFF78A7FF.toInt(), pixels[5 * 200 + 5], "nothing outside the box")

        // a click (press and release) on the HUD with the chat open counts; one beside it passes through
        HudClickInput.updatePointer(12f, 12f, true)
        // `true` means the HUD took the button, so the game does not see it.
        assertTrue(HudClickInput.consumeButton(HudMouseButton.Left.ordinal, true))
        assertTrue(HudClickInput.consumeButton(HudMouseButton.Left.ordinal, false))
        assertEquals(1, hud.clicks)
        // Aimed away from the HUD in the lower right, so the press is not taken.
        HudClickInput.updatePointer(190f, 90f, true)
        assertFalse(HudClickInput.consumeButton(HudMouseButton.Left.ordinal, true))

        // K hides the HUD and shows it again
        KeybindManager.keyChanged(75, true)
        // Press then release hides the HUD. The second press alone shows it again, so the toggle
        // acts on key down.
        KeybindManager.keyChanged(75, false)
        assertFalse(hud.isVisible.value)
        // Once hidden, the point (12, 12) inside the former box shows the background.
        assertEquals(0xFF78A7FF.toInt(), frame("hud-hidden")[12 * 200 + 12])
        KeybindManager.keyChanged(75, true)
        assertTrue(hud.isVisible.value)
    }

    @Test
    fun `with the chat open, the game's clicks reach the toasts OneConfig installs at start, then the HUD's regions`() {
        val hud = CounterHud("chat")
        HudManager.register("testmod", hud)
        hud.x = 100f
        hud.y = 60f
        repeat(2) { frame("hud-chat") } // the second frame declares the region at the HUD's measured size
        // Clears earlier toasts so the only visible overlay is the one posted next.
        NotificationsManager.clearAll()
        val toast = Notifications.info("Saved", "Your settings were saved.")
        // Lays the toast overlay out on a 640 by 360 GUI so it has coordinates for the hit test.
        ComposeHost.overlays().single { it.visible }.prepare(640f, 360f)
        val game = Minecraft.getInstance()
        // The chat screen frees the cursor for clicks.
        game.screen = ChatScreen("")

        // Aimed at the toast in the bottom-right corner. The click dismisses it, as the check
        // below shows.
        HudInput.moved(600f, 330f)
        game.gameRenderer.render({ 0f }, true)
        assertTrue(ComposeHost.dispatchButton(0, true))
        assertTrue(ComposeHost.dispatchButton(0, false))
        assertFalse(NotificationsManager.contains(toast))

        // Inside the HUD placed at (100, 60); with no toast there, the click reaches the HUD's
        // region.
        HudInput.moved(102f, 62f)
        game.gameRenderer.render({ 0f }, true)
        assertTrue(ComposeHost.dispatchButton(0, true))
        assertTrue(ComposeHost.dispatchButton(0, false))
        assertEquals(1, hud.clicks)
        // Closes the chat and disables the HUD so later tests start without them.
        game.screen = null
        hud.hudEnabled = false
    }

    @Test
    fun `rich text given as lines flows each line as one, also with alignColumns set`() {
        val huds = listOf(false, true).map { RunsHud("runs-$it", it).also { hud -> HudManager.register("testmod", hud) } }
        repeat(2) { frame("hud-runs") }
        huds.forEach { it.hudEnabled = false }
        assertTrue(huds[0].renderedW > 0f)
        // Equal widths show that each line is flowed as one run of text even with `alignColumns`
        // set.
        assertEquals(huds[0].renderedW, huds[1].renderedW)
    }

    @Test
    fun `a mod's default style re-skins its HUDs but keeps what the player changed`() {
        val hud = CounterHud("styled")
        HudManager.register("stylemod", hud)
        // Disabled so it is not drawn. `bgRadius` 9 stands for a change the player made.
        hud.hudEnabled = false
        hud.bgRadius = 9f
        // The text colour follows the mod's new default, while the radius of 0 is ignored because
        // the player set 9.
        HudStyles.setDefault("stylemod", HudStyle(textColor = PolyColor(0xFF00FF00.toInt()), radius = 0f))
        assertEquals(0xFF00FF00.toInt(), hud.textColor)
        assertEquals(9f, hud.bgRadius)
    }
}
