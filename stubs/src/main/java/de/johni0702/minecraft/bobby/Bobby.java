// Stand-in for another mod, Bobby (its own code in real life; its folder stubs/bobby holds its fabric.mod.json): the
// member OneConfig's toggle mixin (Mixin_Toggle_Bobby) hooks, so that OneConfig offers a toggle for it.
package de.johni0702.minecraft.bobby;

public class Bobby {
    private static final Bobby INSTANCE = new Bobby();

    public static Bobby getInstance() {
        return INSTANCE;
    }

    /** Whether the mod's feature is on (its own setting). */
    public boolean isEnabled() {
        return true;
    }
}
