package org.melmevik.design.tokens

/**
 * A set of control dimensions: height, horizontal padding and icon size.
 */
class ControlMetrics(val height: Float, val paddingX: Float, val iconSize: Float)
