package org.melmevik.design.ui.internal.themes

import org.melmevik.design.tokens.Contrast
import org.melmevik.design.tokens.Focus
import org.melmevik.design.tokens.PolyGlass
import org.melmevik.design.tokens.Scheme
import org.melmevik.design.tokens.Style
import org.melmevik.design.tokens.Theme
import org.melmevik.design.tokens.Themes
import org.melmevik.design.ui.theme.ContrastFailure
import org.melmevik.design.ui.theme.FontSlot
import org.melmevik.design.ui.theme.FontSlotSpec
import org.melmevik.design.ui.theme.InvalidThemeException
import org.melmevik.design.ui.theme.ResolvedTheme
import org.melmevik.design.ui.theme.ThemeFile
import org.melmevik.design.ui.theme.ThemeStyle

/**
 * The theme file format: its token list, schema validation, loading, resolution against the
 * rule table, and the contrast checks of a resolved theme.
 */
public object ThemeSpec {

    /** The colour token names, in the order of a theme's colour fields. */
    public val TOKENS: List<String> = buildList {
        add("bg.well")
        add("bg.page")
        add("bg.chrome")
        add("bg.surface")
        add("bg.control")
        add("bg.overlay")
        add("text.primary")
        add("text.secondary")
        add("text.link")
        add("text.disabled")
        add("border.subtle")
        add("border.control")
        add("border.selected")
        add("accent.solid")
        add("accent.on-solid")
        add("accent.ring")
        listOf("danger", "success", "warning", "info").forEach { s ->
            add("status.$s.solid")
            add("status.$s.on-solid")
            add("status.$s.text")
            add("status.$s.subtle")
            add("status.$s.border")
        }
        add("state.hover")
        add("state.pressed")
        add("state.fill-hover")
        add("state.fill-pressed")
        add("scrim")
        add("shadow.color")
    }

    private val BACKGROUNDS = listOf("bg.well", "bg.page", "bg.chrome", "bg.surface", "bg.control", "bg.overlay")
    private val STATUSES = listOf("danger", "success", "warning", "info")

    private val schema by lazy {
        // The schema resource is read on the first validation, not when the object loads.
        @Suppress("UNCHECKED_CAST")
        ThemeSchema(ThemeRules.resource("theme.schema.json") as Map<String, Any?>)
    }

    /** The drawing style a named style uses; anything not glass or pixel draws flat. */
    public fun styleOf(name: String): ThemeStyle = when (name) {
        "polyglass" -> ThemeStyle.Glass
        "pixel" -> ThemeStyle.Pixel
        else -> ThemeStyle.Flat
    }

    /** Schema validation errors. Empty when the value conforms. */
    public fun validate(value: Any?): List<String> = schema.validate(value)

    /** A theme file, or a failure that names every problem under the heading. */
    public fun load(value: Any?, heading: String): ThemeFile {
        val errors = validate(value)
        if (errors.isNotEmpty()) {
            // The message is the heading followed by each error on its own line, indented two
            // spaces.
            throw InvalidThemeException("$heading\n${errors.joinToString("\n") { "  $it" }}", errors)
        }
        @Suppress("UNCHECKED_CAST")
        return ThemeFile(value as Map<String, Any?>)
    }

    /**
     * The `fonts` override entries, keyed by font slot: a key that names no slot is skipped.
     */
    public fun fontsOf(json: Map<String, Any?>): Map<FontSlot, FontSlotSpec> {
        // With no fonts entry the result is empty. Other missing fields use the defaults below:
        // size-adjust 1, no pixel size, and no files or fallbacks.
        val fonts = json["fonts"] as Map<*, *>? ?: return emptyMap()
        val out = linkedMapOf<FontSlot, FontSlotSpec>()
        for ((key, raw) in fonts) {
            // The unchecked casts below throw on a value of the wrong type; an unknown slot name
            // is skipped rather than rejected.
            val slot = FontSlot.fromId(key as String) ?: continue
            val entry = raw as Map<*, *>
            out[slot] = FontSlotSpec(
                family = entry["family"] as String,
                files = (entry["files"] as List<*>?)?.map { it as String } ?: emptyList(),
                fallback = (entry["fallback"] as List<*>?)?.map { it as String } ?: emptyList(),
                sizeAdjust = ((entry["size-adjust"] as Double?)?.toFloat()) ?: 1f,
                pixelSize = (entry["pixel-size"] as Double?)?.toFloat(),
            )
        }
        return out
    }

