// Replaces the render library org.melmevik.compose (not in the tree, not served): the library's accessor onto
// the game's renderer (a mixin accessor in real life; the stand-in GameRenderer implements it).
package org.melmevik.compose.minecraft.mixin.render;

import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.renderer.fog.FogRenderer;

public interface GameRendererAccessor {
    GuiRenderer polycompose$getGuiRenderer();

    FogRenderer polycompose$getFogRenderer();
}
