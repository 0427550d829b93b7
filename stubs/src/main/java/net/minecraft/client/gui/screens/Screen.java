// Stand-in for the game's screen base class (provided by the host in real life): a screen shown over the game
// view while it is the game's current screen (Minecraft.setScreen), with the game's life-cycle calls, and the
// widgets it draws and clicks. The mod loader's screen API hears each init (ScreenEvents.AFTER_INIT), as Fabric
// API's own mixin makes it hear in the real game.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    public int width;
    public int height;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    /** Called by the game when the screen becomes current, and again when the window is resized. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.width = width;
        this.height = height;
        widgets.clear();
        init();
        ScreenEvents.AFTER_INIT.invoker().afterInit(minecraft, this, width, height);
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** Stand-in only: the screen's widgets (what the screen API's Screens.getWidgets hands out). */
    public List<AbstractWidget> widgets() {
        return widgets;
    }

    /** A click in GUI units; true when a widget took it. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : List.copyOf(widgets)) {
            if (widget.mouseClicked(mouseX, mouseY, button)) return true;
        }
        return false;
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
        for (AbstractWidget widget : widgets) widget.render(graphics, mouseX, mouseY, partialTick);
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
