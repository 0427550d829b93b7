/*
 * Wraps each per-option process call in two option-processing methods so that a JsonParseException
 * from one option is logged as a warning instead of propagating. Both wrappers delegate to one
 * static helper, which calls the original operation with the same access, name and option.
 * Exceptions of any other type still pass through untouched. After a skipped option, the
 * surrounding method carries on with its next call.
 */
package org.melmevik.oneconfig.internal.mixin.fixes;

import com.google.gson.JsonParseException;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;

import org.apache.logging.log4j.LogManager;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/** Skips options that fail to parse, keeping their current value instead of failing. */
@Mixin(Options.class)
public class Mixin_SkipMalformedOptions {
    /**
     * Both wrappers share one helper. The FieldAccess access passed from processOptions is accepted
     * where OptionAccess is expected.
     */
    @WrapOperation(method = "processDumpedOptions", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Options$OptionAccess;process(Ljava/lang/String;Lnet/minecraft/client/OptionInstance;)V"))
    private <T> void oneconfig$skipMalformedDumped(Options.OptionAccess access, String name, OptionInstance<T> option, Operation<Void> original) {
        oneconfig$processSafely(access, name, option, original);
    }

    @WrapOperation(method = "processOptions", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Options$FieldAccess;process(Ljava/lang/String;Lnet/minecraft/client/OptionInstance;)V"))
    private <T> void oneconfig$skipMalformed(Options.FieldAccess access, String name, OptionInstance<T> option, Operation<Void> original) {
        oneconfig$processSafely(access, name, option, original);
    }

    /**
     * The helper is static and typed on OptionInstance<?> so either generic wrapper can pass its
     * option straight through, and it needs no instance state.
     */
    @Unique
    private static void oneconfig$processSafely(Options.OptionAccess access, String name, OptionInstance<?> option, Operation<Void> original) {
        try {
            original.call(access, name, option);
        } catch (JsonParseException e) {
            // The logger is looked up on each failure, and only the option name and the exception
            // message are logged, not the stack trace.
            LogManager.getLogger("OneConfig/Options")
                    .warn("Skipping malformed option '{}', keeping its current value: {}", name, e.getMessage());
        }
    }
}
