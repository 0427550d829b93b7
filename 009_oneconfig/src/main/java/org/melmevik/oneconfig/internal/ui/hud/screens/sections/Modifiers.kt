/*
 * Three text style toggles, each paired with an icon name string.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

public enum class Modifiers(val icon: String) {Bold("bold"), Italic("italic"), Underline("underline")}
