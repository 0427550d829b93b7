// Stand-in for the game's chat/text component (provided by the host in real life): plain text only.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static Component empty() {
        return literal("");
    }

    static Component literal(String text) {
        return () -> text;
    }
}
