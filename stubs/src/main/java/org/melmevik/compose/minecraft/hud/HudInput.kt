// Replaces the render library org.melmevik.compose (not in the tree, not served): where the pointer is over the
// game view, in GUI units, and whether it is free to act on the HUD (the chat or a HudLayer.InputScreen is open).
package org.melmevik.compose.minecraft.hud

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.screens.ChatScreen

object HudInput {
    @Volatile
    private var x = 0f

    @Volatile
    private var y = 0f

    @JvmStatic
    fun getPointerX(): Float = x

    @JvmStatic
    fun getPointerY(): Float = y

    @JvmStatic
    fun getPointerAllowed(): Boolean = Minecraft.getInstance()?.screen.let { it is ChatScreen || it is HudLayer.InputScreen }

    /** Called by the library's input hook with each pointer position. */
    @JvmStatic
    fun moved(guiX: Float, guiY: Float) {
        x = guiX
        y = guiY
    }
}
