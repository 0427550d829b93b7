// Stand-in for the game's GUI renderer (provided by the host in real life): holds the GUI render state it draws
// from (reached by the render library through its accessor) and draws it into the render target the render library
// redirects the GUI to.
package net.minecraft.client.gui.render;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderTarget;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import org.jetbrains.skia.Canvas;
import org.jetbrains.skia.Picture;
import org.melmevik.compose.minecraft.mixin.render.GuiRendererAccessor;
import org.melmevik.compose.minecraft.render.GuiTargetRedirect;

public class GuiRenderer implements GuiRendererAccessor {
    private GuiRenderState renderState = new GuiRenderState();

    /**
     * Draws what the render state holds, at the GUI scale, into the redirected render target (the stand-in game draws
     * its own GUI straight onto the window, so without a redirect there is nothing to draw).
     */
    public void render(GpuBufferSlice fog) {
        Picture picture = renderState.finish();
        if (picture == null) return;
        try (picture) {
            RenderTarget target = GuiTargetRedirect.target;
            if (target == null || target.getSurface() == null) return;
            Canvas canvas = target.getSurface().getCanvas();
            int scale = Minecraft.getInstance().getWindow().getGuiScale();
            canvas.save();
            canvas.scale(scale, scale);
            picture.playback(canvas, null);
            canvas.restore();
        }
    }

    @Override
    public GuiRenderState polycompose$getRenderState() {
        return renderState;
    }

    @Override
    public void polycompose$setRenderState(GuiRenderState state) {
        this.renderState = state;
    }
}
