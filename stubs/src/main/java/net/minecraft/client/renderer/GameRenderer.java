// Stand-in for the game's renderer (provided by the host in real life): render() begins each frame. In the real
// game mods add to it with mixins, which this stand-in does not apply; so at its start it makes the call OneConfig's
// frame mixin (Mixin_HudFrameState, at the HEAD of GameRenderer.render) makes there.
package net.minecraft.client.renderer;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.renderer.fog.FogRenderer;
import org.melmevik.compose.minecraft.mixin.render.GameRendererAccessor;

public class GameRenderer implements GameRendererAccessor {
    private final GuiRenderer guiRenderer = new GuiRenderer();
    private final FogRenderer fogRenderer = new FogRenderer();

    public void render(DeltaTracker deltaTracker, boolean renderLevel) {
        Minecraft.callModHook("org.melmevik.oneconfig.api.ui.v1.platform.HudFrameHooks", "beginFrame",
                new Class<?>[] {float.class}, deltaTracker.getGameTimeDeltaPartialTick(false));
    }

    @Override
    public GuiRenderer polycompose$getGuiRenderer() {
        return guiRenderer;
    }

    @Override
    public FogRenderer polycompose$getFogRenderer() {
        return fogRenderer;
    }
}
