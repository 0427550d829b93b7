// Stand-in for the game's GUI drawing context (provided by the host in real life): the frame's Skia canvas,
// scaled to GUI units.
package net.minecraft.client.gui;

import org.jetbrains.skia.Canvas;

public class GuiGraphicsExtractor {
    private final Canvas canvas;

    public GuiGraphicsExtractor(Canvas canvas) {
        this.canvas = canvas;
    }

    public Canvas canvas() {
        return canvas;
    }
}
