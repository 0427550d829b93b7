package org.melmevik.oneconfig.api.notifications.v1

import org.melmevik.compose.layout.PolySize
import org.melmevik.compose.minecraft.hud.HudInput
import org.melmevik.compose.node.NodeScene
import org.melmevik.compose.node.PolyNode
import org.melmevik.compose.render.RenderContext

/**
 * Draws the active notifications' toasts ([NotificationToasts]) over the game, counts down their time and takes
 * the mouse over them. The game's frame calls [prepare] then [draw], and its mouse handling [consumeMouseButton];
 * all in GUI pixels.
 */
object NotificationsRenderer {
    /** A longer gap between frames (the overlay was hidden, or the game stalled) counts as this many ms. */
    private const val MAX_FRAME_GAP_MS = 250L

    private val scene by lazy { NodeScene().apply { setContent { NotificationToasts() } } }
    private var lastFrameNanos = 0L

    /** The toasts laid out by the last [prepare]. */
    private var toasts: List<ToastNode> = emptyList()

    /** The toast each GLFW button was pressed over; its release goes to that toast too. */
    private val held = HashMap<Int, ToastNode>()

    /**
     * Readies the frame on a GUI of [guiWidth] x [guiHeight]: marks the toast under the pointer as hovered, counts
     * the others' time down, takes off those whose time is up or that were removed, and lays the rest out.
     */
    @JvmStatic
    fun prepare(guiWidth: Float, guiHeight: Float) {
        val now = System.nanoTime()
        val elapsed = if (lastFrameNanos == 0L) 0L else ((now - lastFrameNanos) / 1_000_000).coerceIn(0L, MAX_FRAME_GAP_MS)
        lastFrameNanos = now
        val hovered = toastAtPointer()?.notification
        for (notification in NotificationsManager.active) {
            notification.hovered = notification === hovered
            if (notification.dismissRequested || notification.countDown(elapsed)) NotificationsManager.dismiss(notification)
        }

        scene.root.style.width = PolySize.Px(guiWidth)
        scene.root.style.height = PolySize.Px(guiHeight)
        toasts = ArrayList<ToastNode>().also { collect(scene.frame(), it) }
    }

    /** Draws the toasts laid out by [prepare]. */
    @JvmStatic
    fun draw(ctx: RenderContext) {
        scene.root.draw(ctx)
    }

    /** Whether the pointer is free and over a toast. */
    @JvmStatic
    fun isPointerOverToast(): Boolean = toastAtPointer() != null

    /**
     * Offers a mouse button (GLFW numbering) press or release: a press over a toast is the toast's, and so is
     * that button's release, which clicks the toast (the left button, released over the same toast). Returns
     * whether the toasts took it, keeping it from the game.
     */
    @JvmStatic
    fun consumeMouseButton(button: Int, pressed: Boolean): Boolean {
        if (pressed) {
            held[button] = toastAtPointer() ?: return false
            return true
        }
        val toast = held.remove(button) ?: return false
        if (button == 0 && toast === toastAtPointer()) toast.click(HudInput.getPointerX(), HudInput.getPointerY())
        return true
    }

    /** The toast under the pointer, or null (also while the pointer is not free to click: no screen is open). */
    private fun toastAtPointer(): ToastNode? {
        if (!HudInput.getPointerAllowed()) return null
        val x = HudInput.getPointerX()
        val y = HudInput.getPointerY()
        return toasts.firstOrNull { it.contains(x, y) }
    }

    private fun collect(node: PolyNode, into: MutableList<ToastNode>) {
        if (node is ToastNode) into += node
        node.children.forEach { collect(it, into) }
    }
}
