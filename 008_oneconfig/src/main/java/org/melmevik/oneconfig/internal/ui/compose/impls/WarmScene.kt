/*
 * Drives a Compose scene holding the OneConfig interface without a window. WarmScene builds a
 * CanvasLayersComposeScene on a FrameRecomposer whose dispatcher queues work from other threads,
 * and each frame() call does several things in turn: it drains that queue, recomposes at a
 * synthetic clock, lays out, sends a pointer move and draws through a PolyCanvas into
 * WarmRenderer, which tessellates but discards its output. Coroutine failures land in one shared
 * slot and are rethrown by the next frame(). close() releases the scene, recomposer and shell
 * session, then drains whatever the teardown queued.
 */
@file:OptIn(InternalComposeUiApi::class)

package org.melmevik.oneconfig.internal.ui.compose.impls

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.InputModeManager
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.platform.FrameRecomposer
import androidx.compose.ui.platform.PlatformArchitectureComponentsOwner
import androidx.compose.ui.platform.PlatformContext
import androidx.compose.ui.platform.PlatformDragAndDropManager
import androidx.compose.ui.platform.PlatformOutOfFrameExecutor
import androidx.compose.ui.platform.PlatformPrefetchScheduler
import androidx.compose.ui.platform.PlatformScreenReader
import androidx.compose.ui.platform.PlatformTextInputMethodRequest
import androidx.compose.ui.platform.PlatformWindowInsets
import androidx.compose.ui.platform.TextToolbar
import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.platform.WindowInfo
import androidx.compose.ui.scene.CanvasLayersComposeScene
import androidx.compose.ui.scene.ComposeScene
import androidx.compose.ui.scene.SingleComposeSceneRenderingScope
import androidx.compose.ui.text.input.PlatformTextInputService
import androidx.compose.ui.text.intl.LocaleList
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
import org.melmevik.compose.render.PolyBitmap
import org.melmevik.compose.render.PolyRenderer
import org.melmevik.compose.render.PolyTessellator
import org.melmevik.design.ui.components.releaseFeedback
import org.melmevik.design.ui.internal.components.AnimationsMotionScale
import org.melmevik.oneconfig.api.ui.v1.platform.OneConfigComposeOptions
import org.melmevik.oneconfig.internal.OneConfigConfig
import org.melmevik.oneconfig.internal.ui.OneConfigInterface
import org.melmevik.oneconfig.internal.ui.shell.SearchFocus
import org.melmevik.oneconfig.internal.ui.shell.ShellController

/**
 * The constructing thread is captured as origin. Dispatches from any other thread wait in queue
 * until frame() or close() drains them on the calling thread. width and height set both the scene
 * size and the interface layout, density sets the scene density, and surface only scales drawing.
 */
