/*
 * Draws a one-dp divider across the full width of a lazy list item, using the current theme's
 * border colour.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

/**
 * The padding modifiers add up: 8dp on top plus 12dp on each side gives 20dp above the line and
 * 12dp below it. Background comes after the paddings and height, so only the 1dp strip is painted.
 */
val `lambda$-1777500904`: @Composable LazyItemScope.() -> Unit = {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp)
            .padding(vertical = 12.dp)
            .height(1.dp)
            .background(LocalTheme.current.borderColor)
    )
}
