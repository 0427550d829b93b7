package org.melmevik.oneconfig.internal.ui.hud.components

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import kotlinx.coroutines.delay
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger
import org.melmevik.compose.node.NodeScene
import org.melmevik.compose.node.PolyNode
import org.melmevik.compose.render.PolyRenderer
import org.melmevik.compose.render.RenderContext
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.LocalHud

internal val LOGGER: Logger = LogManager.getLogger("OneConfig/HudPreview")

/** How often a shown preview is composed and measured again, in ms (HUD contents change over time). */
private const val PREVIEW_REFRESH_MS = 250L

/** A failure that must not be swallowed while previews are disposed. */
internal fun isFatalPreviewFailure(failure: Throwable): Boolean = failure is VirtualMachineError

/**
 * A HUD drawn outside the game view (in the HUD library, on its mod card): the HUD's content composed on its own, with
 * its background and border as the game view draws them. [width] and [height] are its size in GUI pixels (padding
 * included) once [frame] has measured it; 0 before.
 */
class HudPreviewState(val hud: Hud) {
    private var scene: NodeScene? = null
    private var root: PolyNode? = null

    var width: Float by mutableFloatStateOf(0f)
        private set
    var height: Float by mutableFloatStateOf(0f)
        private set

    /** Whether the preview has a size to draw at. */
    val measured: Boolean get() = width > 0f && height > 0f

    /** Composes (the first time) and measures the content again. */
    fun frame() {
        val s = scene ?: NodeScene().also {
            scene = it
            it.setContent { CompositionLocalProvider(LocalHud provides hud) { hud.Content() } }
        }
        val node = try {
            s.frame()
        } catch (failure: Throwable) {
            if (isFatalPreviewFailure(failure)) throw failure
            LOGGER.warn("HUD {} failed to draw its preview", hud.id, failure)
            return
        }
        root = node
        val (minW, minH) = hud.minimumSize()
        val w = (if (hud.staticWidth && hud.staticW > 0f) hud.staticW else maxOf(node.width, minW)) + hud.padLeft + hud.padRight
        val h = (if (hud.staticWidth && hud.staticH > 0f) hud.staticH else maxOf(node.height, minH)) + hud.padTop + hud.padBottom
        if (w != width) width = w
        if (h != height) height = h
    }

    /** Draws the preview with its top left at ([x], [y]) px of [renderer]'s canvas, [scale] px per GUI pixel. */
    fun draw(renderer: PolyRenderer, x: Float, y: Float, scale: Float) {
        val node = root ?: return
        renderer.save()
        renderer.translate(x, y)
        renderer.scale(scale, scale)
        if (hud.hasBackground() && hud.showBackground) {
            renderer.rect(0f, 0f, width, height, hud.bgPolyColor.argb, hud.bgRadius)
            if (hud.hasBorder() && hud.borderEnabled) {
                renderer.rectOutline(0f, 0f, width, height, hud.borderPolyColor.argb, hud.bgRadius, hud.borderSize)
            }
        }
        renderer.translate(hud.padLeft, hud.padTop)
        node.place(0f, 0f)
        try {
            node.draw(RenderContext(renderer))
        } finally {
            renderer.restore()
        }
    }

    fun dispose() {
        scene?.dispose()
        scene = null
        root = null
    }
}

/** Keeps [states] composed and measured while shown; returns a value that changes with each refresh, for drawing. */
@Composable
internal fun rememberPreviewRefresh(states: Collection<HudPreviewState>): Int {
    var tick by remember { mutableIntStateOf(0) }
    LaunchedEffect(states) {
        while (true) {
            states.forEach { it.frame() }
            tick++
            delay(PREVIEW_REFRESH_MS)
        }
    }
    return tick
}

/** Draws [state] scaled by [scale] px per GUI pixel at ([x], [y]) of this draw scope. */
internal fun DrawScope.drawHudPreview(state: HudPreviewState, x: Float, y: Float, scale: Float) {
    clipRect {
        drawIntoCanvas { state.draw(PolyRenderer(it.nativeCanvas), x, y, scale) }
    }
}

/** [hud] as the game view draws it, fitted into [modifier]'s box and centred (a mod card's preview). */
@Composable
fun HudPreview(hud: Hud, modifier: Modifier = Modifier) {
    val state = remember(hud) { HudPreviewState(hud) }
    DisposableEffect(state) { onDispose { state.dispose() } }
    val tick = rememberPreviewRefresh(listOf(state))
    Canvas(modifier) {
        @Suppress("UNUSED_EXPRESSION") tick
        if (!state.measured) return@Canvas
        val scale = minOf(size.width / state.width, size.height / state.height, 2f * density)
        drawHudPreview(state, (size.width - state.width * scale) / 2f, (size.height - state.height * scale) / 2f, scale)
    }
}

/**
 * Releases the HUD previews drawn for the HUD library ([HudPreviewCache]), before the mods that own those HUDs go
 * away.
 */
fun releaseHudPreviews() {
    HudPreviewCache.releaseAll()
}
