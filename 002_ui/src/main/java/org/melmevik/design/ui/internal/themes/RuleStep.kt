package org.melmevik.design.ui.internal.themes

/** One step of the theme rules: an optional condition and style filter, and the tokens it sets. */
class RuleStep(val condition: Condition?, val styles: List<String>?, val set: List<Pair<String, ColorExpr>>)
