package org.melmevik.oneconfig.internal.mixin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.melmevik.oneconfig.internal.compat.toggle.ToggleHooks;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * The mixin config's plugin: adds the mod toggle mixins ({@link ToggleHooks#mixins()}, those built into this jar) to
 * the config, and applies each only where it fits its target ({@link ToggleHooks#fits}).
 */
public final class ToggleMixinPlugin implements IMixinConfigPlugin {
    private static final String PACKAGE = "org.melmevik.oneconfig.internal.mixin.";

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        return !ToggleHooks.isToggleMixin(mixinClassName) || ToggleHooks.fits(targetClassName, mixinClassName);
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    /** The toggle mixins whose class is in this jar (ToggleHooks reports the others as missing). */
    @Override
    public List<String> getMixins() {
        List<String> built = new ArrayList<>();
        for (String mixin : ToggleHooks.mixins()) {
            String resource = (PACKAGE + mixin).replace('.', '/') + ".class";
            if (ToggleMixinPlugin.class.getClassLoader().getResource(resource) != null) built.add(mixin);
        }
        return built;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
