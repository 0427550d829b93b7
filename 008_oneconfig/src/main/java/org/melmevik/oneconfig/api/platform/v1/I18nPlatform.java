package org.melmevik.oneconfig.api.platform.v1;

/**
 * The game's translations: text of a language key in the player's language.
 */
public interface I18nPlatform {
    /** The text of [key] formatted with [args]; the key itself when it has no translation. */
    String translateString(String key, Object... args);

    /** Whether [key] has a translation. */
    boolean hasTranslation(String key);
}
