package org.melmevik.design.ui.components

import androidx.compose.ui.graphics.Color

/** Face and rim colors of a keycap. */
private class KeyCapColors(val face: Color, val rim: Color)
