// Replaces the render library org.melmevik.compose (not in the tree, not served): code run every frame at set
// points of the game's frame: before the UI is drawn, and before the GUI's draw calls are gathered (which in
// the stand-in game is the same point). Each hook runs until its handle is closed.
package org.melmevik.compose.minecraft.preview

import java.util.concurrent.CopyOnWriteArrayList
import org.melmevik.compose.minecraft.screen.ComposeSupport

object McFrameHooks {
    private val beforeUi = CopyOnWriteArrayList<Runnable>()

    /** Runs [block] each frame before the UI (screens, overlays) is drawn. */
    @JvmStatic
    fun beforeUi(block: () -> Unit): AutoCloseable {
        ComposeSupport.install()
        val hook = Runnable(block)
        beforeUi += hook
        return AutoCloseable { beforeUi -= hook }
    }

    /** Runs [block] each frame before the GUI's draw calls are gathered. */
    @JvmStatic
    fun beforeExtract(block: () -> Unit): AutoCloseable = beforeUi(block)

    /** Called by the library's frame hook. */
    internal fun runBeforeUi() = beforeUi.forEach { it.run() }
}
