package org.melmevik.design.ui.theme

import org.melmevik.design.tokens.Scheme
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.internal.themes.ThemeJson
import org.melmevik.design.ui.internal.themes.ThemeSpec

/**
 * A validated theme, the data form of a theme JSON file.
 *
 * Create one with [parse]. Read it through the properties below, apply it with
 * [resolve], and serialise it back to JSON with [toJson].
 */
@ExperimentalDesignUiApi
public class ThemeFile internal constructor(internal val json: Map<String, Any?>) {

    /** The theme's identifier. */
    public val id: String get() = json["id"] as String

    /** Human-readable label. */
    public val name: String get() = json["name"] as String

    /** Optional credit line. */
    public val author: String? get() = json["author"] as String?

    /** Panel treatment: flat, glass or pixel. */
    public val style: ThemeStyle get() = ThemeSpec.styleOf(json["style"] as String)

    /** Light when the mode is `light`, otherwise dark. */
    public val scheme: Scheme get() = if (json["mode"] == "light") Scheme.Light else Scheme.Dark

    /** Seed colours by name. */
    public val seeds: Map<String, String> get() = stringMap("seeds")

    /** Literal colour overrides keyed by token name. */
    public val tokens: Map<String, String> get() = stringMap("tokens")

    /** Colour overrides used when high contrast is requested. */
    public val highContrast: Map<String, String> get() = stringMap("high-contrast")

    /** Corner roundness scale from the `shape` section. */
    public val radiusScale: Float? get() = ((json["shape"] as Map<*, *>?)?.get("radius-scale") as Double?)?.toFloat()

    /** Glass translucency. */
    public val glass: Float? get() = (json["glass"] as Double?)?.toFloat()

    /** The font slots this theme changes. */
    public val fonts: Map<FontSlot, FontSlotSpec> get() = ThemeSpec.fontsOf(json)

    /** Resolves every colour reference to a concrete ARGB value. */
    public fun resolve(highContrast: Boolean = false): ResolvedTheme = ThemeSpec.resolve(this, highContrast)

    /** Serialises this theme back to JSON. */
    public fun toJson(): String = ThemeJson.stringify(json)

    /**
     * Equality and hashing both come from toJson(), so they always agree, but each call serialises
     * the whole theme.
     */
    override fun equals(other: Any?): Boolean = other is ThemeFile && toJson() == other.toJson()

    override fun hashCode(): Int = toJson().hashCode()

    override fun toString(): String = toJson()

    /**
     * A missing section gives an empty map; a non-string key or value throws ClassCastException.
     */
    private fun stringMap(key: String): Map<String, String> =
        (json[key] as Map<*, *>?)?.entries?.associate { it.key as String to it.value as String } ?: emptyMap()

    @ExperimentalDesignUiApi
    public companion object {
        /** Parses and validates theme JSON. Throws if the theme is invalid. */
        @JvmStatic
        public fun parse(json: String): ThemeFile = ThemeSpec.load(ThemeJson.parse(json), "The theme is invalid:")

        /** Lists the problems with theme JSON; invalid JSON is reported as a single problem. */
        @JvmStatic
        public fun problems(json: String): List<String> = try {
            // Only InvalidThemeException becomes a reported problem; any other exception from
            // parsing or validating propagates to the caller.
            ThemeSpec.validate(ThemeJson.parse(json))
        } catch (error: InvalidThemeException) {
            // An exception with no message still yields exactly one problem, using this fallback
            // text.
            listOf(error.message ?: "The text is not valid JSON.")
        }
    }
}
