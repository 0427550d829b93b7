/*
 * After each element is added, the newest draw is passed with it to KeptMeshes and LiquidGlass. At
 * draw time, KeptMeshes may take over a draw. Ranges that contain glass are split by LiquidGlass
 * into sub-ranges, which re-enter executeDrawRange.
 */
package org.melmevik.oneconfig.internal.mixin.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

import org.melmevik.oneconfig.internal.ui.compose.BitmapTextures;
import org.melmevik.oneconfig.internal.ui.compose.KeptMeshes;
import org.melmevik.oneconfig.internal.ui.compose.LiquidGlass;
import org.melmevik.oneconfig.internal.ui.hud.GuiTargetRedirect;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks {@link KeptMeshes} and {@link LiquidGlass} into the GUI renderer: notes each added element
 * against its draw, lets kept meshes replace a draw, splits draw ranges around glass elements,
 * and ends their frames after rendering.
 */
@Mixin(GuiRenderer.class)
public class Mixin_GuiRendererKeptMeshes {
    @Shadow @Final private List<?> draws;

    /**
     * True while LiquidGlass.split runs, so the nested executeDrawRange calls it makes go to the
     * original method instead of being split again.
     */
    @Unique private boolean oneconfig$splitting;

    @Inject(method = "addElementToMesh", at = @At("TAIL"))
    private void oneconfig$noteKept(GuiElementRenderState element, CallbackInfo ci) {
        // At TAIL, both hooks receive the last entry of draws as the draw paired with this
        // element.
        KeptMeshes.added(draws.get(draws.size() - 1), element);
        LiquidGlass.added(draws.get(draws.size() - 1), element);
    }

    @Inject(method = "executeDraw", at = @At("HEAD"), cancellable = true)
    private void oneconfig$drawKept(@Coerce Object draw, RenderPass pass, CallbackInfo ci) {
        // A true result means KeptMeshes drew it itself, so the original executeDraw is skipped.
        if (KeptMeshes.execute(draw, pass)) ci.cancel();
    }

    @Shadow private void executeDrawRange(Supplier<String> label, RenderTarget mainRenderTarget, GpuBufferSlice dynamicTransforms, int startIndex, int endIndex) {}

    @Inject(method = "executeDrawRange", at = @At("HEAD"), cancellable = true)
    private void oneconfig$splitForGlass(Supplier<String> label, RenderTarget mainRenderTarget, GpuBufferSlice dynamicTransforms, int startIndex, int endIndex, CallbackInfo ci) {
        if (oneconfig$splitting || !LiquidGlass.has(draws, startIndex, endIndex)) return;
        ci.cancel();
        oneconfig$splitting = true;
        try {
            // The original range is cancelled. Each (from, to) sub-range that split reports is
            // drawn with the same label, target and transforms.
            LiquidGlass.split(draws, startIndex, endIndex, mainRenderTarget, (from, to) -> executeDrawRange(label, mainRenderTarget, dynamicTransforms, from, to));
        } finally {
            // Cleared in finally so that an exception while splitting does not leave later ranges
            // passing through unsplit.
            oneconfig$splitting = false;
        }
    }

    @Inject(method = "render", at = @At("TAIL"))
    private void oneconfig$endFrame(CallbackInfo ci) {
        KeptMeshes.endFrame();
        if (GuiTargetRedirect.target == null) BitmapTextures.endFrame();
        LiquidGlass.endFrame();
    }
}
