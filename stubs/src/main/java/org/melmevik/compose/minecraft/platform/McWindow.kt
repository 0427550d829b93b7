// Replaces the render library org.melmevik.compose (not in the tree, not served): the game window's sizes.
package org.melmevik.compose.minecraft.platform

import net.minecraft.client.Minecraft

object McWindow {
    /** Framebuffer width in pixels. */
    @JvmStatic
    fun viewportWidth(): Int = Minecraft.getInstance().window.width

    @JvmStatic
    fun viewportHeight(): Int = Minecraft.getInstance().window.height

    @JvmStatic
    fun guiScale(): Int = Minecraft.getInstance().window.guiScale

    @JvmStatic
    fun guiWidth(): Int = Minecraft.getInstance().window.guiScaledWidth

    @JvmStatic
    fun guiHeight(): Int = Minecraft.getInstance().window.guiScaledHeight
}
