// Replaces the render library org.melmevik.compose (not in the tree, not served): hosts node composable content
// on the thread that draws it. Each frame() runs the pending recompositions, then measures and places the tree.
package org.melmevik.compose.node

import androidx.compose.runtime.BroadcastFrameClock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composition
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.snapshots.Snapshot
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class NodeScene {
    val root = PolyNode()

    private val tasks = ConcurrentLinkedQueue<Runnable>()
    private val dispatcher = object : CoroutineDispatcher() {
        override fun dispatch(context: CoroutineContext, block: Runnable) {
            tasks.add(block)
        }
    }
    private val clock = BroadcastFrameClock()
    private val scope = CoroutineScope(dispatcher + clock + Job())
    private val recomposer = Recomposer(scope.coroutineContext)
    private val composition = Composition(NodeApplier(root), recomposer)

    init {
        scope.launch(start = CoroutineStart.UNDISPATCHED) { recomposer.runRecomposeAndApplyChanges() }
    }

    /** Counts the changes recompositions have applied to the tree. */
    val changeCount: Long get() = recomposer.changeCount

    fun setContent(content: @Composable () -> Unit) {
        composition.setContent(content)
        runTasks()
    }

    /** Applies state changes, recomposes, and measures and places the tree at (0, 0). */
    fun frame(): PolyNode {
        Snapshot.sendApplyNotifications()
        runTasks()
        clock.sendFrame(System.nanoTime())
        runTasks()
        root.measure()
        root.place(0f, 0f)
        return root
    }

    fun dispose() {
        composition.dispose()
        recomposer.cancel()
        scope.cancel()
        runTasks()
    }

    private fun runTasks() {
        while (true) (tasks.poll() ?: return).run()
    }
}
