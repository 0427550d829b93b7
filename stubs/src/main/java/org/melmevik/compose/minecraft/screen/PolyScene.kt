// Replaces the render library org.melmevik.compose (not in the tree, not served): one Compose scene run by a
// host (a screen or a HUD layer) in the game's window. It composes on the window's thread, draws each frame
// onto the window's Skia canvas (so the game view under it shows through its backdrops),
// and takes the window's mouse, wheel and key events.
@file:OptIn(InternalComposeUiApi::class)

package org.melmevik.compose.minecraft.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.MotionDurationScale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.asComposeCanvas
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.input.InputModeManager
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.pointer.PointerButton
import androidx.compose.ui.input.pointer.PointerButtons
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.PointerKeyboardModifiers
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.platform.FrameRecomposer
import androidx.compose.ui.platform.LocalFontFamilyResolver
import androidx.compose.ui.platform.PlatformContext
import androidx.compose.ui.platform.WindowInfo
import androidx.compose.ui.scene.CanvasLayersComposeScene
import androidx.compose.ui.scene.ComposeScene
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import java.awt.Cursor
import com.mojang.blaze3d.platform.InputConstants
import java.awt.event.InputEvent
import net.minecraft.client.Minecraft
import java.awt.event.MouseEvent
import java.awt.event.MouseWheelEvent
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing
import org.jetbrains.skia.Canvas
import org.melmevik.compose.backend.PolyFontFamilies
import org.melmevik.compose.host.ComposeOptions
import org.melmevik.compose.host.LocalComposeOptions
import org.melmevik.compose.host.LocalWheelHandler
import org.melmevik.compose.host.SceneKind
import org.slf4j.LoggerFactory

