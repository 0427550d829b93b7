// Stand-in for the game's text component (provided by the host in real life): one piece of contents, no styles.
package net.minecraft.network.chat;

import net.minecraft.network.chat.contents.TranslatableContents;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final String text;

    MutableComponent(ComponentContents contents, String text) {
        this.contents = contents;
        this.text = text;
    }

    @Override
    public String getString() {
        return contents instanceof TranslatableContents translatable ? translatable.resolve() : text;
    }

    @Override
    public ComponentContents getContents() {
        return contents;
    }
}
