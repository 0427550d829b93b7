package org.melmevik.oneconfig.internal.mixin.render;

import java.util.Map;
import java.util.UUID;

import net.minecraft.class_337;
import net.minecraft.class_345;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the boss bar overlay's map of active boss events. */
@Mixin(class_337.class)
public interface BossHealthOverlayAccessor {
    /**
     * Gives the field's map itself, so changes made through it affect the live overlay.
     */
    @Accessor("field_2060")
    Map<UUID, class_345> oneconfig$events();
}
