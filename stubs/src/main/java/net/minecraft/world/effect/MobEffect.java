// Stand-in for the game's status effect (provided by the host in real life): its category and translated name.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

public class MobEffect {
    private final MobEffectCategory category;
    private final String descriptionId;

    public MobEffect(MobEffectCategory category, String descriptionId) {
        this.category = category;
        this.descriptionId = descriptionId;
    }

    public MobEffectCategory getCategory() {
        return category;
    }

    public Component getDisplayName() {
        return Component.translatable(descriptionId);
    }
}
