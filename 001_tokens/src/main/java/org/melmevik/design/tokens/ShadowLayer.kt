/*
 * One shadow's offsets, blur, spread and packed ARGB color.
 */
package org.melmevik.design.tokens

class ShadowLayer(
    val offsetX: Float,
    val offsetY: Float,
    val blur: Float,
    val spread: Float,
    val color: Int, // ARGB
)
