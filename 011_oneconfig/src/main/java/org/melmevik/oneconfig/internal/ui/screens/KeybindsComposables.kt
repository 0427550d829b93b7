/*
 * Draws a thin full-width divider line as an item in a lazy list, colored with the current theme's
 * border color.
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
import org.melmevik.design.ui.internal.themes.LocalTheme

@Composable
internal fun LazyItemScope.keybindsItem() {
    Box(
        Modifier
            .fillMaxWidth()
            .padding(top = 8.dp)
            .padding(vertical = 12.dp)
            .height(1.dp)
            .background(LocalTheme.current.borderColor)
    )
}
