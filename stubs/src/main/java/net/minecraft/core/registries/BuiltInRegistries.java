// Stand-in for the game's built-in registries (provided by the host in real life): a few items and status effects.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>();
    public static final Registry<MobEffect> MOB_EFFECT = new Registry<>();

    static {
        ITEM.register("air", Items.AIR);
        // Only these few values are registered, unlike the game's full registries; stone and
        // grass_block get item.minecraft keys here, where the game gives them block.minecraft
        // ones.
        for (String path : new String[] {"stone", "grass_block", "diamond", "apple", "compass", "clock"}) {
            ITEM.register(path, new Item("item.minecraft." + path));
        }
        MOB_EFFECT.register("speed", new MobEffect(MobEffectCategory.BENEFICIAL, "effect.minecraft.speed"));
        MOB_EFFECT.register("glowing", new MobEffect(MobEffectCategory.NEUTRAL, "effect.minecraft.glowing"));
        MOB_EFFECT.register("poison", new MobEffect(MobEffectCategory.HARMFUL, "effect.minecraft.poison"));
    }

    private BuiltInRegistries() {
    }
}
