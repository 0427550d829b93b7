// Replaces the render library org.melmevik.compose (not in the tree, not served): the library's accessor onto
// the game's GUI renderer (a mixin accessor in real life; the stand-in GuiRenderer implements it).
package org.melmevik.compose.minecraft.mixin.render;

import net.minecraft.client.renderer.state.gui.GuiRenderState;

public interface GuiRendererAccessor {
    GuiRenderState polycompose$getRenderState();

    void polycompose$setRenderState(GuiRenderState state);
}
