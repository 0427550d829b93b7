// Stand-in for the game's HUD (provided by the host in real life): render() is the game's HUD pass. In the real
// game mods add to it with mixins, which this stand-in does not apply; so at its end it makes the call OneConfig's
// HUD render mixin (Mixin_HudRenderEvent, at the TAIL of Gui.render) makes there.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;

public class Gui {
    private final net.minecraft.client.gui.components.ChatComponent chat = new net.minecraft.client.gui.components.ChatComponent();

    public net.minecraft.client.gui.components.ChatComponent getChat() {
        return chat;
    }

    public void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft.callModHook("org.melmevik.oneconfig.internal.OneConfig", "submitHud", new Class<?>[] {GuiGraphicsExtractor.class}, graphics);
    }
}
