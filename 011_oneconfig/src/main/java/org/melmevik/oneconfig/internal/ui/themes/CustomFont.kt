/*
 * Defines two font constants, POPPINS and MINECRAFT.
 */
package org.melmevik.oneconfig.internal.ui.themes

enum class CustomFont {
    POPPINS,
    MINECRAFT
}
