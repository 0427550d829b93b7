package org.melmevik.design.ui.internal.themes

import org.melmevik.design.tokens.Scheme

/** The state a theme's rules read from and write to while deriving one theme. */
internal class RuleEnv(
    val seeds: Map<String, String>,
    val base: Map<String, String>,
    val tokens: MutableMap<String, String>,
    val mode: Scheme,
    val style: String,
    val rules: ThemeRules,
    val rgbSeeds: Set<String>,
) {
    fun number(expr: NumberExpr): Double = when (expr) {
        is NumberExpr.Constant -> expr.value
        is NumberExpr.AlphaOf -> ThemeColorMath.parseHex(color(expr.color)).a
    }

    fun color(expr: ColorExpr): String = when (expr) {
        is ColorExpr.Literal -> ThemeColorMath.normalizeHex(expr.hex)
        is ColorExpr.Seed -> {
            // A seed the theme supplies itself wins over the base palette entry the rules map it to.
            val value = seeds[expr.name]?.let(ThemeColorMath::normalizeHex)
                ?: lookup(base, rules.seeds[expr.name] ?: expr.name)
            // Seeds listed as RGB are round-tripped through parseHex/toHex to give them their full form.
            if (expr.name in rgbSeeds) ThemeColorMath.toHex(ThemeColorMath.parseHex(value)) else value
        }
        is ColorExpr.Token -> lookup(tokens, expr.name)
        is ColorExpr.Base -> lookup(base, expr.name)
        is ColorExpr.Mode -> color(if (mode == Scheme.Light) expr.light else expr.dark)
        is ColorExpr.Mix -> ThemeColorMath.mixOklch(color(expr.from), color(expr.to), expr.amount, rules.color)
        is ColorExpr.Alpha -> ThemeColorMath.withAlpha(color(expr.color), number(expr.amount))
        is ColorExpr.BlackOrWhite -> ThemeColorMath.blackOrWhite(expr.on.map(::color))
        is ColorExpr.Readable -> {
            val fg = color(expr.color)
            // The fallback is resolved only when readable gives null, so a bad fallback reference
            // fails only then.
            ThemeColorMath.readable(fg, expr.on.map(::color), number(expr.target), rules.color)
                ?: color(expr.fallback)
        }
        is ColorExpr.Flatten -> ThemeColorMath.flatten(color(expr.color), color(expr.over))
        is ColorExpr.FillForLabel -> {
            val fill = color(expr.fill)
            val overlays = expr.overlays.map(::color)
            // The label is resolved only when one is given.
            ThemeColorMath.fillForLabel(fill, overlays, number(expr.target), rules.color, expr.label?.let(::color))
                ?: color(expr.fallback)
        }
    }

    /**
     * error throws IllegalStateException, which aborts the whole derivation rather than skipping
     * one token.
     */
    private fun lookup(map: Map<String, String>, name: String): String =
        map[name] ?: error("The theme rules refer to the unknown color token \"$name\".")

    private fun holds(condition: Condition): Boolean = when (condition) {
        is Condition.HasSeed -> condition.seed in seeds
        is Condition.AnySeed -> condition.any.any { it in seeds } && condition.none.none { it in seeds }
        is Condition.Below -> ThemeColorMath.ratio(color(condition.color), color(condition.on)) <
            number(condition.target)
    }

    /**
     * Run each step in order, writing everything it names at once, then let the
     * next see the result.
     *
     * A write is applied after the step's whole `set` reads, not one pair at a
     * time. Every expression in a step reads the same palette the others do: a
     * `Readable` inside the step is not measured against a foreground a sibling
     * pair has just replaced.
     */
    fun apply(steps: List<RuleStep>) {
        for (step in steps) {
            // A null style list lets the step run for every style, while an empty list means it
            // never runs.
            if (step.styles != null && style !in step.styles) continue
            if (step.condition != null && !holds(step.condition)) continue
            // Every value is computed before any write, so a role listed twice in one step ends up
            // with the later pair's value.
            for ((role, value) in step.set.map { (role, expr) -> role to color(expr) }) {
                tokens[role] = value
            }
        }
    }
}
