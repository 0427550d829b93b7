// Stand-in for the game's button (provided by the host in real life): a grey box with its message, running its
// action when clicked.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import org.jetbrains.skia.Paint;
import org.jetbrains.skia.Rect;

public class Button extends AbstractWidget {
    private final OnPress onPress;

    public Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    @Override
    protected void onClick() {
        onPress.onPress(this);
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Paint paint = new Paint();
        // Flat colours stand in for the game's button sprites here; only hover changes the fill,
        // with no inactive or focused look as the game has.
        paint.setColor(isMouseOver(mouseX, mouseY) ? 0xFF8C8C8C : 0xFF6F6F6F);
        graphics.canvas().drawRect(Rect.makeXYWH(getX(), getY(), width, height), paint);
        paint.setColor(0xFF000000);
        paint.setMode(org.jetbrains.skia.PaintMode.STROKE);
        graphics.canvas().drawRect(Rect.makeXYWH(getX(), getY(), width, height), paint);
        drawLabel(graphics);
    }

    protected void drawLabel(GuiGraphicsExtractor graphics) {
        graphics.drawCenteredString(getMessage().getString(), getX() + width / 2, getY() + (height - 8) / 2, 0xFFFFFFFF);
    }

    public interface OnPress {
        void onPress(Button button);
    }
}
