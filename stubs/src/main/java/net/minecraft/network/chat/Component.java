// Stand-in for the game's chat/text component (provided by the host in real life): plain or translatable text.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static Component empty() {
        return literal("");
    }

    static Component literal(String text) {
        return () -> text;
    }

    /** The text of a language key in the current language, formatted with [args]. */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new net.minecraft.network.chat.contents.TranslatableContents(key, args), key);
    }

    default ComponentContents getContents() {
        return ComponentContents.EMPTY;
    }

    /** The text with [formatting] (the stand-in draws chat text plainly, so it is the same text). */
    default Component withStyle(net.minecraft.ChatFormatting formatting) {
        return this;
    }
}
