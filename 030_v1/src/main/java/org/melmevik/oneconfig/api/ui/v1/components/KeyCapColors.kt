package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.graphics.Color

/**
 * Private, so only this file can create or read these colour pairs.
 */
private class KeyCapColors(
    /** Keycap face colour. */
    val face: Color,
    /** Edge ring colour. */
    val rim: Color,
)
