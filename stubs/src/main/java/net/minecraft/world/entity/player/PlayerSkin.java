// Stand-in for the game's player skin (provided by the host in real life): the body texture's location.
package net.minecraft.world.entity.player;

import net.minecraft.resources.Identifier;

public record PlayerSkin(Texture body) {
    /** A skin texture, at [texturePath] among the game's textures. */
    public record Texture(Identifier texturePath) {
    }
}