internal class PolyScene(
    private val owner: Any,
    kind: SceneKind,
    private val options: ComposeOptions,
    content: @Composable () -> Unit,
) : AutoCloseable {
    private val wheel = options.createWheelHandler(kind)
    private val recomposer: FrameRecomposer
    private val scene: ComposeScene
    private val windowInfo = object : WindowInfo {
        override val isWindowFocused: Boolean get() = true
        override var containerSize: IntSize = IntSize.Zero
    }
    private var inputMode = InputMode.Touch
    private var pointer = Offset.Zero
    private var buttons = PointerButtons()

    init {
        val motion = object : MotionDurationScale {
            override val scaleFactor: Float get() = options.animationScale
        }
        val errors = CoroutineExceptionHandler { _, e -> LOGGER.error("Failure in a Compose scene of {}", owner, e) }
        recomposer = FrameRecomposer(Dispatchers.Swing + motion + errors) {}
        val platform = object : PlatformContext {
            override val windowInfo: WindowInfo get() = this@PolyScene.windowInfo

            override fun setPointerIcon(pointerIcon: PointerIcon) {
                val cursor = when (pointerIcon) {
                    PointerIcon.Hand -> Cursor.HAND_CURSOR
                    PointerIcon.Text -> Cursor.TEXT_CURSOR
                    PointerIcon.Crosshair -> Cursor.CROSSHAIR_CURSOR
                    else -> Cursor.DEFAULT_CURSOR
                }
                Minecraft.getInstance()?.window?.frame()?.cursor = Cursor.getPredefinedCursor(cursor)
            }

            override val inputModeManager: InputModeManager = object : InputModeManager {
                override val inputMode: InputMode get() = this@PolyScene.inputMode
                override fun requestInputMode(inputMode: InputMode): Boolean {
                    this@PolyScene.inputMode = inputMode
                    return true
                }
            }
        }
        scene = CanvasLayersComposeScene(frameRecomposer = recomposer, platformContext = platform)
        scene.setContent {
            CompositionLocalProvider(
                LocalComposeOptions provides options,
                LocalWheelHandler provides wheel,
                LocalFontFamilyResolver provides PolyFontFamilies.resolver,
            ) {
                options.Decorate(owner, content)
            }
        }
        options.onSceneCreated(owner, kind)
    }

    /** Draws a frame onto [canvas], sized [width] x [height] px, at [density] px per dp. */
    fun render(canvas: Canvas, width: Int, height: Int, density: Float, nanoTime: Long) {
        val size = IntSize(width, height)
        if (scene.size != size) {
            scene.size = size
            windowInfo.containerSize = size
        }
        if (scene.density.density != density) scene.density = Density(density)
        wheel?.frame { step -> sendScroll(step, null) }
        recomposer.performFrame(nanoTime)
        scene.measureAndLayout()
        scene.draw(canvas.asComposeCanvas())
    }

    /** Gives a mouse event (position in px) to the scene; false when [options] took it away. */
    fun mouse(event: MouseEvent, position: Offset): Boolean {
        pointer = position
        options.onInputKind(owner, false)
        inputMode = InputMode.Touch
        val type = when (event.id) {
            MouseEvent.MOUSE_PRESSED -> PointerEventType.Press
            MouseEvent.MOUSE_RELEASED -> PointerEventType.Release
            MouseEvent.MOUSE_ENTERED -> PointerEventType.Enter
            MouseEvent.MOUSE_EXITED -> PointerEventType.Exit
            MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_DRAGGED -> PointerEventType.Move
            MouseEvent.MOUSE_WHEEL -> return wheel(event as MouseWheelEvent)
            else -> return false
        }
        val button = if (type == PointerEventType.Press || type == PointerEventType.Release) buttonOf(event) else null
        if (button != null && options.consumeMouse(owner, glfwButton(event), type == PointerEventType.Press)) return false
        buttons = buttonsOf(event)
        scene.sendPointerEvent(
            eventType = type,
            position = position,
            timeMillis = event.`when`,
            type = PointerType.Mouse,
            buttons = buttons,
            keyboardModifiers = modifiersOf(event),
            nativeEvent = event,
            button = button,
        )
        return true
    }

    private fun wheel(event: MouseWheelEvent): Boolean {
        val amount = event.preciseWheelRotation.toFloat()
        val delta = if (event.isShiftDown) Offset(amount, 0f) else Offset(0f, amount)
        val precise = amount != Math.rint(amount.toDouble()).toFloat()
        val send = { sendScroll(delta, event) }
        if (wheel == null) send() else wheel.dispatch(delta, precise, send)
        return true
    }

    private fun sendScroll(delta: Offset, event: MouseWheelEvent?) {
        scene.sendPointerEvent(
            eventType = PointerEventType.Scroll,
            position = pointer,
            scrollDelta = delta,
            timeMillis = event?.`when` ?: System.currentTimeMillis(),
            type = PointerType.Mouse,
            buttons = buttons,
            keyboardModifiers = event?.let(::modifiersOf),
            nativeEvent = event,
        )
    }

    /** Gives a key event to the scene; true when the scene used it. */
    fun key(event: java.awt.event.KeyEvent): Boolean {
        options.onInputKind(owner, true)
        inputMode = InputMode.Keyboard
        return scene.sendKeyEvent(KeyEvent(AwtKeys.toCompose(event)))
    }

    override fun close() {
        scene.close()
        recomposer.close()
        options.onRemoved(owner)
    }

    internal companion object {
        private val LOGGER = LoggerFactory.getLogger("PolyScene")

        /** The game's button number (0 left, 1 right, 2 middle) of an AWT mouse event. */
        fun glfwButton(event: MouseEvent): Int = InputConstants.mouseButtonFromAwt(event)

        private fun buttonOf(event: MouseEvent): PointerButton? = when (event.button) {
            MouseEvent.BUTTON1 -> PointerButton.Primary
            MouseEvent.BUTTON3 -> PointerButton.Secondary
            MouseEvent.BUTTON2 -> PointerButton.Tertiary
            else -> null
        }

        private fun buttonsOf(event: MouseEvent): PointerButtons {
            val mods = event.modifiersEx
            return PointerButtons(
                isPrimaryPressed = mods and InputEvent.BUTTON1_DOWN_MASK != 0,
                isSecondaryPressed = mods and InputEvent.BUTTON3_DOWN_MASK != 0,
                isTertiaryPressed = mods and InputEvent.BUTTON2_DOWN_MASK != 0,
            )
        }

        private fun modifiersOf(event: InputEvent): PointerKeyboardModifiers = PointerKeyboardModifiers(
            isCtrlPressed = event.isControlDown,
            isMetaPressed = event.isMetaDown,
            isAltPressed = event.isAltDown,
            isShiftPressed = event.isShiftDown,
            isAltGraphPressed = event.isAltGraphDown,
        )
    }
}
