/*
 * Reads the design system's theme rules from a bundled JSON resource and converts the parsed tree
 * into typed values: base palettes, seeds, rule steps, high-contrast adjustments, color and glass
 * parameters, share code limits and oc1 settings. `current` lazily calls `resource` to read and
 * parse "theme-rules.json", then passes the tree to `load`. `load` walks the tree with unchecked
 * casts. `steps`, `condition`, `number` and `color` recursively build RuleStep, Condition,
 * NumberExpr and ColorExpr objects. A missing key or wrong value type throws while loading instead
 * of surfacing later.
 */
package org.melmevik.design.ui.internal.themes

/**
 * Holds the parsed rule values as read-only properties; `load` builds them and accepts only format
 * 1.
 */
class ThemeRules(
    val base: Map<String, Map<String, String>>,
    val seeds: Map<String, String>,
    val rules: List<RuleStep>,
    val highContrastAccent: List<RuleStep>,
    val highContrastDerive: List<RuleStep>,
    val highContrastRingWidth: String,
    val highContrastGlass: Double,
    val color: ColorParams,
    val glass: GlassRules,
    val sharePrefix: String,
    val shareMaxLength: Int,
    val shareMaxJsonBytes: Int,
    val oc1: Oc1Rules
) {
    companion object {
        /**
         * The file is read and parsed on first access. Kotlin's default lazy is synchronized, so
         * concurrent first reads load it once. If loading throws, the exception reaches that
         * caller and the next access tries again.
         */
        val current: ThemeRules by lazy { load(resource("theme-rules.json")) }

        fun resource(name: String): Any? {
            // The leading slash resolves the path from the classpath root rather than relative to
            // this class's package. A null stream means the resource is absent and becomes an
            // IllegalStateException.
            val stream = ThemeRules::class.java.getResourceAsStream("/org/melmevik/design/ui/theme/$name")
                ?: error("The design system resource $name is missing.")
            // `use` closes the stream even if reading fails, and the bytes are decoded as UTF-8
            // before parsing.
            return ThemeJson.parse(stream.use { it.readBytes().toString(Charsets.UTF_8) })
        }

        // Unchecked views over the parsed JSON tree; a missing value fails with a NullPointerException.
        @Suppress("UNCHECKED_CAST")
        private val Any?.obj: Map<String, Any?>
            get() = this as Map<String, Any?>

        private val Any?.list: List<*>
            get() = this as List<*>

        /**
         * Numeric fields are cast to Double, so integer settings are read as Double and converted
         * with toInt, which truncates: 120.0 becomes 120.
         */
        private val Any?.num: Double
            get() = this as Double

        private fun List<*>.strings(): List<String> = map { it as String }

        fun load(json: Any?): ThemeRules {
            val root = json.obj
            // A tree with format 2.0, or with no format at all, fails here before any other field
            // is read.
            require(root["format"].num == 1.0) { "Only theme rules format 1 is supported." }
            val highContrast = root["highContrast"].obj
            val color = root["color"].obj
            val share = root["shareCode"].obj
            val oc1 = root["oc1"].obj
            val glass = oc1["glass"].obj
            val name = oc1["name"].obj
            val font = oc1["font"].obj
            val fonts = oc1["fonts"].obj
            val sizeAdjust = fonts["sizeAdjust"].obj
            val glassRules = root["glass"].obj
            return ThemeRules(
                base = root["base"].obj.mapValues { it.value.obj.mapValues { value -> value.value as String } },
                seeds = root["seeds"].obj.mapValues { it.value as String },
                rules = root["rules"].steps(),
                highContrastAccent = highContrast["accent"].steps(),
                highContrastDerive = highContrast["derive"].steps(),
                highContrastRingWidth = highContrast["ringWidth"] as String,
                highContrastGlass = highContrast["glass"].num,
                color = ColorParams(color["achromaticChroma"].num, color["gamutTolerance"].num, color["gamutSteps"].num.toInt(), color["readableStep"].num),
                glass = GlassRules(
                    glassRules["styles"].list.strings(),
                    glassRules["reference"].num,
                    glassRules["tokens"].list.strings(),
                    glassRules["baseAlpha"].obj.map { it.key to it.value.list.strings() }
                ),
                sharePrefix = share["prefix"] as String,
                shareMaxLength = share["maxLength"].num.toInt(),
                shareMaxJsonBytes = share["maxJsonBytes"].num.toInt(),
                oc1 = Oc1Rules(
                    oc1["prefix"] as String,
                    oc1["maxLength"].num.toInt(),
                    oc1["maxJsonBytes"].num.toInt(),
                    oc1["version"].num.toInt(),
                    oc1["styles"].obj.mapValues { it.value as String },
                    oc1["modes"].obj.mapValues { it.value as String },
                    oc1["colors"].obj.map {
                        // Each oc1 color entry must carry a seed name plus opaque and required
                        // flags; a missing flag fails the Boolean cast.
                        val value = it.value.obj
                        it.key to Oc1Color(value["seed"] as String, value["opaque"] as Boolean, value["required"] as Boolean)
                    },
                    oc1["corners"].obj.mapValues { it.value.num },
                    oc1["defaultCorners"] as String,
                    font["native"].obj.mapValues { it.value as String },
                    font["families"].obj.mapValues { it.value as String },
                    font["slots"].obj.mapValues { it.value as String },
                    fonts["familyMaxLength"].num.toInt(),
                    sizeAdjust["min"].num,
                    sizeAdjust["max"].num,
                    fonts["textSlots"].obj.mapValues { it.value as String },
                    fonts["slots"].list.strings(),
                    glass["min"].num,
                    glass["max"].num,
                    glass["default"].num,
                    glass["styles"].list.strings(),
                    name["maxLength"].num.toInt(),
                    name["default"] as String,
                    name["remove"].list.strings(),
                    name["removeControl"] as Boolean
                )
            )
        }

        /**
         * A step's "if" and "styles" are optional and stay null when absent. "set" is required and
         * pairs each key with its parsed color expression.
         */
        private fun Any?.steps(): List<RuleStep> = list.map { step ->
            val value = step.obj
            RuleStep(
                value["if"]?.condition(),
                value["styles"]?.list?.strings(),
                value["set"].obj.map { it.key to it.value.color() }
            )
        }

        /**
         * Keys are tested in order, so an object with both hasSeed and anySeed becomes HasSeed. A
         * missing noSeed list becomes empty, and "below" is recognised only through its op.
         */
        private fun Any?.condition(): Condition {
            val value = obj
            return when {
                "hasSeed" in value -> Condition.HasSeed(value["hasSeed"] as String)
                "anySeed" in value -> Condition.AnySeed(value["anySeed"].list.strings(), value["noSeed"]?.list?.strings().orEmpty())
                value["op"] == "below" -> Condition.Below(value["color"].color(), value["on"].color(), value["target"].number())
                else -> throw IllegalArgumentException("Unknown rule condition ${ThemeJson.stringify(this)}.")
            }
        }

        /**
         * A bare number becomes a constant: 0.5 gives Constant(0.5). Anything else must be an
         * object with alphaOf, so {"alphaOf": {"token": "x"}} gives AlphaOf(Token("x")).
         */
        private fun Any?.number(): NumberExpr = when (this) {
            is Double -> NumberExpr.Constant(this)
            else -> NumberExpr.AlphaOf(obj["alphaOf"].color())
        }

        private fun Any?.color(): ColorExpr {
            // A plain string is shorthand for a literal color.
            if (this is String) return ColorExpr.Literal(this)
            val expr = obj
            // Reference keys take precedence over "op": an object with both seed and op is read as
            // a Seed. A mode object recurses into its dark and light branches.
            return when {
                "seed" in expr -> ColorExpr.Seed(expr["seed"] as String)
                "token" in expr -> ColorExpr.Token(expr["token"] as String)
                "base" in expr -> ColorExpr.Base(expr["base"] as String)
                "mode" in expr -> {
                    val mode = expr["mode"].obj
                    ColorExpr.Mode(mode["dark"].color(), mode["light"].color())
                }
                else -> when (expr["op"]) {
                    "mix" -> ColorExpr.Mix(expr["from"].color(), expr["to"].color(), expr["amount"].num)
                    "alpha" -> ColorExpr.Alpha(expr["color"].color(), expr["amount"].number())
                    "blackOrWhite" -> ColorExpr.BlackOrWhite(expr["on"].list.map { it.color() })
                    "readable" -> ColorExpr.Readable(
                        expr["color"].color(),
                        expr["on"].list.map { it.color() },
                        expr["target"].number(),
                        expr["fallback"].color()
                    )
                    "flatten" -> ColorExpr.Flatten(expr["color"].color(), expr["over"].color())
                    "fillForLabel" -> ColorExpr.FillForLabel(
                        expr["fill"].color(),
                        expr["label"]?.color(),
                        expr["overlays"].list.map { it.color() },
                        expr["target"].number(),
                        expr["fallback"].color()
                    )
                    else -> throw IllegalArgumentException("Unknown rule operation ${ThemeJson.stringify(expr["op"])}.")
                }
            }
        }
    }
}
