package org.melmevik.oneconfig.api.ui.v1.search

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * A scope for search, identified by its [key].
 *
 * Use the predefined global scopes ([MODS], [OPTIONS], [KEYBINDS], [HUDS]) or
 * [SearchScope.config] for a per-config namespace keyed by an id (`config:<id>`).
 */
@ExperimentalOneConfigUiApi
public class SearchScope(
    /** Stable identifier used for scope matching. */
    public val key: String,
) {
    public companion object {
        /** Scope a setting to a single config by its id. */
        @JvmStatic
        public fun config(id: String): SearchScope = SearchScope("config:$id")

        /**
         * Global keys have no "config:" prefix, so they can never equal a scope made by config().
         */
        @JvmField public val MODS: SearchScope = SearchScope("mods")
        @JvmField public val OPTIONS: SearchScope = SearchScope("options")
        @JvmField public val KEYBINDS: SearchScope = SearchScope("keybinds")
        @JvmField public val HUDS: SearchScope = SearchScope("huds")
    }

    /**
     * Equality and hash depend only on key, so config("a") equals a separately built
     * SearchScope("config:a").
     */
    override fun equals(other: Any?): Boolean = this === other || (other is SearchScope && other.key == key)
    override fun hashCode(): Int = key.hashCode()
    override fun toString(): String = "SearchScope($key)"
}