    // The id a built-in theme is named by in the rule table: scheme, then style, then contrast.
    private fun themeId(t: Theme): String {
        val scheme = if (t.scheme == Scheme.Light) "light" else "dark"
        val style = when (t.style) {
            Style.Glass -> "glass"
            Style.Pixel -> "pixel"
            Style.Flat -> null
        }
        val contrast = if (t.contrast == Contrast.High) "hc" else null
        return listOf(scheme, style, contrast).filterNotNull().joinToString("-")
    }

    // An opaque colour renders as six digits; a translucent one appends alpha as two hex digits.
    private fun hex(argb: Int): String {
        val channels = Rgba(argb shr 16 and 0xFF, argb shr 8 and 0xFF, argb and 0xFF, 1.0)
        val rgb = ThemeColorMath.toHex(channels)
        // ushr keeps the alpha in 0..255; shr would sign-extend, making any alpha of 0x80 or more
        // negative.
        val alpha = argb ushr 24
        // Padding keeps two digits, so alpha 0x0A appends "0A", not "A".
        return if (alpha == 0xFF) rgb else rgb + alpha.toString(16).padStart(2, '0').uppercase()
    }

    private fun argb(hex: String): Int {
        val n = ThemeColorMath.normalizeHex(hex)
        val rgb = n.substring(1, 7).toInt(16)
        // A six-digit colour is opaque. For example, #11223380 becomes 0x80112233.
        val alpha = if (n.length == 9) n.substring(7, 9).toInt(16) else 0xFF
        return (alpha shl 24) or rgb
    }

    /** A float as the double of its shortest decimal digits. */
    private fun decimal(value: Float): Double = value.toString().toDouble()

    /**
     * The token list of a built-in theme: every token name mapped to its colour in the
     * `#RRGGBB` or `#RRGGBBAA` notation.
     */
    public fun colorsOf(theme: Theme): Map<String, String> {
        val values = listOf(
            theme.bgWell, theme.bgPage, theme.bgChrome, theme.bgSurface, theme.bgControl, theme.bgOverlay,
            theme.textPrimary, theme.textSecondary, theme.textLink, theme.textDisabled,
            theme.borderSubtle, theme.borderControl, theme.borderSelected,
            theme.accentSolid, theme.accentOnSolid, theme.accentRing,
            theme.statusDangerSolid, theme.statusDangerOnSolid, theme.statusDangerText, theme.statusDangerSubtle, theme.statusDangerBorder,
            theme.statusSuccessSolid, theme.statusSuccessOnSolid, theme.statusSuccessText, theme.statusSuccessSubtle, theme.statusSuccessBorder,
            theme.statusWarningSolid, theme.statusWarningOnSolid, theme.statusWarningText, theme.statusWarningSubtle, theme.statusWarningBorder,
            theme.statusInfoSolid, theme.statusInfoOnSolid, theme.statusInfoText, theme.statusInfoSubtle, theme.statusInfoBorder,
            theme.stateHover, theme.statePressed, theme.stateFillHover, theme.stateFillPressed,
            theme.scrim, theme.shadowColor,
        )
        // The value list must keep exactly the order and length of TOKENS (42 entries), because
        // names and colours are paired by index. A token added to one list but not the other
        // mislabels every later colour or fails with an index error.
        return linkedMapOf<String, String>().also { out -> TOKENS.forEachIndexed { i, k -> out[k] = hex(values[i]) }
        }
    }

    /**
     * The base built-in theme of a style and scheme, read from the rule table and naming the
     * built-in by its id. A missing base is an error of the rules file.
     */
    public fun baseOf(style: String, mode: Scheme, rules: ThemeRules): Theme {
        val id = rules.base[style]?.get(if (mode == Scheme.Light) "light" else "dark")
            ?: error("The theme rules have no base theme for $style.")
        // Ids look like "dark", "light-glass" or "light-pixel-hc"; flat style and normal contrast
        // add no part.
        return Themes.ALL.firstOrNull { themeId(it) == id }
            ?: error("The base theme $id is not built in.")
    }

