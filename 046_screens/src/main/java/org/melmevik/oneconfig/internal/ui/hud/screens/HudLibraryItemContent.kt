/*
 * Renders one lazy-list entry of the HUD library, turning the section at the given index into a
 * header row above a wrapping layout of preview cards. The section list, theme, card width limit
 * and drag callback are fixed when the object is built, so changing any of them needs a new
 * instance. The drag callback is passed unchanged to every card.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.layout.FlexibleLayout
import org.melmevik.oneconfig.internal.ui.themes.UITheme

internal class HudLibraryItemContent(
  private val items: List<HudLibrarySection>,
  private val theme: UITheme,
  private val maxCardWidth: Float,
  private val onDragStart: (Hud, Float, Float, Float, Float) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {

  @Composable
  override fun invoke(scope: LazyItemScope, index: Int) {
    // Indexes straight into items, so the item count given to the lazy list must match items.size
    // or the lookup fails.
    val section = items[index]
    // Section: an icon and a small uppercase label above a flexible card layout.
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
      Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        Icon(libraryIconFor(section.modId), theme.textColorSecondary, Modifier.size(16.dp))
        Text(section.title.uppercase(), color = theme.textColorSecondary, fontSize = 12.sp)
      }
      FlexibleLayout(horizontalSpacing = 10.dp, verticalSpacing = 10.dp) {
        // Cards keep the order of section.huds; an empty list leaves only the header row.
        for (hud in section.huds) {
          HudPreviewCard(hud, maxCardWidth, onDragStart)
        }
      }
    }
  }
}
