/*
 * Describes a draw that reports changes, has optional bounds, and yields a rendering function
 * shifted by an offset.
 */
package org.melmevik.oneconfig.internal.ui.compose

import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.navigation.ScreenRectangle

interface LiveDraw {
    fun changed(): Boolean
    val box: ScreenRectangle?
    fun shifted(dx: Int, dy: Int): (GuiGraphicsExtractor) -> Unit
}
