/*
 * Parsed face details; renderWeight prefers the weight axis's normal value when an axis exists.
 */
package org.melmevik.design.ui.internal.fonts

internal class FaceInfo(val names: List<String>, val weight: Int, val italic: Boolean, val axis: WeightAxis?) {

    val family: String get() = names.first()

    val renderWeight: Int get() = axis?.normal ?: weight
}
