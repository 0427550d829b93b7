/*
 * Supplies the header's animated title content as a lambda over AnimatedContentScope; a null title
 * renders nothing, otherwise one row holds title, byline and tooltip.
 */
package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

// Animated header title: the title text followed by its author byline and info tooltip.
internal val headerTitleContent: @Composable AnimatedContentScope.(String?) -> Unit = { text ->
    text?.let {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Colour is read from LocalTheme during composition, so a theme change recomposes the
            // title in the new colour.
            Text(
                it,
                color = LocalTheme.current.textColor,
                fontSize = 24.sp,
                fontWeight = FontWeight.Medium,
            )
            // Byline and tooltip receive the same title string the Text shows.
            TitleAuthorByline(it)
            TitleInfoTooltip(it)
        }
    }
}
