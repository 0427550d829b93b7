package org.melmevik.design.ui.internal.themes

/** Named tuning constants. */
class ColorParams(
    val achromaticChroma: Double,
    val gamutTolerance: Double,
    val gamutSteps: Int,
    val readableStep: Double,
)
