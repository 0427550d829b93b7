/*
 * A card with a title row that folds its content in and out (written from its callers, the HUD editor's cards in
 * hud/screens/sections/Cards.kt): an optional switch in the title row turns the content on and off, and the row holds
 * the caller's action buttons.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.components.Switch
import org.melmevik.design.ui.components.Text
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.oneconfig.internal.ui.components.Icon

/**
 * [open] shows the content; [onOpenChange] (null: the card can't fold) is called when the title row is clicked.
 * [checked] (null: no switch) gives the content as enabled or not.
 */
@Composable
internal fun Accordion(
    title: String,
    open: Boolean,
    onOpenChange: ((Boolean) -> Unit)?,
    checked: Boolean? = null,
    onCheckedChange: (Boolean) -> Unit = {},
    mixed: Boolean = false,
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable (enabled: Boolean) -> Unit,
) {
    val theme = PolyTheme.current
    Column(Modifier.fillMaxWidth().background(theme.componentBackground, theme.shapes.medium)) {
        Row(
            Modifier.fillMaxWidth()
                .then(if (onOpenChange != null) Modifier.clickable { onOpenChange(!open) } else Modifier)
                .padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            if (onOpenChange != null) Icon(if (open) "down" else "chevron-right")
            Text(title, Modifier.weight(1f), style = theme.typography.body)
            actions()
            if (checked != null) Switch(checked, onCheckedChange, mixed = mixed)
        }
        if (open) {
            Box(Modifier.padding(bottom = 12.dp)) { content(checked ?: true) }
        }
    }
}
