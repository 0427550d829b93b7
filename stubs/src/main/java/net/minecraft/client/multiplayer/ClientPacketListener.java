// Stand-in for the game's connection to a server (provided by the host in real life): its player list. The
// stand-in game connects to no server, so Minecraft.connection stays null.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> players = new HashMap<>();

    public PlayerInfo getPlayerInfo(UUID id) {
        return players.get(id);
    }
}
