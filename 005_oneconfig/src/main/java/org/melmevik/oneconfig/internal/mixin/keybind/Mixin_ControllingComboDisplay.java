/*
 * An empty mixin class on C_77279411 that adds no fields or injections.
 */
package org.melmevik.oneconfig.internal.mixin.keybind;

import net.minecraft.unmapped.C_77279411;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(C_77279411.class)
public class Mixin_ControllingComboDisplay {
}
