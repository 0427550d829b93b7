package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.components.KeyCap
import org.melmevik.oneconfig.api.ui.v1.components.Text
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme
import org.melmevik.oneconfig.internal.ui.components.settings.KeybindConflicts
import org.melmevik.oneconfig.internal.ui.components.translated

@Composable
private fun KeyTooltipCard(target: KeyTarget, state: KeyState) {
    val theme = OneConfigTheme.current
    // Fetched once per composition so each binding row below only does a membership test against
    // this set.
    val conflicts = KeybindConflicts.conflictingProps()
    Column(
        modifier = Modifier.widthIn(min = 200.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // An empty label is shown as "Space" so the cap is never blank.
            KeyCap(
                text = target.label.ifEmpty { translated("oneconfig.keymap.space", "Space") },
                accent = stateColor(state),
            )
            // Red text marks the Conflict state.
            Text(
                text = stateText(target, state),
                color = if (state == KeyState.Conflict) theme.error else theme.textColor,
                style = theme.typography.smallMedium,
            )
        }
        // The divider and binding list appear only when the key has at least one binding.
        if (target.bindings.isNotEmpty()) {
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(theme.borderColor.copy(alpha = 0.6f)),
            )
            // Only the first five bindings are listed; the rest are summarized below.
            for (binding in target.bindings.take(5)) {
                BindingRow(
                    binding = binding,
                    conflict = binding.entry.prop in conflicts,
                    compact = true,
                )
            }
            // With eight bindings, five rows are listed above and this reads "and 3 more"; it
            // never appears for five or fewer.
            if (target.bindings.size > 5) {
                Text(
                    text = translated(
                        "oneconfig.keymap.more",
                        "and %s more",
                        (target.bindings.size - 5).toString(),
                    ),
                    color = theme.textColorSecondary,
                    style = theme.typography.caption,
                )
            }
        }
        // Unavailable keys get no click hint; every other state offers one, worded by whether the
        // key already has bindings.
        if (state != KeyState.Unavailable) {
            Text(
                text = if (target.bindings.isEmpty()) {
                    translated("oneconfig.keymap.click_free", "Click to bind something to it")
                } else {
                    translated("oneconfig.keymap.click", "Click to change it")
                },
                color = theme.textColorSecondary,
                style = theme.typography.caption,
            )
        }
    }
}