    /** A named dimension token's value; an unknown name fails. */
    private fun dimension(name: String): Double = when (name) {
        "focus.ring" -> decimal(Focus.RING)
        "focus.ring-high-contrast" -> decimal(Focus.RING_HIGH_CONTRAST)
        "focus.gap" -> decimal(Focus.GAP)
        else -> error("The theme rules refer to the unknown dimension token \"$name\".")
    }

    /** Scales a translucent colour's transparency by the glass amount against the reference. */
    private fun glassed(hex: String, glass: Double, reference: Double): String {
        val base = ThemeColorMath.parseHex(hex)
        val alpha = Math.round(base.a * 255)
        // Opaque tokens never gain transparency, whatever the glass amount.
        if (alpha >= 255) return hex // opaque: unchanged
        // Transparency is scaled by glass / reference. For example, alpha 204 with glass 0.5 and
        // reference 1.0 gives 255 - 51 * 0.5 = 229.5, which rounds to 230. When glass equals the
        // reference, the alpha is unchanged.
        val scaled = Math.round(255 - ((255 - alpha) * glass / reference))
        return ThemeColorMath.toHex8(Rgba(base.r, base.g, base.b, scaled.toDouble() / 255))
    }

    /**
     * The cast is unchecked, so a non-string value fails only where it is read.
     */
    @Suppress("UNCHECKED_CAST")
    private fun strings(json: Map<String, Any?>, key: String): Map<String, String> =
        json[key] as Map<String, String>? ?: emptyMap()

    /**
     * The complete theme: the style and scheme's base, the rule program, the glass base alphas,
     * the `tokens` overrides, the glass channel, then the high-contrast program when the flag
     * is on, and the contrast checks of the result.
     */
    @Suppress("UNCHECKED_CAST")
    public fun resolve(file: ThemeFile, highContrast: Boolean): ResolvedTheme {
        val json = file.json
        val rules = ThemeRules.current
        val style = json["style"] as String
        val mode = file.scheme
        val base = baseOf(style, mode, rules)
        val baseColors = colorsOf(base)
        val glassRules = rules.glass
        val hasGlass = style in glassRules.styles
        val rgbSeeds = if (hasGlass) glassRules.baseAlpha.map { it.first }.toSet() else emptySet<String>()
        // The base colours go in twice: a read-only copy and a mutable working copy. The rules
        // rewrite only the working copy, so the base-alpha step below still reads each token's
        // original base alpha.
        val env = RuleEnv(strings(json, "seeds"), baseColors, baseColors.toMutableMap(), mode, style, rules, rgbSeeds)
        env.apply(rules.rules)
        // Base alpha: a supplied seed recolours its tokens but keeps each token's base alpha,
        // unless the seed is written as RRGGBBAA, whose own alpha is then used.
        if (hasGlass) {
            for ((seed, targets) in glassRules.baseAlpha) {
                val raw = env.seeds[seed] ?: continue
                for (target in targets) {
                    val color = ThemeColorMath.parseHex(env.tokens.getValue(target))
                    // A nine-character seed (#RRGGBBAA) brings its own alpha; any shorter seed
                    // takes the alpha the target had in the base theme.
                    val alpha = ThemeColorMath.parseHex(if (raw.length == 9) raw else baseColors.getValue(target)).a
                    env.tokens[target] = ThemeColorMath.toHex8(Rgba(color.r, color.g, color.b, alpha))
                }
            }
        }
        // Token overrides land after the base-alpha step and before the glass channel, so an
        // overridden glass token is still re-alphaed.
        for ((k, v) in strings(json, "tokens")) env.tokens[k] = ThemeColorMath.normalizeHex(v)
        // A polyglass file with no glass field leaves this null, not zero, so it still counts as
        // translucent below. Every other style is fixed at 0.0.
        var glass: Double? = if (style == "polyglass") json["glass"] as Double? else 0.0
        // Glass: the glass tokens are re-alphaed by the `glass` channel, or by the high-contrast amount.
        if (hasGlass) {
            // High contrast ignores the file's glass value. A missing value falls back to the
            // reference, which leaves the alphas as they are.
            val g = if (highContrast) rules.highContrastGlass else (json["glass"] as Double? ?: glassRules.reference)
            for (k in glassRules.tokens) env.tokens[k] = glassed(env.tokens.getValue(k), g, glassRules.reference)
        }
        // High contrast: the accent and derive programs, the high-contrast overrides, ring width and glass.
        var ringWidth = decimal(base.ringWidth)
        if (highContrast) {
            env.apply(rules.highContrastAccent)
            env.apply(rules.highContrastDerive)
            // These overrides come after both high-contrast programs, so they win over anything
            // those programs derive.
            for ((k, v) in strings(json, "high-contrast")) env.tokens[k] = ThemeColorMath.normalizeHex(v)
            // The ring width comes from a named dimension token; an unknown name fails the whole
            // resolution.
            ringWidth = dimension(rules.highContrastRingWidth)
            glass = rules.highContrastGlass
        }
        val colors = linkedMapOf<String, String>().also { out -> TOKENS.forEach { out[it] = env.tokens.getValue(it) } }
        // Translucent only for the polyglass style with a glass amount other than zero.
        val translucency = style == "polyglass" && glass != 0.0
        // Without a shape.radius-scale, the base theme's scale applies.
        val radiusScale = ((json["shape"] as Map<*, *>?)?.get("radius-scale") as Double?)
            ?: decimal(base.radiusScale)
        // The 1e-9 slack keeps a ratio that meets its minimum only up to rounding from being
        // reported as a failure.
        val failures = checks(colors, mode, highContrast, translucency)
            .filter { it.ratio + 1e-9 < it.minimum }
            .map { ContrastFailure(it.foreground, it.background, it.ratio.toFloat(), it.minimum.toFloat()) }
        val argbs = colors.mapValues { argb(it.value) }
        return ResolvedTheme(
            file.id, file.name, file.style, mode, highContrast,
            argbs, radiusScale.toFloat(), glass?.toFloat(), ringWidth.toFloat(), translucency,
            fontsOf(json), failures,
        )
    }

