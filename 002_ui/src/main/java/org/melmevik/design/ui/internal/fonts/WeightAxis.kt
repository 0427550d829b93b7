package org.melmevik.design.ui.internal.fonts

/** A `wght` variation axis: its minimum, normal and maximum weights. */
internal class WeightAxis(val min: Int, val normal: Int, val max: Int)
