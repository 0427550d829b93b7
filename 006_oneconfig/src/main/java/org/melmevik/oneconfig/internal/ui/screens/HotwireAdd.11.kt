package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.ui.v1.components.ControlStyle
import org.melmevik.oneconfig.api.ui.v1.components.TextButton
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.UITheme

// One row of the updates list: icon, name with version change, and an update button.
@Composable
private fun RowScope.UpdateRow(u: HotwireBridge.StoreUpdate, bridge: HotwireBridge, theme: UITheme, onUpdate: (HotwireBridge.StoreUpdate) -> Unit) {
    RowIcon(u.modId to u.installedVersion) { modIconPath(bridge, u.modId, u.installedVersion) }
    // Weight 1 gives the text all remaining width, keeping the button at the row's end; long names
    // are ellipsized.
    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(u.name, color = theme.textColor, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(
            "${u.installedVersion} → ${u.newVersion}",
            color = theme.textColorSecondary,
            fontSize = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
    // The hint carries the mod name because every row's button has the same label.
    TextButton(
        translated("oneconfig.page.hotwire.modrinth.update", "Update"),
        { onUpdate(u) },
        style = ControlStyle.Primary,
        accessibilityHint = translated("oneconfig.page.hotwire.modrinth.update_named", "Update %s", u.name),
    )
}

// Lazy list content: one entry per item, followed by the footer.
private fun <T> LazyListScope.resultList(items: List<T>, key: ((T) -> Any)?, row: @Composable (T) -> Unit, trailing: @Composable () -> Unit = {}) {
    // A null key makes the list key entries by position, so row state follows the index rather
    // than the item when the list changes.
    items(items, key = key) { row(it) }
    // The footer item is always added, even when items is empty; with the default trailing it is
    // an empty entry.
    item { trailing() }
}
