/*
 * An accessor mixin interface applied to C_77279411 that declares no members.
 */
package org.melmevik.oneconfig.internal.mixin.keybind;

import net.minecraft.unmapped.C_77279411;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(C_77279411.class)
public interface KeyMappingAccessor {
}
