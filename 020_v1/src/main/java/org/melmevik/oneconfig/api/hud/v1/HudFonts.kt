package org.melmevik.oneconfig.api.hud.v1

import java.util.ServiceConfigurationError
import java.util.ServiceLoader
import org.melmevik.oneconfig.api.hud.v1.internal.HudFontResolver

/**
 * Bridges a [Hud]'s font choice to font keys, resolved through a [HudFontResolver].
 */
public object HudFonts {
    // Weight used for bold text.
    private const val BOLD_WEIGHT = 700

    // Resolved once, lazily, from the first `HudFontResolver` service on the classpath.
    private val service: HudFontResolver? by lazy {
        try {
            // The lookup uses the resolver interface's own class loader and takes the first
            // provider found.
            ServiceLoader.load(HudFontResolver::class.java, HudFontResolver::class.java.classLoader).firstOrNull()
        } catch (_: ServiceConfigurationError) {
            // A broken service entry yields no resolver. Because the result is lazy, the lookup is
            // never retried.
            null
        }
    }

    /**
     * A programmatic override that wins over the `ServiceLoader` lookup. `null` by default.
     */
    @Volatile
    public var override: HudFontResolver? = null

    /**
     * Resolves [family] at [weight]/[italic] through [override], or the service loaded from
     * the classpath. Returns `null` when none can. Never throws: a resolver's runtime
     * exception yields `null`.
     */
    public fun resolve(family: String, weight: Int, italic: Boolean): String? {
        if (family.isEmpty()) return null
        // The override is read on every call, so setting it later takes effect at once. The
        // classpath service is consulted only while the override is null.
        val resolver = override ?: service ?: return null
        return try {
            resolver.resolve(family, weight, italic)
        } catch (_: RuntimeException) {
            null
        }
    }

    /**
     * The CSS weight a [hud]'s text uses: [Hud.textWeight] (or 700 once [Hud.textBold] is set).
     */
    public fun weightOf(hud: Hud): Int =
        if (hud.textBold || hud.textWeight == Weight.Bold) BOLD_WEIGHT
        else if (hud.textWeight == Weight.Thin) 100
        else if (hud.textWeight == Weight.Medium) 500
        else if (hud.textWeight == Weight.Black) 900
        else 400

    /**
     * The [HudFontKeys] a [hud] draws with, resolving each of the four bold/italic mixes
     * of its family, or `null` when the family is empty or its regular face cannot be resolved.
     * A bold/italic face that cannot be resolved falls back to the regular key.
     */
    public fun keysOf(hud: Hud): HudFontKeys? {
        val family = hud.fontFamily
        if (family.isEmpty()) return null
        val weight = weightOf(hud)
        // The bold face is never lighter than 700: weight 400 gives 700, while weight 900 stays
        // 900.
        val bold = maxOf(weight, BOLD_WEIGHT)
        // The regular key uses the hud's own italic flag, so an italic hud gets an italic face
        // here too. Only this face is required; the other three fall back to it.
        val regular = resolve(family, weight, hud.textItalic) ?: return null
        return HudFontKeys(
            regular,
            resolve(family, bold, hud.textItalic) ?: regular,
            resolve(family, weight, true) ?: regular,
            resolve(family, bold, true) ?: regular,
        )
    }

    /**
     * The font name for a [hud]: its regular key from [keysOf], else [Hud.poppinsFontName]
     * when the hud uses [Font.Poppins], else `null`.
     */
    public fun nameOf(hud: Hud): String? =
        keysOf(hud)?.regular ?: if (hud.font == Font.Poppins) hud.poppinsFontName else null
}
