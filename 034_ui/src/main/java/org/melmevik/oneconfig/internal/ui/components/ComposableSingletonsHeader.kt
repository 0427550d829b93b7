/*
 * Holds one composable lambda that takes a nullable title inside an AnimatedContentScope and draws
 * a header title row: the title text styled from the current theme, then a byline and an info
 * tooltip that both get the same title string.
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

internal object ComposableSingletonsHeader {
  // Title row of the header; nothing is drawn while the title is null.
  internal val `lambda$-1997609951`: @Composable AnimatedContentScope.(String?) -> Unit =
      {
        if (it != null) {
          // Children are vertically centred, with an 8 dp gap between each neighbouring pair.
          Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement =
              Arrangement.spacedBy(8.dp), content = @Composable() {
              // The colour comes from the nearest LocalTheme provider, so the title follows the
              // theme above it.
              Text(text = it, color = LocalTheme.current.textColor, fontSize = 24.sp, fontWeight = FontWeight.Medium, )
              TitleAuthorByline(title = it, )
              TitleInfoTooltip(title = it, )
          })
        }
      }
}
