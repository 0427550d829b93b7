package org.melmevik.oneconfig.internal.ui.components.picker

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.localizedString
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

/** Edge length of one picker tile. */
val PickerTileSize = 44.dp
private val TileGridScrollbarThickness = 6.dp
private val TileGridSpacing = 6.dp
private val PickerMessageHeight = 120.dp

/** Shape of a picker tile, taken from the theme's field shape. */
val PickerTileShape: Shape @Composable get() = LocalTheme.current.shapes.field

/**
 * Shared name / id label for one picker entry. Falls back to [id] for the name and to the
 * localized [unavailableKey] for the id line when there is no entry.
 */
@Composable
internal fun PickerLabel(
    id: String,
    entry: PickerEntry?,
    modifier: Modifier = Modifier,
    nameColor: Color = LocalTheme.current.textColor,
    idColor: Color = LocalTheme.current.textColorSecondary,
    nameStyle: TextStyle = LocalTheme.current.typography.smallMedium,
    idSize: TextUnit = 10.sp,
    unavailableKey: String? = "oneconfig.picker.unavailable",
) {
    // Name sits above the id, both start-aligned.
    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Name and id lines are each capped at one line with an ellipsis, so a long name or id
        // cannot make the label taller.
        Text(
            text = entry?.displayName ?: id,
            style = nameStyle,
            color = nameColor,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // With an entry, this line shows the entry's own id rather than the [id] argument. Without
        // one, it shows the localized [unavailableKey] text, so a missing entry still gets a
        // second line.
        Text(
            text = entry?.id ?: localizedString(null, unavailableKey),
            color = idColor,
            fontSize = idSize,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
