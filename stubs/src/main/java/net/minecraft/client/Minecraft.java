// Stand-in for the game client (provided by the host in real life): the members the project calls, and a
// window (com.mojang.blaze3d.platform.Window) that shows a plain game view. Not the game.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.io.File;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import org.jetbrains.skia.Canvas;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public Screen screen;
    public final Gui gui = new Gui();
    private final Window window;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        this.window = new Window(854, 480);
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        window.repaint();
    }

    /** The GUI pass of a frame: the game's HUD ({@link Gui#render}) drawn on [canvas] (window pixels) at the GUI scale. */
    public void renderGui(Canvas canvas, float partialTick) {
        canvas.save();
        canvas.scale((float) window.getGuiScale(), (float) window.getGuiScale());
        gui.render(new GuiGraphicsExtractor(canvas), runsNormally -> partialTick);
        canvas.restore();
    }

    /** Opens the game window and returns once the player closes it. */
    public void run() throws InterruptedException {
        window.open("Block game (stand-in)");
        window.awaitClose();
    }
}
