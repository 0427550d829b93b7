/*
 * Renders a full OneConfigInterface offscreen. WarmScene builds a CanvasLayersComposeScene around
 * a FrameRecomposer whose dispatcher is WarmDispatcher. Each frame() call runs queued coroutine
 * work, recomposes, lays out, sends a pointer move and paints through a PolyCanvas backed by a
 * WarmRenderer. The queue is shared: the dispatcher fills it from foreign threads, and drain()
 * empties it on the owning thread during frame() or close(). The constructing thread becomes the
 * owner, so frame() and close() are expected on that same thread.
 */
package org.melmevik.oneconfig.internal.ui.compose.impls

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.platform.FrameRecomposer
import androidx.compose.ui.scene.CanvasLayersComposeScene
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
import org.melmevik.compose.host.LocalComposeOptions
import org.melmevik.design.ui.components.releaseFeedback
import org.melmevik.design.ui.internal.components.AnimationsMotionScale
import org.melmevik.oneconfig.api.ui.v1.platform.OneConfigComposeOptions
import org.melmevik.oneconfig.internal.OneConfigConfig
import org.melmevik.oneconfig.internal.ui.OneConfigInterface
import org.melmevik.oneconfig.internal.ui.shell.SearchFocus
import org.melmevik.oneconfig.internal.ui.shell.ShellController

// Offscreen warm-up: build, lay out, paint and close a full OneConfigInterface scene
// without showing it.

// Runs work directly on the owning thread and queues work from other threads until the next frame.
private class WarmDispatcher(private val thread: Thread, private val warm: WarmScene) : CoroutineDispatcher() {
    /**
     * Any thread other than the one captured at construction counts as foreign, so its work is
     * deferred instead of run inline.
     */
    override fun isDispatchNeeded(context: CoroutineContext) = Thread.currentThread() !== thread

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        if (isDispatchNeeded(context)) {
            // Queued blocks wait until drain() runs them in the next frame() or close().
            warm.queue.add(block)
        } else {
            block.run()
        }
    }
}

internal class WarmScene(w: Int, h: Int, density: Float, private val surface: Float) {
    val queue = ConcurrentLinkedQueue<Runnable>()
    /**
     * Only the first coroutine exception is kept, because compareAndSet drops any later one.
     */
    val failure = AtomicReference<Throwable>()
    private val scope = SingleComposeSceneRenderingScope { }
    private val shell = ShellController(true)
    private val renderer = WarmRenderer()
    private val canvas = PolyCanvas(renderer)
    /**
     * Virtual frame clock that starts at construction and moves by a fixed step per frame,
     * regardless of wall time.
     */
    private var nanos = System.nanoTime()
    var frames = 0
        private set
    private val recomposer: FrameRecomposer

    init {
        val thread = Thread.currentThread()
        val dispatcher = WarmDispatcher(thread, this)
        PolyCompose.install()
        recomposer = FrameRecomposer(
            dispatcher + AnimationsMotionScale +
                CoroutineExceptionHandler { _, exception -> failure.compareAndSet(null, exception) },
            { },
        )
    }

    /**
     * If building the scene throws, the recomposer created above is closed before the exception is
     * rethrown.
     */
    private val scene = try {
        CanvasLayersComposeScene(
            recomposer = recomposer,
            platformContext = WarmPlatformContext(IntSize(w, h)),
            invalidate = scope::onFrameRequest,
            sendApplyNotifications = scope::onApplyNotifications,
        )
    } catch (t: Throwable) {
        recomposer.close()
        throw t
    }

    init {
        try {
            scene.density = Density(density)
            scene.size = IntSize(w, h)
            shell.session.resume()
            if (OneConfigConfig.instantSearch) {
                shell.search.requestFocus(SearchFocus.SelectAll)
            }
            // Provide the OneConfig compose options to the whole tree.
            scene.setContent {
                CompositionLocalProvider(LocalComposeOptions provides OneConfigComposeOptions) {
                    OneConfigComposeOptions.Decorate(this@WarmScene) {
                        OneConfigInterface(w, h, shell = shell)
                    }
                }
            }
        } catch (t: Throwable) {
            // close() logs and swallows its own failures, so the original exception is the one
            // that propagates.
            close()
            throw t
        }
    }

    fun frame() {
        // Queued work runs before recomposition, so any state it changes is picked up in this
        // frame.
        drain()
        recomposer.performFrame(nanos)
        scene.measureAndLayout()
        // Deliver a pointer move like a real frame would.
        scene.sendPointerEvent(PointerEventType.Move, Offset(1f, 1f))
        renderer.save()
        renderer.scale(surface, surface)
        scope.render(scene, recomposer, canvas, nanos)
        renderer.restore()
        // This check comes after painting, so an exception raised anywhere in the frame fails the
        // call; failure is never cleared, so every later frame() throws it again.
        failure.get()?.let { throw it }
        // 16,666,667 ns is one frame at 60 per second, so after three frames the clock is
        // 50,000,001 ns past its start.
        nanos += 16_666_667L
        frames++
    }

    fun close() {
        // Steps run in order, and the first failure skips the rest; drain() runs after the session
        // stops, so work posted during shutdown still executes.
        runCatching {
            scene.close()
            recomposer.close()
            shell.session.stop()
            drain()
            releaseFeedback()
        }.onFailure {
            LogManager.getLogger("OneConfig/UI").debug("Ignoring failure while closing the OneConfig UI warm-up scene", it)
        }
    }

    private fun drain() {
        while (true) {
            // The loop returns only when poll() yields null, so a block that queues more work has
            // that work run in the same drain.
            queue.poll()?.run() ?: return
        }
    }
}
