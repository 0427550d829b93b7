package org.melmevik.oneconfig.internal.ui.components.picker

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.ui.v1.components.ControlSize
import org.melmevik.oneconfig.api.ui.v1.components.IconButton
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.iconButtonLabel
import org.melmevik.oneconfig.internal.ui.components.localizedString
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

/**
 * A searchable grid of clickable tiles (the icon/grid variant of a multi-select picker).
 *
 * Each tile shows its [icon] (via slot). Selection is controlled via [selected] + [onToggle].
 * Includes a built-in search field that filters [entries].
 *
 * [titleKey], [searchPlaceholderKey] and [emptyKey] are optional translation keys — pass
 * `null` to skip the title text. Pass [header] to replace the title row with custom
 * content (e.g. window header, tabs); when provided, [titleKey] is ignored.
 */
@Composable
public fun <T : PickerEntry> TilePicker(
    entries: List<T>,
    selected: List<String>,
    onToggle: (String) -> Unit,
    icon: @Composable (T, Modifier, Float) -> Unit,
    modifier: Modifier = Modifier,
    maxEntries: Int = 0,
    onClose: (() -> Unit)? = null,
    autoFocusSearch: Boolean = true,
    cellSize: Dp = PickerTileSize,
    gridMaxHeight: Dp = 300.dp,
    gutter: Dp = 12.dp,
    titleKey: String? = "oneconfig.picker.title",
    searchPlaceholderKey: String? = "oneconfig.picker.search",
    emptyKey: String? = "oneconfig.picker.empty",
    header: (@Composable ColumnScope.() -> Unit)? = null,
) {
    val theme = LocalTheme.current
    var query by remember { mutableStateOf("") }
    // Filtering reruns only when entries or the query change. The query lives in this composition,
    // so it is reset when the picker leaves and re-enters composition.
    val filtered = remember(entries, query) { filterEntries(entries, query) }

    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Column(
            modifier = Modifier.padding(horizontal = gutter),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            when {
                // A custom header replaces the whole title row, so the selection counter and close
                // button are not drawn either; the header must supply them if they are needed.
                header != null -> header()
                // With no header, no titleKey and no onClose, nothing is drawn here, and the
                // counter is hidden even when maxEntries is positive.
                titleKey != null || onClose != null -> Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The weight pushes the close button to the row's end edge.
                    Column(Modifier.weight(1f)) {
                        if (titleKey != null) Text(
                            text = localizedString(null, titleKey),
                            style = theme.typography.heading,
                            color = theme.textColor,
                        )
                        // A maxEntries of zero or less hides the counter. It shows selected.size
                        // against the limit, e.g. 3 selected with maxEntries = 5 reads "3/5".
                        if (maxEntries > 0) {
                            Text(
                                text = "${selected.size}/$maxEntries",
                                color = theme.textColorSecondary,
                                fontSize = 10.sp,
                            )
                        }
                    }
                    if (onClose != null) {
                        val label = iconButtonLabel("close")
                        IconButton(
                            id = "close",
                            label = label,
                            onClick = onClose,
                            modifier = Modifier.size(18.dp),
                            controlSize = ControlSize.Compact,
                        )
                    }
                }

                else -> Unit
            }

            PickerSearchField(
                query = query,
                onQueryChange = { query = it },
                autoFocus = autoFocusSearch,
                placeholderKey = searchPlaceholderKey,
            )
        }

        // The grid sits outside the gutter-padded column so it spans the full width. The gutter is
        // passed on separately, and this scope supplies the measured width.
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            boxContent(
                entries = entries,
                gridMaxHeight = gridMaxHeight,
                cellSize = cellSize,
                gutter = gutter,
                filtered = filtered,
                emptyKey = emptyKey,
                icon = icon,
                selected = selected,
                maxEntries = maxEntries,
                onToggle = onToggle,
                scope = this,
            )
        }

    }
}
