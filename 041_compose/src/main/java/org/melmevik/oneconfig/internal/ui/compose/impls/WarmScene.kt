/*
 * Drives an off-screen Compose scene that shows the OneConfig interface, one frame at a time on a
 * fixed 60 Hz clock. Construction installs the backend, then builds the recomposer and the scene,
 * resumes the shell session and sets the content. If any of that fails, whatever was already built
 * is torn down before the error is rethrown. Each frame() call runs queued tasks, recomposes, lays
 * out, moves the pointer and renders scaled by surface, then rethrows any recorded failure.
 * close() shuts everything down, runs leftover tasks and only logs errors.
 */
package org.melmevik.oneconfig.internal.ui.compose.impls

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ExperimentalComposeUiApi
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
import kotlinx.coroutines.CoroutineExceptionHandler
import org.apache.logging.log4j.LogManager
import org.melmevik.compose.backend.PolyCanvas
import org.melmevik.compose.backend.PolyCompose
import org.melmevik.compose.host.LocalComposeOptions
import org.melmevik.design.ui.components.releaseFeedback
import org.melmevik.design.ui.internal.components.AnimationsMotionScale
import org.melmevik.oneconfig.api.ui.v1.platform.OneConfigComposeOptions
import org.melmevik.oneconfig.internal.OneConfigConfig
import org.melmevik.oneconfig.internal.ui.OneConfigInterface
import org.melmevik.oneconfig.internal.ui.shell.SearchFocus
import org.melmevik.oneconfig.internal.ui.shell.ShellController

/**
 * Off-screen Compose scene hosting the OneConfig interface, driven frame by
 * frame to warm up the UI.
 */
@OptIn(ExperimentalComposeUiApi::class)
internal class WarmScene(
    w: Int,
    h: Int,
    density: Float,
    private val surface: Float,
) {
    /**
     * Tasks may be added from any thread but only run inside drain, at the start of each frame and
     * during close.
     */
    internal val queue = ConcurrentLinkedQueue<Runnable>()
    /**
     * Holds a failure recorded elsewhere. frame rethrows it after rendering, so neither nanos nor
     * frames advance on that call.
     */
    internal val failure = AtomicReference<Throwable>()

    private val scope = SingleComposeSceneRenderingScope { }
    private val shell = ShellController(prewarmed = true)
    private val renderer = WarmRenderer()
    private val canvas = PolyCanvas(renderer)
    private val recomposer: FrameRecomposer
    private val scene: ComposeScene
    /**
     * Synthetic frame time that starts at construction and moves only in fixed steps inside frame,
     * never with wall time.
     */
    private var nanos: Long = System.nanoTime()
    /**
     * Counts only frames that finished without a rethrown failure.
     */
    var frames: Int = 0
        private set

    init {
        val dispatcher = WarmSceneDispatcher(Thread.currentThread(), this)
        PolyCompose.install()
        recomposer = FrameRecomposer(
            dispatcher + AnimationsMotionScale + WarmSceneExceptionHandler(CoroutineExceptionHandler, this),
        ) {}
        scene = try {
            CanvasLayersComposeScene(
                coroutineContext = recomposer,
                platformContext = WarmPlatformContext(IntSize(w, h)),
                composition = scope::node,
                customDragAndDropSystem = scope::transferData,
            )
        } catch (t: Throwable) {
            // Closes just the recomposer here, since close() would touch scene before it is
            // assigned.
            recomposer.close()
            throw t
        }
        try {
            scene.density = Density(density)
            scene.size = IntSize(w, h)
            shell.session.resume()
            if (OneConfigConfig.instantSearch) shell.search.requestFocus(SearchFocus.SelectAll)
            scene.setContent {
                CompositionLocalProvider(
                    LocalComposeOptions provides OneConfigComposeOptions,
                ) {
                    OneConfigComposeOptions.Decorate(this) {
                        OneConfigInterface(w, h, shell = shell)
                    }
                }
            }
        } catch (t: Throwable) {
            // The scene now exists, so the full close undoes the partial setup.
            close()
            throw t
        }
    }

    fun frame() {
        drain()
        recomposer.performFrame(nanos)
        scene.measureAndLayout()
        // Move the pointer to (1, 1) inside the scene.
        scene.sendPointerEvent(PointerEventType.Move, Offset(1f, 1f))
        // save and restore bracket the scale so it does not pile up across frames. With surface 2,
        // every frame draws at 2x, not 4x on the second frame.
        renderer.save()
        renderer.scale(surface, surface)
        scope.render(scene, recomposer, canvas, nanos)
        renderer.restore()
        failure.get()?.let { throw it }
        // Advance the frame clock by one 60 Hz frame.
        nanos += 16_666_667L
        frames++
    }

    fun close() {
        try {
            scene.close()
            recomposer.close()
            shell.session.stop()
            // Draining after the shutdown steps still runs any tasks queued during shutdown on
            // this thread.
            drain()
            releaseFeedback(owner = this)
        } catch (t: Throwable) {
            // The first exception from the steps above ends close and is only logged at debug
            // level.
            LogManager.getLogger("OneConfig/UI").debug("Ignoring failure while closing the OneConfig UI warm-up scene", t)
        }
    }

    // Runs every queued task on the calling thread.
    private fun drain() {
        // poll returns null once the queue is empty, which breaks the loop. Tasks queued while
        // draining run in the same pass.
        while (true) queue.poll()?.run() ?: break
    }
}
