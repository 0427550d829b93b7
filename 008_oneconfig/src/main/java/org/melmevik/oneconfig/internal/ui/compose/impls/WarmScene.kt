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
import kotlin.coroutines.AbstractCoroutineContextElement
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

internal class WarmScene(
    width: Int,
    height: Int,
    density: Float,
    private val surface: Float,
) {

    val queue = ConcurrentLinkedQueue<Runnable>()
    val failure = AtomicReference<Throwable>()
    private val scope = SingleComposeSceneRenderingScope {}
    private val shell = ShellController(true)
    private val renderer = WarmRenderer()
    private val canvas = PolyCanvas(renderer)
    /**
     * Starts at the real clock but afterwards only moves by the fixed step in frame().
     */
    private var nanos = System.nanoTime()

    private val recomposer: FrameRecomposer
    private val scene: ComposeScene

    var frames = 0
        private set

    init {
        val origin = Thread.currentThread()
        // Work dispatched from other threads is queued and run on the next drain().
        val dispatcher = object : CoroutineDispatcher() {
            // On the thread that built the scene, blocks run inline; blocks from any other thread
            // wait in the queue.
            override fun isDispatchNeeded(context: CoroutineContext): Boolean =
                Thread.currentThread() !== origin

            override fun dispatch(context: CoroutineContext, block: Runnable) {
                queue.add(block)
            }
        }
        PolyCompose.install()
        recomposer = FrameRecomposer(
            dispatcher
                + AnimationsMotionScale
                + object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
                    CoroutineExceptionHandler {
                override fun handleException(context: CoroutineContext, exception: Throwable) {
                    // Only the first failure is kept; frame() rethrows it.
                    failure.compareAndSet(null, exception)
                }
            },
            {},
        )

        scene = try {
            CanvasLayersComposeScene(
                recomposer = recomposer,
                platformContext = WarmPlatformContext(IntSize(width, height), null),
                invalidate = scope::onSceneInvalidation,
                requestNanoTime = scope::onSceneInvalidation,
            )
        } catch (t: Throwable) {
            // The scene was never assigned, so close() cannot be used here; the recomposer alone
            // is released before rethrowing.
            recomposer.close()
            throw t
        }

        try {
            scene.density = Density(density)
            scene.size = IntSize(width, height)
            shell.session.resume()
            // Instant search: start with the search box focused and its text selected.
            if (OneConfigConfig.instantSearch) shell.search.requestFocus(SearchFocus.SelectAll)
            scene.setContent {
                CompositionLocalProvider(LocalComposeOptions provides OneConfigComposeOptions) {
                    OneConfigComposeOptions.Decorate(this@WarmScene) {
                        OneConfigInterface(
                            width,
                            height,
                            shell = shell,
                        )
                    }
                }
            }
        } catch (t: Throwable) {
            // close() swallows its own failures, so the original exception is the one that
            // propagates.
            close()
            throw t
        }
    }

    fun frame() {
        // Work queued from other threads runs before recomposition so its state changes show up in
        // this frame.
        drain()
        // The same nanos goes to performFrame and render, so both see one frame time.
        recomposer.performFrame(nanos)
        scene.measureAndLayout()
        // Synthetic pointer move at (1, 1) every frame.
        scene.sendPointerEvent(
            eventType = PointerEventType.Move,
            position = Offset(1f, 1f),
        )
        // The surface scale is bracketed by save/restore so it does not compound from one frame to
        // the next.
        renderer.save()
        renderer.scale(surface, surface)
        scope.render(scene, recomposer, canvas, nanos)
        renderer.restore()
        // A failure stays stored, so every later frame throws again without advancing the time or
        // the frame count.
        failure.get()?.let { throw it }
        // Advance by a fixed ~60 fps frame time.
        nanos += 16666667L
        frames++
    }

    /**
     * Tears the scene down; failures are logged and swallowed.
     */
    fun close() {
        runCatching {
            scene.close()
            recomposer.close()
            shell.session.stop()
            // Runs after the session stops, so blocks queued during shutdown still execute.
            drain()
            releaseFeedback(this)
        }.onFailure { LogManager.getLogger("OneConfig/UI").debug("Ignoring failure while closing the OneConfig UI warm-up scene", it) }
    }

    private fun drain() {
        // Blocks queued while draining are also run before this returns.
        while (true) (queue.poll() ?: return).run()
    }
}
