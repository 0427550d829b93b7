package org.melmevik.oneconfig.internal.ui.compose.impls

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalWindowInfo
import net.minecraft.network.chat.Component
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.api.ui.v1.platform.OneConfigComposeScreen
import org.melmevik.oneconfig.internal.ClassPreloader
import org.melmevik.oneconfig.internal.ui.OneConfigInterface
import org.melmevik.oneconfig.internal.ui.navigation.graph.ModsGraph
import org.melmevik.oneconfig.internal.ui.shell.ShellController
import org.slf4j.LoggerFactory

/**
 * OneConfig's main screen: the shell over the game view, opened at [route]. Escape or the shell's
 * close button brings the previous screen back. All main screens share one [ShellController], so the
 * search text and the last page carry over to the next opening.
 */
class OneConfigUIScreen private constructor(private val route: Any?) :
    OneConfigComposeScreen(Component.literal("OneConfig")) {

    override val closeOnEscape: Boolean get() = true

    override fun init() {
        HudManager.isConfigUiOpen = true
        ClassPreloader.recordFirstOpen()
        ShellController.shared.session.resume()
        super.init()
    }

    override fun onClosed() {
        ShellController.shared.session.stop()
        // A main screen that replaces this one sets it again in its init, which runs after this.
        HudManager.isConfigUiOpen = false
    }

    @Composable
    override fun Content() {
        val size = LocalWindowInfo.current.containerSize
        OneConfigInterface(size.width, size.height, ShellController.shared, route, onClose = ::dismiss)
    }

    companion object {
        /** Set once the warm-up (pre-composing the shell off screen) is to run no further. */
        @Volatile
        private var warmUpStopped = false

        /** Frames the warm-up scene composes before it is done: one second of its fixed frame clock. */
        private const val WARM_FRAMES = 60

        /** The shell composed off screen by [warmStep]; null before the first step and once done. */
        private var warm: WarmScene? = null

        /** A main screen that opens at [route] (the mods page when null). */
        @JvmStatic
        fun forRoute(route: Any?): OneConfigUIScreen = OneConfigUIScreen(route)

        /** Opens the main screen at the page it showed last (the mods page the first time). */
        @JvmStatic
        fun openLastSession() {
            val last = ShellController.shared.navigation.lastRoute ?: ModsGraph
            Platform.screen().display(forRoute(last))
        }

        /** Stops the warm-up: a real scene exists now, or warming is not wanted. */
        @JvmStatic
        fun stopWarmUp() {
            warmUpStopped = true
        }

        /**
         * One frame of the warm-up, on the render thread: composes the shell off screen at the window's size while
         * [allowed], so that the first real opening finds its classes loaded and its code warm. True once the warm-up
         * is over (its frames composed, stopped, or failed); false while it goes on or waits to be allowed.
         */
        @JvmStatic
        fun warmStep(allowed: Boolean): Boolean {
            if (warmUpStopped) {
                warm?.close()
                warm = null
                return true
            }
            if (!allowed) return false
            try {
                val scene = warm ?: Platform.screen().let {
                    WarmScene(it.windowWidth(), it.windowHeight(), it.pixelRatio(), it.surfaceRatio())
                }.also { warm = it }
                scene.frame()
                if (scene.frames < WARM_FRAMES) return false
                LoggerFactory.getLogger("OneConfig/UI").info("Warmed the OneConfig UI up in {} frames", scene.frames)
            } catch (t: Throwable) {
                LoggerFactory.getLogger("OneConfig/UI").warn("The OneConfig UI warm-up failed", t)
            }
            stopWarmUp()
            return warmStep(false)
        }
    }
}
