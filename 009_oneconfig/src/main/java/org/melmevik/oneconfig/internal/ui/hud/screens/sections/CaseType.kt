/*
 * Lists three text case choices, each paired with an icon name string.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

public enum class CaseType (val icon: String) {Aa("capitalized"), AA("uppercase"), aa("lowercase")}
