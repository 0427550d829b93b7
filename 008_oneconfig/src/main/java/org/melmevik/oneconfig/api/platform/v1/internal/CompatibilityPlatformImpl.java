package org.melmevik.oneconfig.api.platform.v1.internal;

import java.util.Map;

import net.minecraft.client.Minecraft;
import org.melmevik.oneconfig.api.platform.v1.CompatibilityPlatform;

/**
 * The game's settings as OneConfig reads them (the {@link CompatibilityPlatform} service), and what OneConfig knows
 * about the mods it runs alongside.
 */
public final class CompatibilityPlatformImpl implements CompatibilityPlatform {
    /**
     * Mod ids of live copies (mods Hotwire runs under a new id) mapped to the id of the mod they copy; set by
     * Hotwire, empty without it.
     */
    public static volatile Map<String, String> liveCopies = Map.of();

    @Override
    public Options options() {
        return () -> (float) Minecraft.getInstance().getWindow().getGuiScale();
    }
}
