// Stand-in for the game's translatable text contents (provided by the host in real life): a language key and its
// arguments, read in the current language when shown.
package net.minecraft.network.chat.contents;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.ComponentContents;

public final class TranslatableContents implements ComponentContents {
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    /** The text in the current language. */
    public String resolve() {
        return I18n.get(key, args);
    }
}