internal class WarmScene(
    width: Int,
    height: Int,
    density: Float,
    private val surface: Float,
) {

    /**
     * Filled from any thread by the dispatcher and emptied only by drain(); a concurrent queue
     * lets other threads add while frame() polls.
     */
    val queue = ConcurrentLinkedQueue<Runnable>()
    /**
     * Keeps only the first uncaught coroutine exception, since the handler's compareAndSet drops
     * later ones. It is never cleared, so every frame() after a failure throws that same
     * exception.
     */
    val failure = AtomicReference<Throwable>()
    /**
     * The scene reports layout and draw invalidation to this scope, but frames still happen only
     * when frame() is called.
     */
    private val scope = SingleComposeSceneRenderingScope {}
    private val shell = ShellController(true)
    private val renderer = WarmRenderer()
    private val canvas = PolyCanvas(renderer)
    /**
     * Synthetic frame clock seeded from System.nanoTime() and advanced by a fixed step regardless
     * of wall time; after 60 frames it is 1,000,000,020 ns past its start.
     */
    private var nanos = System.nanoTime()

    private val recomposer: FrameRecomposer
    private val scene: ComposeScene

    /**
     * Counts only frames that finished without throwing, because the increment comes after the
     * failure check.
     */
    var frames = 0
        private set

    init {
        val origin = Thread.currentThread()
        // Work dispatched from other threads is queued and run on the next drain().
        val dispatcher = object : CoroutineDispatcher() {
            // Returning false on the origin thread lets coroutines resumed there continue at once
            // instead of waiting for the next drain.
            override fun isDispatchNeeded(context: CoroutineContext): Boolean =
                Thread.currentThread() !== origin

            override fun dispatch(context: CoroutineContext, block: Runnable) {
                queue.add(block)
            }
        }
        PolyCompose.install()
        // The context combines the queuing dispatcher, AnimationsMotionScale and an exception
        // handler that records into failure instead of propagating.
        recomposer = FrameRecomposer(
            dispatcher
                + AnimationsMotionScale
                + object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
                    CoroutineExceptionHandler {
                override fun handleException(context: CoroutineContext, exception: Throwable) {
                    failure.compareAndSet(null, exception)
                }
            },
            {},
        )

        // If construction throws, the recomposer is the only thing built so far, so it is closed
        // here directly; close() would also touch scene, which has no value yet.
        scene = try {
            CanvasLayersComposeScene(
                frameRecomposer = recomposer,
                platformContext = WarmPlatformContext(IntSize(width, height)),
                invalidateLayout = scope::onSceneInvalidation,
                invalidateDraw = scope::onSceneInvalidation,
            )
        } catch (t: Throwable) {
            recomposer.close()
            throw t
        }

        // Once the scene exists, any setup failure goes through close(), which swallows its own
        // errors, so the exception rethrown is the original one.
        try {
            scene.density = Density(density)
            scene.size = IntSize(width, height)
            // Resumed before content is set; close() stops it again.
            shell.session.resume()
            // Instant search: start with the search box focused and its text selected.
            if (OneConfigConfig.instantSearch) shell.search.requestFocus(SearchFocus.SelectAll)
            scene.setContent {
                CompositionLocalProvider(LocalComposeOptions provides OneConfigComposeOptions) {
                    // The WarmScene instance is passed to Decorate, and close() passes the same
                    // instance to releaseFeedback.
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
            close()
            throw t
        }
    }

    /**
     * Order matters. Queued work runs before performFrame, so coroutines resumed elsewhere are
     * seen by this recomposition. Layout precedes the pointer event, so the event meets measured
     * nodes. The failure check follows drawing, so a failure from any step stops the clock and
     * counter from advancing.
     */
    fun frame() {
        drain()
        recomposer.performFrame(nanos)
        scene.measureAndLayout()
        // Synthetic pointer move at (1, 1) every frame.
        scene.sendPointerEvent(
            eventType = PointerEventType.Move,
            position = Offset(1f, 1f),
        )
        // save/restore keep the surface scale from piling up across frames; with surface 2 each
        // frame draws at 2x, not 2x, 4x, 8x.
        renderer.save()
        renderer.scale(surface, surface)
        scene.draw(canvas)
        renderer.restore()
        failure.get()?.let { throw it }
        // Advance by a fixed ~60 fps frame time.
        nanos += 16666667L
        frames++
    }

    /**
     * Tears the scene down; failures are logged and swallowed.
     */
    fun close() {
        // All steps share one runCatching, so the first throw ends the teardown and the later
        // steps are not attempted.
        runCatching {
            scene.close()
            recomposer.close()
            shell.session.stop()
            // Runs after the session stops so work queued during teardown still executes on this
            // thread.
            drain()
            releaseFeedback(this)
        }.onFailure { LogManager.getLogger("OneConfig/UI").debug("Ignoring failure while closing the OneConfig UI warm-up scene", it) }
    }

    private fun drain() {
        // Loops until poll() returns null; tasks enqueued by a running task are picked up in the
        // same call.
        while (true) (queue.poll() ?: return).run()
    }
}

/**
 * A CPU-only [PolyTessellator] that tessellates but never draws: [submit] is a no-op and [bitmapTexture] hands back the bitmap itself.
 */
private class WarmRenderer : PolyTessellator() {
    /**
     * Reports CPU-only operation, matching the renderer that never hands vertices to a GPU.
     */
    override val cpuOnly: Boolean get() = true
    /**
     * Runs the draw lambda immediately against this renderer rather than deferring it.
     */
    override fun live(draw: (PolyRenderer) -> Unit) = draw(this)
    override fun bitmapTexture(bitmap: PolyBitmap): Any = bitmap
    override fun submit(
        texture: Any, premultiplied: Boolean, nearest: Boolean,
        verts: FloatArray, colors: IntArray, bounds: FloatArray,
    ) {
        // no-op: nothing is drawn
    }
}

/**
 * The [PlatformContext] used for the warm-up pass. Only [windowInfo] is overridden, reporting a focused window with a fixed
 * container size; every other member forwards to [PlatformContext.Empty].
 */
private class WarmPlatformContext(size: IntSize) : PlatformContext {
    private val delegate = PlatformContext.Empty()

    override fun convertLocalToWindowPosition(localPosition: Offset): Offset =
        delegate.convertLocalToWindowPosition(localPosition)

    override fun convertWindowToLocalPosition(positionInWindow: Offset): Offset =
        delegate.convertWindowToLocalPosition(positionInWindow)

    override fun convertLocalToScreenPosition(localPosition: Offset): Offset =
        delegate.convertLocalToScreenPosition(localPosition)

    override fun convertScreenToLocalPosition(positionOnScreen: Offset): Offset =
        delegate.convertScreenToLocalPosition(positionOnScreen)

    override suspend fun startInputMethod(request: PlatformTextInputMethodRequest): Nothing =
        delegate.startInputMethod(request)

    override fun setPointerIcon(pointerIcon: PointerIcon) = delegate.setPointerIcon(pointerIcon)

    override fun requestFocus(): Boolean = delegate.requestFocus()

    override fun voteFrameRate(frameRate: Float, frameRateCategory: Float) =
        delegate.voteFrameRate(frameRate, frameRateCategory)


    override val screenReader: PlatformScreenReader
        get() = delegate.screenReader

    override val architectureComponentsOwner: PlatformArchitectureComponentsOwner
        get() = delegate.architectureComponentsOwner

    override val isWindowTransparent: Boolean
        get() = delegate.isWindowTransparent

    override val hasNonTranslationComponents: Boolean
        get() = delegate.hasNonTranslationComponents

    override val measureDrawLayerBounds: Boolean
        get() = delegate.measureDrawLayerBounds

    override val localeList: LocaleList
        get() = delegate.localeList

    override val viewConfiguration: ViewConfiguration
        get() = delegate.viewConfiguration

    override val inputModeManager: InputModeManager
        get() = delegate.inputModeManager

    override val textInputService: PlatformTextInputService
        get() = delegate.textInputService

    override val textToolbar: TextToolbar
        get() = delegate.textToolbar

    override val hapticFeedback: HapticFeedback
        get() = delegate.hapticFeedback

    override val parentFocusManager: FocusManager
        get() = delegate.parentFocusManager

    override val dragAndDropManager: PlatformDragAndDropManager
        get() = delegate.dragAndDropManager

    /**
     * Built once from the constructor size, so containerSize stays fixed even if scene.size is
     * later changed.
     */
    override val windowInfo: WindowInfo = object : WindowInfo {
        override val isWindowFocused: Boolean
            get() = true

        override val containerSize: IntSize = size
    }

    override val windowInsets: PlatformWindowInsets
        get() = delegate.windowInsets

    /**
     * Both directions pass straight to the delegate, so a value read back is whatever the delegate
     * keeps.
     */
    override var isKeepScreenOnEnabled: Boolean
        get() = delegate.isKeepScreenOnEnabled
        set(value) {
            delegate.isKeepScreenOnEnabled = value
        }

    override val rootForTestListener: PlatformContext.RootForTestListener?
        get() = delegate.rootForTestListener

    override val semanticsOwnerListener: PlatformContext.SemanticsOwnerListener?
        get() = delegate.semanticsOwnerListener

    override val isClearFocusOnMouseDownEnabled: Boolean
        get() = delegate.isClearFocusOnMouseDownEnabled

    override val outOfFrameExecutor: PlatformOutOfFrameExecutor?
        get() = delegate.outOfFrameExecutor

    override val prefetchScheduler: PlatformPrefetchScheduler
        get() = delegate.prefetchScheduler

}
