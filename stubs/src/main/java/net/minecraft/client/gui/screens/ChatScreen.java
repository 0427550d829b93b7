// Stand-in for the game's chat screen (provided by the host in real life): T opens it over the game view. Like the
// real one it frees the pointer, so the HUD and the toasts can be clicked while it is open; it shows the chat's
// input line and sends nothing.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import org.jetbrains.skia.Paint;
import org.jetbrains.skia.Rect;

public class ChatScreen extends Screen {
    public ChatScreen(String initial) {
        super(Component.literal("Chat"));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Paint paint = new Paint();
        paint.setColor(0x80000000);
        graphics.canvas().drawRect(Rect.makeLTRB(2, height - 14, width - 2, height - 2), paint);
    }
}
