package org.melmevik.oneconfig.internal.ui.screens

/**
 * A group of [keys] laid out together, [width] units wide.
 */
internal class KeyBlock(val width: Float, val keys: List<KeySpec>)
