// Stand-in for the game's narrator (provided by the host in real life): the stand-in game has no speech, so it is
// never active and says nothing.
package net.minecraft.client;

import net.minecraft.network.chat.Component;

public class GameNarrator {
    public boolean isActive() {
        return false;
    }

    public void saySystemNow(String text) {
    }

    public void saySystemQueued(Component text) {
    }
}