    // -- Contrast verification. ----------

    private class Check(val foreground: String, val background: String, val ratio: Double, val minimum: Double)

    private fun pairs(high: Boolean): List<Triple<String, String, Double>> {
        /**
         * Secondary, link and status text need 7:1 in high contrast and 4.5:1 otherwise; primary
         * text always needs 7:1.
         */
        val text = if (high) 7.0 else 4.5
        val out = mutableListOf<Triple<String, String, Double>>()
        BACKGROUNDS.forEach { bg ->
            out.add(Triple("text.primary", bg, 7.0))
            out.add(Triple("text.secondary", bg, text))
            out.add(Triple("text.link", bg, text))
            // The control border, at the 3:1 non-text floor.
            out.add(Triple("border.control", bg, 3.0))
            STATUSES.forEach { s -> out.add(Triple("status.$s.text", bg, text)) }
        }
        STATUSES.forEach { s ->
            out.add(Triple("status.$s.text", "status.$s.subtle", text))
            out.add(Triple("status.$s.on-solid", "status.$s.solid", text))
            // The hovered and pressed fills themselves, not only the resting solid.
            out.add(Triple("status.$s.on-solid", "status.$s.solid+fill-hover", 4.5))
            out.add(Triple("status.$s.on-solid", "status.$s.solid+fill-pressed", 4.5))
        }
        out.add(Triple("accent.on-solid", "accent.solid", text))
        out.add(Triple("accent.on-solid", "accent.solid+fill-hover", 4.5))
        out.add(Triple("accent.on-solid", "accent.solid+fill-pressed", 4.5))
        // The focus ring on the page, at the 3:1 non-text floor.
        out.add(Triple("accent.ring", "bg.page", 3.0))
        /**
         * High contrast adds the subtle-border and surface-ring checks, all at 3:1.
         */
        if (high) {
            out.add(Triple("border.subtle", "bg.surface", 3.0))
            out.add(Triple("border.subtle", "bg.control", 3.0))
            out.add(Triple("accent.ring", "bg.surface", 3.0))
        }
        return out
    }

    /** A token's colour with its alpha raised to at least [minimum]. */
    private fun floor(colors: Map<String, String>, token: String, minimum: Double): Rgba {
        val color = ThemeColorMath.parseHex(colors.getValue(token))
        return Rgba(color.r, color.g, color.b, maxOf(color.a, minimum))
    }

