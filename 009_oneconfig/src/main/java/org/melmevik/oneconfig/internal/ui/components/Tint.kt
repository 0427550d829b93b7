/*
 * Bundles an alpha value, an RGB int and an int colour array.
 */
package org.melmevik.oneconfig.internal.ui.components

internal class Tint(val alpha: Float, val rgb: Int, val colors: IntArray)
