// Stand-in for the game's HUD (provided by the host in real life): render() is the game's HUD pass, drawing a few
// plain vanilla elements (crosshair, hotbar, experience bar). In the real game mods add to it with mixins, which this
// stand-in does not apply; so it makes the calls OneConfig's HUD mixins make there: Mixin_HudRenderEvent at the HEAD
// (opens the vanilla footprint capture while the HUD editor is open) and TAIL (closes it, then submits OneConfig's
// HUD) of Gui.render, Mixin_VanillaHudElements before the crosshair is drawn (a mod may hide or replace it), and
// Mixin_VanillaHudFootprint as each element is submitted (records its screen bounds). It holds the chat (ChatComponent).
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import org.jetbrains.skia.Canvas;
import org.jetbrains.skia.Paint;
import org.jetbrains.skia.Rect;

public class Gui {
    private final net.minecraft.client.gui.components.ChatComponent chat = new net.minecraft.client.gui.components.ChatComponent();

    public net.minecraft.client.gui.components.ChatComponent getChat() {
        return chat;
    }

    private static final String FOOTPRINT = "org.melmevik.oneconfig.internal.ui.hud.VanillaHudFootprint";
    private static final Class<?>[] BOUNDS = {int.class, int.class, int.class, int.class};

    public void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        // Mixin_HudRenderEvent, HEAD: the capture is opened only while the editor is open.
        if (editorOpen()) Minecraft.callModHook(FOOTPRINT, "begin", new Class<?>[0]);
        int w = graphics.guiWidth();
        int h = graphics.guiHeight();
        // the crosshair (Mixin_VanillaHudElements: drawn unless a mod intercepts it), the hotbar and the experience bar
        if (!intercepted("CROSSHAIR", graphics)) element(graphics, w / 2 - 7, h / 2 - 7, 15, 15, 0xCCFFFFFF, true);
        element(graphics, w / 2 - 91, h - 22, 182, 22, 0x99000000, false);
        element(graphics, w / 2 - 91, h - 29, 182, 5, 0xFF80FF20, false);
        // Mixin_HudRenderEvent, TAIL.
        Minecraft.callModHook(FOOTPRINT, "end", new Class<?>[] {float.class, float.class}, (float) w, (float) h);
        Minecraft.callModHook("org.melmevik.oneconfig.internal.OneConfig", "submitHud", new Class<?>[] {GuiGraphicsExtractor.class}, graphics);
    }

    /** Draws one element (a cross or a bar) and submits it: Mixin_VanillaHudFootprint records its bounds. */
    private static void element(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int argb, boolean cross) {
        Minecraft.callModHook(FOOTPRINT, "add", BOUNDS, x, y, x + width, y + height);
        Canvas canvas = graphics.canvas();
        try (Paint paint = new Paint()) {
            paint.setColor(argb);
            if (cross) {
                canvas.drawRect(Rect.makeXYWH(x + width / 2f - 0.5f, y, 1, height), paint);
                canvas.drawRect(Rect.makeXYWH(x, y + height / 2f - 0.5f, width, 1), paint);
            } else {
                canvas.drawRect(Rect.makeXYWH(x, y, width, height), paint);
            }
        }
    }

    /** VanillaHudHooks.intercept(element, graphics): true when a mod took the element over. */
    private static boolean intercepted(String element, GuiGraphicsExtractor graphics) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            Class<?> elements = Class.forName("org.melmevik.oneconfig.api.ui.v1.platform.VanillaHudElement", true, loader);
            Object value = elements.getMethod("valueOf", String.class).invoke(null, element);
            Class<?> hooks = Class.forName("org.melmevik.oneconfig.api.ui.v1.platform.VanillaHudHooks", true, loader);
            return (Boolean) hooks.getMethod("intercept", elements, Object.class).invoke(null, value, graphics);
        } catch (ClassNotFoundException absent) {
            return false;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("intercept failed", e);
        }
    }

    private static boolean editorOpen() {
        try {
            Class<?> manager = Class.forName("org.melmevik.oneconfig.api.hud.v1.HudManager", true, Thread.currentThread().getContextClassLoader());
            return (Boolean) manager.getMethod("isEditorOpen").invoke(manager.getField("INSTANCE").get(null));
        } catch (ClassNotFoundException absent) {
            return false;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("isEditorOpen failed", e);
        }
    }
}
