package org.melmevik.oneconfig.internal.ui.fonts

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import java.nio.file.Path

internal class FontDropTargets {

    /**
     * Registration order doubles as stacking order, so later targets count as on top.
     */
    private val targets = mutableListOf<Target>()

    fun register(visible: () -> Boolean, onFiles: (List<Path>) -> Unit) = Target(visible, onFiles).also(targets::add)

    fun unregister(target: Target) {
        targets.remove(target)
    }

    /** Drops [paths] at window position [x]/[y] onto the topmost accepting target. A miss is a no-op. */
    fun dispatch(paths: List<Path>, x: Float, y: Float): Boolean {
        // The search runs from last to first, so the newest accepting target wins even where an
        // older one also covers the point.
        val target = targets.lastOrNull { it.accepts(x, y) } ?: return false
        val fonts = paths.filter(::isFontFile)
        // Non-font files are discarded. If none remain, the drop reports false even over a target.
        if (fonts.isEmpty()) return false
        target.onFiles(fonts)
        return true
    }

    /**
     * A font drop target. Its [bounds] come from the containing [Modifier.fontFileDrop] composable's
     * layout coordinates in window space. [visible] gates it against state the coordinates cannot express.
     */
    internal inner class Target(
        private val visible: () -> Boolean,
        internal val onFiles: (List<Path>) -> Unit,
    ) {
        var bounds: Rect? = null

        /**
         * Optional proof that this target is what is actually reachable at a point. Geometry alone cannot
         * know about popups and modals drawn above, so the driver supplies one that replays a move through
         * the real hit-testing tree and asks whether it lands here.
         */
        var reachable: ((Offset) -> Boolean)? = null

        internal fun accepts(x: Float, y: Float): Boolean {
            val at = Offset(x, y)
            // Cheap checks run first, so the scene replay only happens inside the bounds. A target
            // without a reachable check passes.
            return bounds?.contains(at) == true && visible() && (reachable?.invoke(at) != false)
        }
    }
}
