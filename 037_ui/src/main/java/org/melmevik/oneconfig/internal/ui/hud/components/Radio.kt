/*
 * Draws a label above a rounded, bordered pill holding one clickable cell per constant of the enum
 * E. Each cell shows that constant's icon and marks it selected when it equals value. Clicking
 * either the cell or its icon passes that constant to onChange inside a mutable snapshot. The
 * component keeps no selection of its own, so the caller must feed the new choice back through
 * value.
 */
package org.melmevik.oneconfig.internal.ui.hud.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.internal.ui.components.SelectableIconButton
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.onClick
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

/**
 * A row of icon-buttons that lets the user choose exactly one option from an enum.
 *
 * @param label The name displayed above the row of icon-buttons.
 * @param value The currently selected enum entry.
 * @param onChange Invoked when the user chooses a different entry.
 */
@Composable
inline fun <reified E> Radio(label: String, value: E, noinline onChange: (E) -> Unit)
        where E : Enum<E>, E : RadioValue {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The label colour is read from LocalTheme during composition, so it follows the current
        // theme.
        Text(
            text = label,
            color = LocalTheme.current.textColor,
            fontSize = 14.sp,
        )

        // Pill container holding one icon-button per enum entry.
        Box(
            modifier = Modifier
                .background(Color(0x192126).copy(alpha = 0.7f), RoundedCornerShape(6.dp))
                .border(1.dp, LocalTheme.current.borderColor, RoundedCornerShape(6.dp)),
        ) {
            // Zero padding and zero spacing make the 36dp cells sit edge to edge; for example,
            // three entries give a 108dp-wide row.
            Row(
                modifier = Modifier.padding(horizontal = 0.dp, vertical = 0.dp),
                horizontalArrangement = Arrangement.spacedBy(0.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // enumValues needs a reified type, which is why Radio is inline; cells appear in
                // the enum's declaration order.
                enumValues<E>().forEach { option ->
                    Box(
                        modifier = Modifier
                            .size(36.dp)
                            .onClick(interactionSource = rememberInteractionSource()) {
                                // withMutableSnapshot applies any state writes made by onChange
                                // together once the block returns.
                                Snapshot.withMutableSnapshot { onChange(option) }
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        // Selection depends only on the value parameter, so the highlight moves
                        // only after the caller recomposes with the new entry.
                        SelectableIconButton(
                            icon = option.icon,
                            selected = value == option,
                            modifier = Modifier.size(18.dp),
                            onClick = { Snapshot.withMutableSnapshot { onChange(option) } },
                        )
                    }
                }
            }
        }
    }
}
