package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.components.Text
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme
import org.melmevik.oneconfig.internal.ui.components.translated

/**
 * One keybind's row: mod icon, title, mod name (or the clash notice when [conflict] is set),
 * the bound combo as keycaps and optional [trailing] content.
 */
@Composable
private fun BindingRow(
    binding: KeyBinding,
    conflict: Boolean,
    compact: Boolean,
    trailing: (@Composable () -> Unit)? = null
) {
    val theme = OneConfigTheme.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ModIcon(binding)
        // The text column takes all width left over, which keeps the keycaps and trailing content
        // pinned to the right edge and lets long titles be cut at one line instead of pushing them
        // out.
        Column(Modifier.weight(1f)) {
            Text(
                binding.title,
                color = theme.textColor,
                style = theme.typography.small,
                maxLines = 1
            )
            // A clash replaces the mod name rather than adding a line, so every row keeps the same
            // height.
            Text(
                if (conflict) translated("oneconfig.keymap.clash", "%s, clashes", binding.modTitle) else binding.modTitle,
                color = if (conflict) theme.error else theme.textColorSecondary,
                style = theme.typography.caption,
                maxLines = 1
            )
        }
        // Compact rows draw smaller keycaps, 19 dp instead of 21 dp.
        ComboCaps(binding.bind, if (compact) 19.dp else 21.dp)
        trailing?.invoke()
    }
}
