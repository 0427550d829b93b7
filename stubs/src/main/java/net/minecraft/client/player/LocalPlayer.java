// Stand-in for the game's own player entity (provided by the host in real life): its id and skin. The stand-in
// game shows no player entity, so Minecraft.player stays null.
package net.minecraft.client.player;

import java.util.UUID;
import net.minecraft.world.entity.player.PlayerSkin;

public class LocalPlayer extends AbstractClientPlayer {
    private final UUID uuid;
    private final PlayerSkin skin;

    public LocalPlayer(UUID uuid, PlayerSkin skin) {
        this.uuid = uuid;
        this.skin = skin;
    }

    public UUID getUUID() {
        return uuid;
    }

    public PlayerSkin getSkin() {
        return skin;
    }
}
