package org.melmevik.design.tokens

/**
 * The contrast axis of a theme, alongside [Scheme].
 */
enum class Contrast {
    /**
     * There are only two values, so a when over Contrast covers both without an else.
     */
    Normal,
    High,
}
