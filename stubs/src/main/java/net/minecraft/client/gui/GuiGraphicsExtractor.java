// Stand-in for the game's GUI drawing context (provided by the host in real life): here it draws onto a Skia
// canvas whose units are GUI pixels.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import org.jetbrains.skia.Canvas;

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
}
