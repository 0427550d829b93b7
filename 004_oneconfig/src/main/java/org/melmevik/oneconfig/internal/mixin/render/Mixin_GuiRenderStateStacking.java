/*
 * Adds a stacking mode to the GUI render state. While it is on, each bounded element after the
 * first moves up one layer and skips the normal node lookup. Calling oneconfig$setStacking(true)
 * resets the count.
 */
package org.melmevik.oneconfig.internal.mixin.render;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.ScreenArea;

import org.jspecify.annotations.Nullable;
import org.melmevik.oneconfig.internal.ui.compose.StackingGuiRenderState;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(GuiRenderState.class)
public abstract class Mixin_GuiRenderStateStacking implements StackingGuiRenderState {
    @Shadow private @Nullable ScreenRectangle lastElementBounds;

    /**
     * Minus one means stacking is off. Zero or more counts the bounded elements seen since
     * stacking was turned on.
     */
    @Unique private int oneconfig$stacked = -1;

    @Shadow public abstract void up();

    @Override
    public void oneconfig$setStacking(boolean stacking) {
        oneconfig$stacked = stacking ? 0 : -1;
    }

    @Inject(method = "findAppropriateNode", at = @At("HEAD"), cancellable = true)
    private void oneconfig$stack(ScreenArea area, CallbackInfoReturnable<Boolean> cir) {
        if (oneconfig$stacked < 0) return;
        ScreenRectangle bounds = area.bounds();
        // Elements without bounds are left to the normal lookup and do not advance the counter.
        if (bounds == null) return;
        // While stacking, the first bounded element is placed normally; each later one moves up a layer.
        if (oneconfig$stacked++ == 0) return;
        up();
        lastElementBounds = bounds;
        // Returning true ends findAppropriateNode early, with the element placed on the layer just
        // moved up to.
        cir.setReturnValue(true);
    }
}
