// Stand-in for the game's pause menu (provided by the host in real life): Escape in the game opens it. A plain
// dimmed screen with the game's two buttons that matter here: "Back to Game" (closes it) and "Options..." (the
// stand-in has no options screen; mods find the button by its language key).
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import org.jetbrains.skia.Paint;
import org.jetbrains.skia.Rect;

public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(Component.translatable(showPauseMenu ? "menu.game" : "menu.paused"));
        this.showPauseMenu = showPauseMenu;
    }

    public boolean showsPauseMenu() {
        return showPauseMenu;
    }

    @Override
    protected void init() {
        if (!showPauseMenu) return;
        int left = width / 2 - 102;
        int top = height / 4 + 24;
        addRenderableWidget(new Button(left, top, 204, 20, Component.translatable("menu.returnToGame"), b -> onClose()));
        addRenderableWidget(new Button(left, top + 24, 204, 20, Component.translatable("menu.options"), b -> { }));
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Paint dim = new Paint();
        dim.setColor(0x90101010);
        graphics.canvas().drawRect(Rect.makeXYWH(0, 0, width, height), dim);
        graphics.drawCenteredString(getTitle().getString(), width / 2, 40, 0xFFFFFFFF);
        super.render(graphics, mouseX, mouseY, partialTick);
    }
}
