package org.melmevik.oneconfig.internal.mixin.keybind;

import java.util.List;

import net.minecraft.unmapped.C_23708450;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the static master list of registered mappings off
 * {@link C_23708450}.
 */
@Mixin(C_23708450.class)
public interface KeyMappingRegistryAccessor {
/**
 * The list comes back raw-typed, so callers must cast each element.
 */
@Accessor("f_86625213")
static List oneconfig$all() {
// Never reached: Mixin supplies the body that reads the static field.
throw new AssertionError();
}
}
