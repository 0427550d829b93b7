package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.ui.v1.components.ControlSize
import org.melmevik.oneconfig.api.ui.v1.components.ControlStyle
import org.melmevik.oneconfig.api.ui.v1.components.TextButton
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.rememberSvgResourcePainter
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

internal val ISLAND_CONTROL = 40.dp        // inner button height
private val ISLAND_LABEL = TextStyle(fontSize = 13.sp)
private val ISLAND_LABEL_GAP = 9.dp        // button icon <-> label gap

// #84A1FF brand blue.
private val BRAND_BLUE_SOFT = Color(0xFF84A1FF)

/**
 * A single island action — optional icon + text on a control fill, styled by [style],
 * with optional [trailing] content. Fully rounded.
 */
@Composable
private fun IslandButton(
    text: String,
    icon: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: ControlStyle = ControlStyle.Secondary,
    trailing: (@Composable () -> Unit)? = null,
) {
    // Corner radius is half the control height, so the button is a full pill: 40dp tall gives 20dp
    // corners. Keep this tied to ISLAND_CONTROL if the height changes.
    val shape = OneConfigTheme.shape(ISLAND_CONTROL / 2)
    val button = modifier.height(ISLAND_CONTROL)
    // Only the icon overload takes an icon, so a null icon picks the text-only overload.
    if (icon != null) {
        TextButton(text, icon, onClick, button, style, ControlSize.Compact,
            trailing = trailing, textStyle = ISLAND_LABEL, shape = shape, iconGap = ISLAND_LABEL_GAP)
    } else {
        TextButton(text, onClick, button, style, ControlSize.Compact,
            trailing = trailing, textStyle = ISLAND_LABEL, shape = shape, iconGap = ISLAND_LABEL_GAP)
    }
}

/** Hairline vertical rule. */
@Composable
private fun IslandDivider() {
    // Padding comes before width, so the rule takes 9dp of row width in total: 4dp on each side
    // plus the 1dp line.
    Box(
        Modifier.padding(horizontal = 4.dp).width(1.dp).height(26.dp)
            .background(LocalTheme.current.borderColor),
    )
}

/** Title + optional subtitle, stacked. */
@Composable
private fun IslandTitle(title: String, subtitle: String?, modifier: Modifier = Modifier) {
    val t = LocalTheme.current
    Column(
        modifier = modifier.padding(start = 14.dp, end = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The title is limited to one line with an ellipsis, so a long title cannot wrap and grow
        // the island's height.
        Text(
            text = title,
            color = t.textColor,
            fontSize = 12.sp,
            lineHeight = 14.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // With no subtitle only the title line is laid out, and no second-line space is kept.
        if (subtitle != null) {
            Text(
                text = subtitle,
                color = t.textColorSecondary,
                fontSize = 10.sp,
                lineHeight = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Renders the brand logo tinted brand blue; renders nothing if the icon can't be loaded.
 */
@Composable
fun BrandMark(size: Dp, modifier: Modifier = Modifier) {
    // If the icon fails to load, this returns before Image, so nothing is emitted and no space is
    // reserved for the mark.
    val painter = rememberSvgResourcePainter(brandIconPath()) ?: return
    Image(
        painter = painter, contentDescription = null, modifier = modifier.size(size),
        colorFilter = ColorFilter.tint(BRAND_BLUE_SOFT),
    )
}
