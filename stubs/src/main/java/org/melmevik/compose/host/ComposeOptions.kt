// Replaces the render library org.melmevik.compose (not in the tree, not served): what a program tells the
// library's hosts about its scenes: motion, decoration of every scene's content, focus ring, input capture
// and wheel handling. The hosts (ComposeScreen, HudLayer) call these; the defaults change nothing.
package org.melmevik.compose.host

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** What kind of scene a host runs. */
enum class SceneKind { Screen, HudLayer }

open class ComposeOptions {
    /** Multiplies animation durations in the scene (0 = no animation). */
    open val animationScale: Float get() = 1f

    open val reducedMotion: Boolean get() = false

    /** Wraps every scene's content; [owner] is the screen or layer running the scene. */
    @Composable
    open fun Decorate(owner: Any, content: @Composable () -> Unit) = content()

    open fun onSceneCreated(owner: Any, kind: SceneKind) {}

    /** Called with each input event given to a scene: [keyboard] true for keys, false for the mouse. */
    open fun onInputKind(owner: Any, keyboard: Boolean) {}

    open fun onRemoved(owner: Any) {}

    open val focusRing: FocusRingStyle get() = FocusRingStyle.Default

    /** While true, every key (Escape too) goes to the scene and none to the game or the screen's own handling. */
    open fun isCapturingInput(): Boolean = false

    /** True takes an Escape press away from the scene and the screen. */
    open fun consumeEscape(owner: Any): Boolean = false

    /** True takes a mouse button event away from the scene. */
    open fun consumeMouse(owner: Any, button: Int, pressed: Boolean): Boolean = false

    /** The wheel handler of a new scene of [kind]; null lets wheel events go straight to the scene. */
    open fun createWheelHandler(kind: SceneKind): WheelHandler? = null

    companion object {
        @JvmField
        val Default = ComposeOptions()
    }
}

/** The options of the scene being composed. */
val LocalComposeOptions = staticCompositionLocalOf { ComposeOptions.Default }

/** [LocalComposeOptions] under its older name. */
val localComposeOptions
    @JvmName("localComposeOptions") get() = LocalComposeOptions

/** How a focused element's ring looks: a [width] stroke of [color], [gap] outside the element with [gapColor] between. */
data class FocusRingStyle(
    val color: Color,
    val gapColor: Color,
    val width: Dp,
    val gap: Dp,
    val cornerRadius: Dp,
) {
    companion object {
        @JvmField
        val Default = FocusRingStyle(Color(0xFF4C8DFF), Color.Transparent, 2.dp, 2.dp, 6.dp)
    }
}
