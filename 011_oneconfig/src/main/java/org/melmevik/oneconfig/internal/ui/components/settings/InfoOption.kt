/*
 * Renders a notice row with an icon and a heading, plus body text when present. The data's type
 * picks the icon name and its tint. Heading and body stack in a column that takes the width left
 * beside the icon.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.design.ui.internal.components.Icon
import org.melmevik.design.ui.internal.themes.accent
import org.melmevik.oneconfig.internal.ui.themes.localTheme
import org.melmevik.oneconfig.internal.ui.api.settings.InfoOptionData
import org.melmevik.oneconfig.internal.ui.api.settings.InfoOptionData.Type
import org.melmevik.oneconfig.internal.ui.components.Text

@Composable
internal fun InfoOption(data: InfoOptionData) {
    val theme = localTheme.current
    // Each type maps to an icon name and color pair; Info alone uses the shared accent instead of
    // a theme color. For example, Warning yields alert-circle tinted with theme.warning.
    val (iconName, iconColor) = when (data.type) {
        Type.Info -> "info" to accent
        Type.Success -> "check-circle" to theme.success
        Type.Warning -> "alert-circle" to theme.warning
        Type.Error -> "x-circle" to theme.error
    }
    // Top alignment keeps the icon level with the heading's first line when the text wraps.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        Icon(iconName, iconColor, Modifier.size(24.dp))
        // weight(1f) gives the text column all the width left after the 24dp icon and 10dp gap.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                data.heading,
                theme.typography.titleSmall,
                Modifier.fillMaxWidth(),
                theme.textColor,
                lineHeight = 19.sp
            )
            // A null body adds no child, so only the heading shows and no 2dp gap follows it.
            data.body?.let {
                Text(
                    it,
                    Modifier.fillMaxWidth(),
                    theme.textColorSecondary,
                    theme.typography.label.fontSize,
                    lineHeight = 16.sp
                )
            }
        }
    }
}
