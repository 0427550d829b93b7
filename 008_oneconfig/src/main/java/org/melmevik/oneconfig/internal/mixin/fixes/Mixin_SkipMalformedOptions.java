package org.melmevik.oneconfig.internal.mixin.fixes;

import com.google.gson.JsonParseException;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.class_315;
import net.minecraft.class_7172;

import org.apache.logging.log4j.LogManager;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/** Skips options that fail to parse, keeping their current value instead of failing. */
@Mixin(class_315.class)
public class Mixin_SkipMalformedOptions {
    /**
     * Both wrappers share one helper. The class_5823 access passed from method_33666 is accepted
     * where class_9242 is expected.
     */
    @WrapOperation(method = "method_57019", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_315$class_9242;method_42570(Ljava/lang/String;Lnet/minecraft/class_7172;)V"))
    private <T> void oneconfig$skipMalformedDumped(class_315.class_9242 access, String name, class_7172<T> option, Operation<Void> original) {
        oneconfig$processSafely(access, name, option, original);
    }

    @WrapOperation(method = "method_33666", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_315$class_5823;method_42570(Ljava/lang/String;Lnet/minecraft/class_7172;)V"))
    private <T> void oneconfig$skipMalformed(class_315.class_5823 access, String name, class_7172<T> option, Operation<Void> original) {
        oneconfig$processSafely(access, name, option, original);
    }

    @Unique
    private static void oneconfig$processSafely(class_315.class_9242 access, String name, class_7172<?> option, Operation<Void> original) {
        // Only JsonParseException is caught, so any other failure still propagates. After a caught
        // one, the wrapped call is skipped and the enclosing method continues.
        try {
            original.call(access, name, option);
        } catch (JsonParseException e) {
            LogManager.getLogger("OneConfig/Options")
                    .warn("Skipping malformed option '{}', keeping its current value: {}", name, e.getMessage());
        }
    }
}
