package org.melmevik.oneconfig.internal.ui.shell

/**
 * One background light: where it rests and the parameters of its slow motion.
 */
internal class Glow(
    val x: Float,         // resting centre x
    val y: Float,         // resting centre y
    val strength: Float,  // peak opacity
    val drift: Float,     // wander amount
    val periodX: Float,   // period of the horizontal sweep
    val periodY: Float,   // period of the vertical sweep
    val breath: Float,    // how much the light brightens and fades over its breath
    val breathPeriod: Float, // period of the brighten-and-fade cycle
    val depth: Float,     // how much the light swells and shrinks
    val phase: Float,     // offsets this glow's cycle so they never move in lockstep
)
