/*
 * Renders the library sidebar as a 168dp-wide lazy list whose items come from
 * islandLibraryContent, along with a private composable for one selectable row showing an icon, a
 * label and a count. Each row uses a single interaction source for both its hover check and its
 * click modifier. The row derives one content color from its selection state and applies it to the
 * icon and both texts.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.ui.v1.a11y.A11yRole
import org.melmevik.oneconfig.api.ui.v1.components.oneConfigClickable
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.accent

/**
 * Library sidebar content, shown as a lazy list.
 */
@Composable
fun IslandLibrarySidebar(
    total: Int,
    onScreen: Int,
    mods: List<Triple<String, String, Int>>,
    filter: LibraryFilter,
    activeModId: String?,
    otherSelected: Boolean,
    onAll: () -> Unit,
    onOnScreen: () -> Unit,
    onMod: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val theme = LocalTheme.current
    LazyColumn(
        modifier = modifier.width(168.dp).padding(top = 6.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // Every parameter, the theme and the list scope itself (passed explicitly as this) are
        // forwarded, so which items appear and in what order is decided entirely by
        // islandLibraryContent.
        islandLibraryContent(mods, total, filter, activeModId, otherSelected, onAll, onScreen, onOnScreen, theme, onMod, this)
    }
}

@Composable
private fun SidebarEntry(
    icon: String?,
    label: String,
    count: Int,
    selected: Boolean,
    modId: String? = null,
    onClick: () -> Unit,
) {
    val theme = LocalTheme.current
    val interactionSource = rememberInteractionSource()
    // Delegated state, so the row recomposes, and its background updates, whenever hover starts or
    // ends.
    val hovered by interactionSource.collectIsHoveredAsState()
    val shape = theme.sideBarNavigationEntryShape
    // White is used when selected because the background is then the accent color; otherwise the
    // theme's text color is used.
    val content = if (selected) Color.White else theme.textColor
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(33.dp)
            .clip(shape)
            .background(
                when {
                    // The when checks run in order, so a selected row keeps the accent background
                    // even while hovered.
                    selected -> accent
                    // Hover shows a faint tint made from the text color at 7% alpha rather than a
                    // separate theme color.
                    hovered -> theme.textColor.copy(alpha = 0.07f)
                    else -> Color.Transparent
                },
            )
            .oneConfigClickable(
                label,
                onClick,
                role = A11yRole.Button,
                selected = selected,
                indication = null,
                interactionSource = interactionSource,
            )
            .padding(horizontal = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Entries without an explicit icon fall back to the mod's library icon
        if (icon != null) {
            Icon(icon, color = content, modifier = Modifier.size(16.dp))
        } else {
            Icon(libraryIcon(modId), color = content, modifier = Modifier.size(16.dp))
        }
        // Weight 1f lets the label take all remaining width, keeping the count pinned at the
        // right; long labels are cut to one line with an ellipsis.
        Text(label, modifier = Modifier.weight(1f), color = content, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // The count reuses the content color at 60% alpha, so when selected it appears as
        // semi-transparent white on the accent background.
        Text(count.toString(), color = content.copy(alpha = 0.6f), fontSize = 11.sp)
    }
}
