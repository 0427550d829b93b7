// Stand-in for the game's GUI drawing context (provided by the host in real life): here it draws onto a Skia
// canvas whose units are GUI pixels.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import org.jetbrains.skia.Canvas;
import org.jetbrains.skia.Font;
import org.jetbrains.skia.Paint;

public class GuiGraphicsExtractor {
    private final Canvas canvas;
    private final int guiWidth;
    private final int guiHeight;

    /** A context for the game window's GUI. */
    public GuiGraphicsExtractor(Canvas canvas) {
        this(canvas, Minecraft.getInstance().getWindow().getGuiScaledWidth(), Minecraft.getInstance().getWindow().getGuiScaledHeight());
    }

    /**
     * A context gathering the GUI's drawing into [renderState] (drawn later by the GUI renderer), over the whole GUI
     * area; the cursor is at [mouseX], [mouseY].
     */
    public GuiGraphicsExtractor(Minecraft minecraft, net.minecraft.client.renderer.state.gui.GuiRenderState renderState, int mouseX, int mouseY) {
        this(renderState.canvas(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight()),
                minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
    }

    public GuiGraphicsExtractor(Canvas canvas, int guiWidth, int guiHeight) {
        this.canvas = canvas;
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    /** The canvas the GUI is drawn on (stand-in only: the render library draws through it). */
    public Canvas canvas() {
        return canvas;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    /** Stand-in only: draws [text] centred on [centerX], its top at [y], in the game's small GUI type. */
    public void drawCenteredString(String text, int centerX, int y, int color) {
        Font font = new Font(org.jetbrains.skia.FontMgr.Companion.getDefault().legacyMakeTypeface("", org.jetbrains.skia.FontStyle.Companion.getNORMAL()), 8f);
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawString(text, centerX - font.measureTextWidth(text) / 2, y + 7, font, paint);
    }

    /** Fills the box from (x0, y0) to (x1, y1) with the ARGB [color]. */
    public void fill(int x0, int y0, int x1, int y1, int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawRect(org.jetbrains.skia.Rect.makeLTRB(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1)), paint);
    }

    /** Draws what the GUI put off until the end (tooltips); the stand-in puts nothing off. */
    public void extractDeferredElements(int mouseX, int mouseY, float partialTick) {
    }
}
