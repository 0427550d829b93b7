// Stand-in for the game's HUD (provided by the host in real life): render() is the game's HUD pass. In the real
// game mods add to it with mixins, which this stand-in does not apply; so at its end it makes the call OneConfig's
// HUD render mixin (Mixin_HudRenderEvent, at the TAIL of Gui.render) makes there.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public class Gui {
    public void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        try {
            Class.forName("org.melmevik.oneconfig.internal.OneConfig", true, Thread.currentThread().getContextClassLoader())
                    .getMethod("submitHud", GuiGraphicsExtractor.class).invoke(null, graphics);
        } catch (ClassNotFoundException absent) {
            // OneConfig is not loaded
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("HUD pass failed", e.getCause() != null ? e.getCause() : e);
        }
    }
}
