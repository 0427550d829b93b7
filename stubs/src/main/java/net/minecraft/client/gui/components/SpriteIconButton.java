// Stand-in for the game's icon button (provided by the host in real life): a button showing a sprite
// (assets/<namespace>/textures/gui/sprites/<path>.png) instead of its message.
package net.minecraft.client.gui.components;

import java.io.IOException;
import java.io.InputStream;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import org.jetbrains.skia.Image;
import org.jetbrains.skia.Rect;

public class SpriteIconButton extends Button {
    private final Image sprite;
    private final int spriteWidth;
    private final int spriteHeight;

    private SpriteIconButton(int width, int height, Component message, OnPress onPress, Identifier sprite, int spriteWidth, int spriteHeight) {
        super(0, 0, width, height, message, onPress);
        this.sprite = load(sprite);
        this.spriteWidth = spriteWidth;
        this.spriteHeight = spriteHeight;
    }

    /**
     * iconOnly is ignored here, unlike the game, where it chooses whether the message shows beside
     * the icon; this stub draws the sprite alone.
     */
    public static Builder builder(Component message, OnPress onPress, boolean iconOnly) {
        return new Builder(message, onPress);
    }

    private static Image load(Identifier id) {
        String path = "assets/" + id.getNamespace() + "/textures/gui/sprites/" + id.getPath() + ".png";
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
            return in == null ? null : Image.Companion.makeFromEncoded(in.readAllBytes());
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void drawLabel(GuiGraphicsExtractor graphics) {
        // A sprite missing from the classpath falls back to the message text in this stub, where
        // the game would draw its missing-texture sprite.
        if (sprite == null) {
            super.drawLabel(graphics);
            return;
        }
        float left = getX() + (width - spriteWidth) / 2f;
        float top = getY() + (height - spriteHeight) / 2f;
        graphics.canvas().drawImageRect(sprite, Rect.makeXYWH(left, top, spriteWidth, spriteHeight));
    }

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        private Identifier sprite;
        private int spriteWidth;
        private int spriteHeight;
        private int width = 150;
        private int height = 20;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder sprite(Identifier sprite, int width, int height) {
            this.sprite = sprite;
            this.spriteWidth = width;
            this.spriteHeight = height;
            return this;
        }

        public Builder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public SpriteIconButton build() {
            return new SpriteIconButton(width, height, message, onPress, sprite, spriteWidth, spriteHeight);
        }
    }
}
