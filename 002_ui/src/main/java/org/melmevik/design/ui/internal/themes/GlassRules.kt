package org.melmevik.design.ui.internal.themes

/** Glass surface rules: the affected [styles] and [tokens], a [reference] contrast and per-base alpha tokens. */
class GlassRules(
    val styles: List<String>,
    val reference: Double,
    val tokens: List<String>,
    val baseAlpha: List<Pair<String, List<String>>>,
)
