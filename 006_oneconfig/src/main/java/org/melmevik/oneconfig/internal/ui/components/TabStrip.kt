package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.melmevik.design.ui.components.TabItem
import org.melmevik.design.ui.components.TabRow
import org.melmevik.design.ui.components.TabStyle
import org.melmevik.design.ui.components.UiText

/** A row of underlined tabs, one per [StripTab], each with its count as a badge; [selected] is the value of the active one. */
@Composable
fun <T> TabStrip(tabs: List<StripTab<T>>, selected: T, onSelect: (T) -> Unit, modifier: Modifier = Modifier) {
    TabRow(
        tabs = tabs.map { TabItem(it.value, UiText.literal(it.label), badge = it.count?.toString()) },
        selected = selected,
        onSelect = onSelect,
        modifier = modifier,
        style = TabStyle.Underline,
        fill = false,
    )
}
