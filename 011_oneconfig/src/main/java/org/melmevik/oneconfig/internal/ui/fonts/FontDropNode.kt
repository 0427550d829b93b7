/*
 * Registers a drop target while attached and keeps its window bounds in step with layout. The
 * target counts as visible only while the tick activity is absent or active. When a Compose scene
 * is available, reachability is tested by replaying a pointer move at the drop point and reading
 * the hover flag that pointer events maintain. onDetach unregisters the target so later drops skip
 * it.
 */
@file:OptIn(androidx.compose.ui.InternalComposeUiApi::class)

package org.melmevik.oneconfig.internal.ui.fonts

import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.GlobalPositionAwareModifierNode
import androidx.compose.ui.node.PointerInputModifierNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.scene.ComposeScene
import androidx.compose.ui.unit.IntSize
import java.nio.file.Path
import org.melmevik.compose.state.localTickActivity

internal class FontDropNode(
    var onFiles: (List<Path>) -> Unit,
) : Modifier.Node(), GlobalPositionAwareModifierNode, CompositionLocalConsumerModifierNode, PointerInputModifierNode {

    private var target: FontDropTargets.Target? = null
    private var hovered = false

    override fun onAttach() {
        val activity = currentValueOf(localTickActivity)
        val scene = FontDrops.scenes?.let { currentValueOf(it) }
        // The activity is captured once here; the visible check reads its active flag at each
        // dispatch, and a missing activity counts as visible.
        target = FontDrops.register({ activity == null || activity.active }) { onFiles(it) }.also { t ->
            if (scene != null) t.reachable = { at -> reachedAt(scene, at) }
        }
    }

    /** Replays a move to [at] and reports whether it reached this node. */
    private fun reachedAt(scene: ComposeScene, at: Offset): Boolean {
        scene.sendPointerEvent(PointerEventType.Move, at)
        return hovered
    }

    override fun onPointerEvent(pointerEvent: PointerEvent, pass: PointerEventPass, bounds: IntSize) {
        // Only the Initial pass updates the flag, so each event is handled once instead of on
        // every pass.
        if (pass != PointerEventPass.Initial) return
        when (pointerEvent.type) {
            PointerEventType.Enter, PointerEventType.Move -> hovered = true
            PointerEventType.Exit -> hovered = false
            else -> {}
        }
    }

    override fun onCancelPointerInput() {
        hovered = false
    }

    override fun onDetach() {
        target?.let(FontDrops.targets::unregister)
        target = null
        hovered = false
    }

    override fun onGloballyPositioned(coordinates: LayoutCoordinates) {
        // Detached coordinates clear the bounds, so accepts rejects every point until layout
        // positions the node again.
        target?.bounds = if (coordinates.isAttached) coordinates.boundsInWindow() else null
    }
}
