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
}
