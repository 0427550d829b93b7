// Replaces the render library org.melmevik.compose (not in the tree, not served): the library's place in the
// game's frame (in real life its mixins into the game's renderer and input; here a hook on the stand-in game's
// window). Each frame it runs the McFrameHooks, samples the game view when a BackdropSample is due, and draws
// the current ComposeScreen's scene and then the ComposeHost overlays over the game view; it offers the window's
// mouse buttons and wheel to the ComposeHost game input layers first (whatever screen is open, as the game's mouse
// handler would at its start), then hands the window's input to the current ComposeScreen (a key after the game's
// key hooks heard it, as the game's keyboard handler does).
package org.melmevik.compose.minecraft.screen

import androidx.compose.ui.geometry.Offset
import com.mojang.blaze3d.platform.InputConstants
import com.mojang.blaze3d.platform.Window
import java.awt.AWTEvent
import java.awt.GraphicsEnvironment
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import java.awt.event.MouseWheelEvent
import net.minecraft.client.Minecraft
import org.jetbrains.skia.Bitmap
import org.jetbrains.skia.Canvas
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ColorType
import org.jetbrains.skia.ImageInfo
import org.melmevik.compose.host.BackdropSample
import org.melmevik.compose.host.ComposeHost
import org.melmevik.compose.minecraft.hud.HudInput
import org.melmevik.compose.minecraft.preview.McFrameHooks
import org.melmevik.compose.render.PolyRenderer
import org.melmevik.compose.render.RenderContext
import org.slf4j.LoggerFactory

object ComposeSupport {
    private val LOGGER = LoggerFactory.getLogger("ComposeSupport")
    private var installedOn: Window? = null

    /** Why Compose screens can't be shown here, or null when they can. */
    fun unavailableReason(): String? = when {
        GraphicsEnvironment.isHeadless() -> "Compose screens need a display; this game runs without one."
        else -> null
    }

    /** Hooks the library into the game window's frame and input, once the game client exists. */
    @JvmStatic
    fun install() {
        val window = Minecraft.getInstance()?.window ?: return
        synchronized(this) {
            if (installedOn === window) return
            installedOn = window
        }
        window.addHook(object : Window.Hook {
            override fun render(canvas: Canvas, width: Int, height: Int, nanoTime: Long) = frame(window, canvas, width, height, nanoTime)

            override fun input(event: AWTEvent): Boolean = input(window, event)
        })
    }

    private fun frame(window: Window, canvas: Canvas, width: Int, height: Int, nanoTime: Long) {
        McFrameHooks.runBeforeUi()
        if (BackdropSample.due()) BackdropSample.publish(sampleGameView(width, height))
        val screen = Minecraft.getInstance().screen as? ComposeScreen
        if (screen != null) {
            try {
                screen.renderScene(canvas, width, height, window.contentScale(), nanoTime)
            } catch (e: RuntimeException) {
                LOGGER.error("Failed to draw {}", screen, e)
            }
        }
        val scale = window.guiScale.toFloat()
        val guiWidth = width / scale
        val guiHeight = height / scale
        for (overlay in ComposeHost.overlays()) {
            if (!overlay.visible) continue
            canvas.save()
            canvas.scale(scale, scale)
            try {
                overlay.prepare(guiWidth, guiHeight)
                overlay.draw(RenderContext(PolyRenderer(canvas)))
            } catch (e: RuntimeException) {
                LOGGER.error("Failed to draw overlay {}", overlay, e)
            } finally {
                canvas.restore()
            }
        }
    }

    /** The game view scaled down to BackdropSample.SIZE square, ARGB. */
    private fun sampleGameView(width: Int, height: Int): IntArray {
        val size = BackdropSample.SIZE
        val bitmap = Bitmap().apply { allocN32Pixels(size, size, true) }
        val canvas = Canvas(bitmap)
        canvas.scale(size / width.toFloat().coerceAtLeast(1f), size / height.toFloat().coerceAtLeast(1f))
        Window.paintGameView(canvas, width.toFloat(), height.toFloat())
        canvas.close()
        val bytes = bitmap.readPixels(ImageInfo(size, size, ColorType.BGRA_8888, ColorAlphaType.UNPREMUL), size * 4, 0, 0) ?: return IntArray(0)
        bitmap.close()
        return IntArray(size * size) { i ->
            val o = i * 4
            (bytes[o + 3].toInt() and 0xFF shl 24) or (bytes[o + 2].toInt() and 0xFF shl 16) or
                (bytes[o + 1].toInt() and 0xFF shl 8) or (bytes[o].toInt() and 0xFF)
        }
    }

    private fun input(window: Window, event: AWTEvent): Boolean {
        val screen = Minecraft.getInstance().screen
        if (event is MouseEvent) {
            val scale = window.contentScale()
            HudInput.moved(event.x / window.guiScale.toFloat() * scale, event.y / window.guiScale.toFloat() * scale)
            val taken = when (event.id) {
                MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED ->
                    ComposeHost.dispatchButton(PolyScene.glfwButton(event), event.id == MouseEvent.MOUSE_PRESSED)
                MouseEvent.MOUSE_WHEEL -> (event as MouseWheelEvent).let {
                    val amount = -it.preciseWheelRotation
                    ComposeHost.dispatchScroll(if (it.isShiftDown) amount else 0.0, if (it.isShiftDown) 0.0 else amount)
                }
                else -> false
            }
            if (taken) return true
            return screen is ComposeScreen && screen.mouse(event, Offset(event.x * scale, event.y * scale))
        }
        if (event is KeyEvent && screen is ComposeScreen) {
            // the game's keyboard handler reports each key change to the game's key hooks before the screen gets it
            // (OneConfig's keybinds hear it there); a press a keybind used does not reach the screen
            val used = event.id != KeyEvent.KEY_TYPED &&
                Minecraft.getInstance().keyChanged(InputConstants.fromAwt(event), event.id == KeyEvent.KEY_PRESSED)
            if (!used || event.id != KeyEvent.KEY_PRESSED) screen.key(event)
            return true
        }
        return false
    }
}