    /**
     * The backdrop worlds the surface tokens are measured against. With translucency, the
     * surfaces are composited over a black and a white world, using the scheme's [PolyGlass]
     * alpha floors; without, there is one world of the opaque surface colours.
     */
    private fun backdrops(colors: Map<String, String>, mode: Scheme, translucency: Boolean): List<Map<String, String>> {
        if (!translucency) {
            return listOf(BACKGROUNDS.associateWith { ThemeColorMath.toHex(ThemeColorMath.parseHex(colors.getValue(it))) })
        }
        val window = decimal(if (mode == Scheme.Light) PolyGlass.Light.FLOOR_WINDOW else PolyGlass.Dark.FLOOR_WINDOW)
        val sidebar = decimal(if (mode == Scheme.Light) PolyGlass.Light.FLOOR_SIDEBAR else PolyGlass.Dark.FLOOR_SIDEBAR)
        val popup = decimal(if (mode == Scheme.Light) PolyGlass.Light.FLOOR_POPUP else PolyGlass.Dark.FLOOR_POPUP)
        return listOf("#000000", "#FFFFFF").map { world ->
            val backing = ThemeColorMath.parseHex(world)
            // The page is composited first because chrome, surface and control sit on the page,
            // not directly on the world. Surface and control keep their own alpha with no floor.
            val page = ThemeColorMath.composite(floor(colors, "bg.page", window), backing)
            mapOf(
                "bg.well" to ThemeColorMath.toHex(ThemeColorMath.composite(floor(colors, "bg.well", window), backing)),
                "bg.page" to ThemeColorMath.toHex(page),
                "bg.chrome" to ThemeColorMath.toHex(ThemeColorMath.composite(floor(colors, "bg.chrome", sidebar), page)),
                "bg.surface" to ThemeColorMath.toHex(ThemeColorMath.composite(ThemeColorMath.parseHex(colors.getValue("bg.surface")), page)),
                "bg.control" to ThemeColorMath.toHex(ThemeColorMath.composite(ThemeColorMath.parseHex(colors.getValue("bg.control")), page)),
                "bg.overlay" to ThemeColorMath.toHex(ThemeColorMath.composite(floor(colors, "bg.overlay", popup), backing)),
            )
        }
    }

    /**
     * The backgrounds a pair is measured against in one backdrop world: the world's surface
     * itself, or the token composited over the surfaces beneath it, with an optional `+state`
     * overlay on top.
     */
    private fun backgrounds(colors: Map<String, String>, background: String, models: Map<String, String>): List<String> {
        // A plain surface name resolves straight to that world's composited colour.
        models[background]?.let { return listOf(it) }
        val base = background.substringBefore('+')
        val state = if ('+' in background) background.substringAfter('+') else null
        val color = ThemeColorMath.parseHex(colors.getValue(base))
        // A translucent fill is checked against the surfaces it lands over; a subtle fill lies on bg.surface.
        val unders = if (background.endsWith(".subtle")) listOf("bg.surface") else BACKGROUNDS
        // An opaque fill gives one background, the same in every world.
        val resting: List<Rgba> = if (color.a < 1.0) {
            unders.map { ThemeColorMath.composite(color, ThemeColorMath.parseHex(models.getValue(it))) }
        } else {
            listOf(color)
        }
        return resting.map { surface ->
            if (state != null) ThemeColorMath.composite(ThemeColorMath.parseHex(colors.getValue("state.$state")), surface)
                .let { ThemeColorMath.toHex(it) }
            else ThemeColorMath.toHex(surface)
        }
    }

    private fun checks(colors: Map<String, String>, mode: Scheme, high: Boolean, translucency: Boolean): List<Check> {
        val models = backdrops(colors, mode, translucency)
        // Each pair keeps its worst case. The list is never empty, since there is at least one
        // world and each world yields at least one background.
        return pairs(high).map { (foreground, background, minimum) ->
            // The lowest ratio over every backdrop world and every background in it.
            val ratio = models.flatMap { world ->
                backgrounds(colors, background, world).map { ThemeColorMath.contrast(ThemeColorMath.parseHex(colors.getValue(foreground)), ThemeColorMath.parseHex(it)) }
            }.min()
            Check(foreground, background, ratio, minimum)
        }
    }
}
