/*
 * Gives each arrow direction an angle in degrees: Right is 0 and Down is 90, so the angle turns
 * clockwise on screen.
 */
package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

@ExperimentalDesignUiApi
enum class ArrowDirection(internal val degrees: Float) {
    Left(180f),
    Up(270f),
    Down(90f),
    Right(0f),
}
