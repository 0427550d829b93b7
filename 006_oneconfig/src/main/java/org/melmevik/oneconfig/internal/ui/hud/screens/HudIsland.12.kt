package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.BlurredEdgeTreatment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.ui.v1.a11y.A11yRole
import org.melmevik.oneconfig.api.ui.v1.components.oneConfigClickable
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.components.rememberSvgResourcePainter
import org.melmevik.oneconfig.internal.ui.themes.localTheme

/**
 * Shared by both copies of the mark so the shadow stays aligned with it.
 */
private val LAUNCHER_MARK_WIDTH = 16.dp
private val LAUNCHER_SHADOW = Color.Black.copy(alpha = 0.32f)

@Composable
private fun LauncherMark(modifier: Modifier = Modifier) {
    // If the SVG resource can't be loaded, nothing is drawn and no space is taken.
    val painter = rememberSvgResourcePainter(brandIconPath()) ?: return
    Box(modifier) {
        // Blurred, slightly lowered copy of the mark drawn underneath as a drop shadow
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier
                .width(LAUNCHER_MARK_WIDTH)
                .offset(y = 1.dp)
                .blur(6.dp, BlurredEdgeTreatment.Unbounded),
            colorFilter = ColorFilter.tint(LAUNCHER_SHADOW),
        )
        // Drawn after the shadow so the white mark sits on top of it; both use the same width so
        // the two copies line up.
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier.width(LAUNCHER_MARK_WIDTH),
            colorFilter = ColorFilter.tint(Color.White),
        )
    }
}

@Composable
private fun SearchHitRow(hit: IslandHit, onClick: () -> Unit) {
    val theme = localTheme.current
    val source = rememberInteractionSource()
    val hovered by source.collectIsHoveredAsState()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(36.dp)
            .clip(theme.buttonShape)
            .background(if (hovered) theme.textColor.copy(alpha = 0.07f) else Color.Transparent)
            .oneConfigClickable(
                label = hit.title,
                onClick = onClick,
                role = A11yRole.Button,
                interactionSource = source,
            )
            .padding(horizontal = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Icon(
            icon = hit.icon,
            tint = theme.textColor,
            modifier = Modifier.size(16.dp),
        )
        // With fill = false the title takes only the width it needs; a long title is cut to one
        // line with an ellipsis.
        Text(
            text = hit.title,
            color = theme.textColor,
            fontSize = 13.sp,
            modifier = Modifier.weight(1f, fill = false),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.weight(0.01f))
        // The location is unweighted, so the Row measures it first and it keeps its full width
        // while the title shrinks.
        hit.location?.let { location ->
            Text(
                text = location,
                color = theme.textColorSecondary,
                fontSize = 11.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
