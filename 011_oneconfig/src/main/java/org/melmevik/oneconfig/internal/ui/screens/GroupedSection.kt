package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

/** How opaque an option drawn with [display] is: a disabled one is dimmed by the theme's disabled alpha. */
@Composable
fun displayAlpha(display: Property.Display): Float =
    if (display == Property.Display.DISABLED) LocalTheme.current.disabledAlpha else 1f

/**
 * A titled section of a lazy list: a header (icon, [title], the count of [entries] as [countLabel] words it) under the
 * item key [header], then one item per entry keyed by [key], [spacing] apart, unless [collapsed]. A [collapsible]
 * header toggles the section through [onToggle]; every section but the [firstSection] keeps a gap above it.
 */
internal fun <T> LazyListScope.groupedSection(
    header: Any,
    title: Any,
    entries: List<T>,
    collapsed: Boolean,
    collapsible: Boolean,
    firstSection: Boolean,
    spacing: Dp,
    customIcon: String?,
    key: (T) -> Any,
    countLabel: (Int) -> String,
    onToggle: () -> Unit,
    content: @Composable (T) -> Unit,
) {
    item(header) {
        val theme = LocalTheme.current
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = if (firstSection) 0.dp else 16.dp, bottom = spacing)
                .then(if (collapsible) Modifier.clickable(onClick = onToggle) else Modifier)
                .padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            customIcon?.let { Icon(it, tint = theme.textColor, modifier = Modifier.size(24.dp)) }
            Text(title, style = theme.typography.headingMedium, color = theme.textColor)
            Text(countLabel(entries.size), color = theme.textColorSecondary, fontSize = theme.typography.caption.fontSize)
            Spacer(Modifier.weight(1f))
            if (collapsible) Icon(if (collapsed) "down" else "up", tint = theme.textColorSecondary, modifier = Modifier.size(16.dp))
        }
    }
    if (collapsed) return
    entries.forEachIndexed { index, entry ->
        item(key(entry)) {
            Box(Modifier.padding(bottom = if (index == entries.lastIndex) 0.dp else spacing)) { content(entry) }
        }
    }
}
