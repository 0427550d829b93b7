// Stand-in for the game's entry of a player in the server's player list (provided by the host in real life).
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.PlayerSkin;

public class PlayerInfo {
    private final PlayerSkin skin;

    public PlayerInfo(PlayerSkin skin) {
        this.skin = skin;
    }

    public PlayerSkin getSkin() {
        return skin;
    }
}
