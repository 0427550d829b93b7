// Replaces the render library org.melmevik.compose (not in the tree, not served): what a program adds to the
// game's frame outside its screens: overlays drawn over the game view each frame, input layers that may take
// mouse clicks and wheel turns over the game view, and callbacks run when fonts change.
package org.melmevik.compose.host

import java.util.concurrent.CopyOnWriteArrayList
import org.melmevik.compose.minecraft.screen.ComposeSupport
import org.melmevik.compose.render.FontManager
import org.melmevik.compose.render.RenderContext

/** Takes mouse input before the game and its current screen do; layers of higher [order] are asked first. */
interface GameInputLayer {
    val order: Int get() = 0

    /** [button]: 0 left, 1 right, 2 middle. True takes the event from the game. */
    fun consumeButton(button: Int, pressed: Boolean): Boolean = false

    /** True takes the wheel turn from the game. */
    fun consumeScroll(x: Double, y: Double): Boolean = false
}

/** Draws over the game view (and any screen) each frame, in GUI units. */
interface OverlayRenderer {
    val visible: Boolean get() = true

    /** Called before [draw] each frame with the GUI size. */
    fun prepare(guiWidth: Float, guiHeight: Float) {}

    fun draw(ctx: RenderContext)
}

/** Told when the game drains the old (LWJGL 2) input queues; only game versions with those queues do (not the stand-in). */
interface LegacyInputObserver {
    fun onDrainedMouse() {}

    fun onDrainedKeyboard() {}
}

object ComposeHost {
    private val gameInputs = CopyOnWriteArrayList<GameInputLayer>()
    private val overlays = CopyOnWriteArrayList<OverlayRenderer>()
    private val fontListeners = CopyOnWriteArrayList<() -> Unit>()
    private val legacyInputs = CopyOnWriteArrayList<LegacyInputObserver>()

    init {
        FontManager.onChange { fontsChanged() }
    }

    /** Hooks the library into the game's frame (once the game client exists): overlays draw, input layers hear. */
    private fun installed() = ComposeSupport.install()

    @JvmStatic
    fun addGameInput(layer: GameInputLayer) {
        gameInputs += layer
        installed()
    }

    @JvmStatic
    fun addOverlay(overlay: OverlayRenderer) {
        overlays += overlay
        installed()
    }

    /** Runs [callback] whenever a font is registered with the library. */
    @JvmStatic
    fun onFontsChanged(callback: () -> Unit) {
        fontListeners += callback
    }

    @JvmStatic
    fun addLegacyInput(observer: LegacyInputObserver) {
        legacyInputs += observer
    }

    /** The overlays, in the order they were added. */
    @JvmStatic
    fun overlays(): List<OverlayRenderer> = overlays

    /** Offers a mouse button event to the input layers; true when one took it. */
    @JvmStatic
    fun dispatchButton(button: Int, pressed: Boolean): Boolean =
        gameInputs.sortedByDescending { it.order }.any { it.consumeButton(button, pressed) }

    /** Offers a wheel turn to the input layers; true when one took it. */
    @JvmStatic
    fun dispatchScroll(x: Double, y: Double): Boolean =
        gameInputs.sortedByDescending { it.order }.any { it.consumeScroll(x, y) }

    @JvmStatic
    fun fontsChanged() {
        fontListeners.forEach { it() }
    }
}
