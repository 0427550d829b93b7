// Replaces the render library org.melmevik.compose (not in the tree, not served): a game screen whose content
// is Compose. While it is the game's current screen, its scene is drawn over the game view each frame and takes
// the window's mouse, wheel and key input (see ComposeSupport).
package org.melmevik.compose.minecraft.screen

import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Offset
import com.mojang.blaze3d.platform.InputConstants
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import org.jetbrains.skia.Canvas
import org.jetbrains.skia.FilterTileMode
import org.jetbrains.skia.ImageFilter
import org.jetbrains.skia.Rect
import org.melmevik.compose.host.BackStack
import org.melmevik.compose.host.ComposeOptions
import org.melmevik.compose.host.SceneKind

abstract class ComposeScreen @JvmOverloads constructor(
    private val renderMode: RenderMode = RenderMode.ON_DEMAND,
    private val options: ComposeOptions = ComposeOptions.Default,
) : Screen(Component.empty()) {
    /**
     * ON_DEMAND draws a new frame when the scene changed; CONTINUOUS every frame. The stand-in game redraws its
     * view every frame, so every scene is drawn every frame here.
     */
    enum class RenderMode { ON_DEMAND, CONTINUOUS }

    private var scene: PolyScene? = null

    /** The game client. */
    protected val client: Minecraft get() = minecraft ?: Minecraft.getInstance()

    /** How strongly (0 to 1) the game view behind the screen is blurred. */
    open fun blurAlpha(): Float = 0f

    /** Whether the game's menu background (panorama) is drawn behind the screen when no world is shown. */
    open fun drawsPanorama(): Boolean = false

    /** Multiplies the scene's density (dp to px). */
    open fun densityScale(): Float = 1f

    /** A key press the scene did not use (GLFW key code and modifier bits); true when handled. */
    open fun handleKeyPressed(key: Int, modifiers: Int): Boolean = false

    /** The screen's content. */
    @Composable
    abstract fun compose()

    override fun init() {
        ComposeSupport.install()
        if (scene == null) scene = PolyScene(this, SceneKind.Screen, options) { compose() }
    }

    override fun removed() {
        scene?.close()
        scene = null
    }

    /** Draws the blurred game view (per [blurAlpha]) and the scene; [width] x [height] px. */
    internal fun renderScene(canvas: Canvas, width: Int, height: Int, density: Float, nanoTime: Long) {
        val blur = blurAlpha().coerceIn(0f, 1f)
        if (blur > 0f) {
            val sigma = BLUR_SIGMA * blur
            val bounds = Rect.makeWH(width.toFloat(), height.toFloat())
            canvas.saveLayer(Canvas.SaveLayerRec(bounds, null, ImageFilter.makeBlur(sigma, sigma, FilterTileMode.CLAMP)))
            canvas.restore()
        }
        scene?.render(canvas, width, height, density * densityScale(), nanoTime)
    }

    internal fun mouse(event: MouseEvent, position: Offset): Boolean = scene?.mouse(event, position) ?: false

    internal fun key(event: KeyEvent) {
        val pressed = event.id == KeyEvent.KEY_PRESSED
        if (options.isCapturingInput()) {
            scene?.key(event)
            return
        }
        val glfw = InputConstants.fromAwt(event)
        if (pressed && glfw == InputConstants.KEY_ESCAPE && options.consumeEscape(this)) return
        val used = scene?.key(event) ?: false
        if (!pressed || used) return
        // An Escape the scene left unused (a focused popup's layer doesn't reach the screen root's back-stack handling)
        // closes the innermost thing on the back stack first, and reaches the screen only when nothing is there.
        if (glfw == InputConstants.KEY_ESCAPE && BackStack.dispatch()) return
        if (handleKeyPressed(glfw, InputConstants.modifiersFromAwt(event))) return
        if (glfw == InputConstants.KEY_ESCAPE && shouldCloseOnEsc()) onClose()
    }

    private companion object {
        const val BLUR_SIGMA = 10f

        init {
            // Loading this class hooks the library into the game, as the real library's mixins would be.
            ComposeSupport.install()
        }
    }
}
