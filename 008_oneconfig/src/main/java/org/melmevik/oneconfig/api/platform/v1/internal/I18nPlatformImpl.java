package org.melmevik.oneconfig.api.platform.v1.internal;

import net.minecraft.client.resources.language.I18n;
import org.melmevik.oneconfig.api.platform.v1.I18nPlatform;

/**
 * The game's translations (the {@link I18nPlatform} service): the game's language table, which holds the strings
 * of every mod's language file.
 */
public final class I18nPlatformImpl implements I18nPlatform {
    @Override
    public String translateString(String key, Object... args) {
        return I18n.get(key, args);
    }

    @Override
    public boolean hasTranslation(String key) {
        return I18n.exists(key);
    }
}
