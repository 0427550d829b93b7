// Stand-in for the game's GUI renderer (provided by the host in real life): holds the GUI render state it draws
// from (reached by the render library through its accessor).
package net.minecraft.client.gui.render;

import net.minecraft.client.renderer.state.gui.GuiRenderState;
import org.melmevik.compose.minecraft.mixin.render.GuiRendererAccessor;

public class GuiRenderer implements GuiRendererAccessor {
    private GuiRenderState renderState = new GuiRenderState();

    @Override
    public GuiRenderState polycompose$getRenderState() {
        return renderState;
    }

    @Override
    public void polycompose$setRenderState(GuiRenderState state) {
        this.renderState = state;
    }
}
