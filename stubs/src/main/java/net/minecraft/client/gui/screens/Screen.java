// Stand-in for the game's screen base class (provided by the host in real life): a screen shown over the game
// view while it is the game's current screen (Minecraft.setScreen), with the game's life-cycle calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    public int width;
    public int height;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Called by the game when the screen becomes current, and again when the window is resized. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {
    }

    public void resize(Minecraft minecraft, int width, int height) {
        init(minecraft, width, height);
    }

    /** Called by the game when another screen (or none) replaces this one. */
    public void removed() {
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }

    public Component getTitle() {
        return title;
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    /** Draws the screen; mouse position in GUI units. */
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    /** A key press (GLFW key code and modifier bits); true when handled. Escape closes the screen by default. */
    public boolean keyPressed(int key, int scancode, int modifiers) {
        if (key == com.mojang.blaze3d.platform.InputConstants.KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return false;
    }
}
