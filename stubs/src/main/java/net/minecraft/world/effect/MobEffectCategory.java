// Stand-in for the game's status effect category (provided by the host in real life).
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL, HARMFUL, NEUTRAL
}
