package org.melmevik.oneconfig.api.ui.v1.platform

import net.minecraft.client.gui.GuiGraphicsExtractor

/**
 * A live picture of what a config changes, drawn with the game's GUI on the config's settings page: a mod puts one
 * in its config tree's metadata under "preview" (the size of the panel in dp under "previewWidth" and
 * "previewHeight"), and the page shows it in a floating panel while it is open.
 */
interface ConfigPreview {
    /**
     * Draws the preview into [graphics], whose area is [width] by [height] GUI pixels; [mouseX] and [mouseY] are the
     * cursor in the same units and [partialTick] the part of the game tick passed.
     */
    fun render(graphics: GuiGraphicsExtractor, width: Int, height: Int, mouseX: Int, mouseY: Int, partialTick: Float)
}
