/*
 * Groups semantic color roles into one immutable holder; status, states and ringWidth default to
 * null when omitted.
 */
package org.melmevik.design.ui.internal.themes

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import org.melmevik.design.ui.theme.UiStateColors
import org.melmevik.design.ui.theme.UiStatusPalette

/**
 * Not a data class, so two instances compare by identity, not by their colors.
 */
class UISemanticColors(
    val error: Color,
    val onError: Color,
    val warning: Color,
    val success: Color,
    val onSuccess: Color,
    val info: Color,
    val scrim: Color,
    val focusRing: Color,
    /** Per-level status roles; optional. */
    val status: UiStatusPalette? = null,
    /** Shared interaction-state roles; optional. */
    val states: UiStateColors? = null,
    /** Focus-ring thickness; optional. */
    val ringWidth: Dp? = null,
)
