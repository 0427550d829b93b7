// Stand-in for the game's text component contents (provided by the host in real life): what a component holds.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** Plain text contents. */
    ComponentContents EMPTY = new ComponentContents() {
    };
}
