/*
 * Gives write access to the mapping array field f_41636781 on C_76792751.
 */
package org.melmevik.oneconfig.internal.mixin.keybind;

import net.minecraft.unmapped.C_23708450;
import net.minecraft.unmapped.C_76792751;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Replaces {@link C_76792751}'s mapping array.
 */
@Mixin(C_76792751.class)
public interface OptionsAccessor {

    @Mutable
    @Accessor("f_41636781")
    void oneconfig$setKeyMappings(C_23708450[] keyMappings);
}
