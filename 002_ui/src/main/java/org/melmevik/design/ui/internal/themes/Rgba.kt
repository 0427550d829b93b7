package org.melmevik.design.ui.internal.themes

/** A colour with 0..255 [r], [g], [b] channels and a 0..1 [a]lpha. */
data class Rgba(val r: Double, val g: Double, val b: Double, val a: Double) {
    constructor(r: Int, g: Int, b: Int, a: Double) : this(r.toDouble(), g.toDouble(), b.toDouble(), a)
}
