package org.melmevik.design.tokens

/** One named role of the type scale: size, line height and weight. */
class TypeRole(
    val fontSize: Float,
    val lineHeight: Float,
    val fontWeight: Int
)
