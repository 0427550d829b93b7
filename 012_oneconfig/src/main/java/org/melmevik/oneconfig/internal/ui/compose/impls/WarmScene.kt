/*
 * Builds an offscreen Compose scene of the OneConfig interface and steps it frame by frame, which
 * exercises composition, layout and drawing before the UI is shown. Coroutine work started from
 * other threads is queued and run on the constructing thread by drain(), which is called at the
 * start of every frame() and during close(). frame() moves a virtual clock forward by a fixed step
 * and renders through a scaled PolyCanvas. It rethrows the first coroutine failure it recorded.
 * close() tears down the scene, the recomposer and the shell session, and logs rather than
 * propagates any error.
 */
package org.melmevik.oneconfig.internal.ui.compose.impls

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.platform.FrameRecomposer
import androidx.compose.ui.scene.CanvasLayersComposeScene
import androidx.compose.ui.scene.ComposeScene
import androidx.compose.ui.scene.SingleComposeSceneRenderingScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import org.apache.logging.log4j.LogManager
import org.melmevik.compose.backend.PolyCanvas
import org.melmevik.compose.backend.PolyCompose
import org.melmevik.compose.host.localComposeOptions
import org.melmevik.compose.render.PolyRenderer
import org.melmevik.oneconfig.api.ui.v1.components.releaseFeedback
import org.melmevik.oneconfig.api.ui.v1.platform.OneConfigComposeOptions
import org.melmevik.oneconfig.internal.OneConfigConfig
import org.melmevik.oneconfig.internal.ui.OneConfigInterface
import org.melmevik.oneconfig.internal.ui.components.AnimationsMotionScale
import org.melmevik.oneconfig.internal.ui.shell.SearchFocus
import org.melmevik.oneconfig.internal.ui.shell.ShellController

/** Compose scene that renders the OneConfig UI ahead of time to warm it up. */
internal class WarmScene(w: Int, h: Int, density: Float, private val surface: Float) {
    val queue = ConcurrentLinkedQueue<Runnable>()
    /**
     * compareAndSet keeps only the first failure; the value is never cleared, so every later
     * frame() rethrows it too.
     */
    val failure = AtomicReference<Throwable>()

    private val scope: SingleComposeSceneRenderingScope = SingleComposeSceneRenderingScope { }
    private val shell = ShellController(true)
    private val renderer = WarmRenderer()
    private val canvas = PolyCanvas(renderer as PolyRenderer)
    /**
     * Virtual clock for the recomposer; it starts at construction time and only frame() advances
     * it.
     */
    private var nanos = System.nanoTime()
    private val recomposer: FrameRecomposer
    private val scene: ComposeScene

    init {
        val thread = Thread.currentThread()
        // Coroutine work is queued and run by drain() on the frame thread
        val dispatcher = object : CoroutineDispatcher() {
            // On the constructing thread, coroutines resume inline; any other thread's work goes
            // onto the queue.
            override fun isDispatchNeeded(context: CoroutineContext): Boolean =
                Thread.currentThread() !== thread

            override fun dispatch(context: CoroutineContext, block: Runnable) {
                queue.add(block)
            }
        }
        PolyCompose.install()
        recomposer = FrameRecomposer(
            dispatcher + AnimationsMotionScale + CoroutineExceptionHandler { _, t -> failure.compareAndSet(null, t) }
        ) { }
        try {
            scene = CanvasLayersComposeScene(
                coroutineContext = recomposer,
                invalidate = scope::onSceneInvalidation,
                platformContext = WarmPlatformContext(IntSize(w, h)),
                requestRedraw = scope::onSceneInvalidation,
            )
        } catch (t: Throwable) {
            // close() cannot be used yet because scene is unassigned, so only the recomposer is
            // released before rethrowing.
            recomposer.close()
            throw t
        }
        try {
            scene.density = Density(density)
            scene.size = IntSize(w, h)
            shell.session.resume()
            if (OneConfigConfig.instantSearch) shell.search.requestFocus(SearchFocus.SelectAll)
            scene.setContent {
                CompositionLocalProvider(localComposeOptions provides OneConfigComposeOptions) {
                    OneConfigComposeOptions.Decorate(this) {
                        OneConfigInterface(w, h, shell = shell)
                    }
                }
            }
        } catch (t: Throwable) {
            // From here scene exists, so a failed setup goes through the full close() before the
            // error propagates.
            close()
            throw t
        }
    }

    var frames = 0
        private set

    fun frame() {
        // Work queued since the last frame runs before recomposition, so its state changes are
        // seen in this frame.
        drain()
        recomposer.performFrame(nanos)
        scene.measureAndLayout()
        // Every frame sends a pointer move to the same fixed point (1, 1) inside the scene.
        scene.sendPointerEvent(
            PointerEventType.Move,
            Offset(1f, 1f),
        )
        // save/restore confines the surface scale to this render, so the scale does not compound
        // across frames.
        renderer.save()
        renderer.scale(surface, surface)
        scope.render(scene, recomposer, canvas, nanos)
        renderer.restore()
        // The failure is checked after rendering, so an error raised during this frame's work
        // surfaces here.
        failure.get()?.let { throw it }
        // The step is about 1/60 s; after three frames the clock is 50_000_001 ns past its start.
        nanos += 16_666_667L
        frames++
    }

    fun close() {
        // The steps run in order, and one that throws skips all the ones after it; the error is
        // logged at debug level only.
        try {
            scene.close()
            recomposer.close()
            shell.session.stop()
            // This drain runs any work queued while the scene, recomposer and session were being
            // shut down.
            drain()
            releaseFeedback(this)
        } catch (t: Throwable) {
            LogManager.getLogger("OneConfig/UI")
                .debug("Ignoring failure while closing the OneConfig UI warm-up scene", t)
        }
    }

    private fun drain() {
        // The loop ends only when poll returns null, so tasks queued by running tasks are also run
        // within this same call.
        while (true) (queue.poll() ?: return).run()
    }
}
