package org.melmevik.design.tokens

/**
 * The color scheme of a theme.
 */
enum class Scheme { Dark, Light }
