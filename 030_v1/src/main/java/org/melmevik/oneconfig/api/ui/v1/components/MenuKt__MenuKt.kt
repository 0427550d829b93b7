/*
 * Builds a menu column from a list of entries inside a menu surface, and lets custom content fit
 * into a menu's focus structure. MenuList hands its surface and tab-navigation options to
 * MenuSurface, then lays out each entry by type. An item's click runs the entry's own handler and
 * then the shared onSelect callback. The two error-level deprecated overloads forward to the full
 * overloads with a default Modifier.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import kotlin.DeprecationLevel

/**
 * Entries are drawn in list order, and an empty list gives an empty column inside the surface;
 * size applies to items only, not to dividers or custom entries.
 */
@ExperimentalOneConfigUiApi
@Composable
fun MenuList(
    entries: List<MenuEntry>,
    onSelect: () -> Unit,
    modifier: Modifier = Modifier,
    size: MenuItemSize = MenuItemSize.Compact,
    surface: @Composable ((Modifier) -> Modifier)? = null,
    tabNavigation: Boolean = false
) = MenuSurface(modifier, surface = surface, tabNavigation = tabNavigation) {
    // Marking the column as a focus group and a selectable group keeps keyboard focus and
    // accessibility selection within the menu's entries.
    Column(
        modifier = Modifier
            .focusGroup()
            .selectableGroup(),
        verticalArrangement = Arrangement.spacedBy(MenuDefaults.itemSpacing),
        horizontalAlignment = Alignment.Start
    ) {
        // Each item's click calls entry.onClick first and onSelect second, so onSelect follows
        // whichever item was chosen.
        entries.forEach { entry ->
            when (entry) {
                is MenuEntry.Item -> MenuItem(
                    modifier = Modifier,
                    label = entry.label,
                    icon = entry.icon,
                    tooltip = entry.tooltip,
                    enabled = entry.enabled,
                    size = size,
                    onClick = {
                        entry.onClick()
                        onSelect()
                    }
                )

                is MenuEntry.Divider -> MenuDivider(entry.label)
                is MenuEntry.Custom -> entry.content()
            }
        }
    }
}

/**
 * A null LocalMenuLevel means no enclosing menu has provided a level.
 */
@Composable
fun MenuCustomSlot(content: @Composable () -> Unit) {
    // Outside of a menu the content is emitted as-is; inside one it is grouped for focus navigation.
    val menuLevel = LocalMenuLevel.current
    if (menuLevel == null) {
        content()
    } else Column(
        modifier = Modifier.focusGroup(),
        verticalArrangement = Arrangement.spacedBy(MenuDefaults.itemSpacing),
        horizontalAlignment = Alignment.Start
    ) {
        // The spacing uses MenuDefaults.itemSpacing, as MenuList does, so slot children are spaced
        // like menu items.
        content()
    }
}

/**
 * At ERROR level new code cannot call this overload, but already compiled callers still link to
 * it.
 */
@Deprecated(
    "This method is kept for binary compatibility purposes, please use the main overload. This overload corresponds to the initial version.",
    level = DeprecationLevel.ERROR
)
@ExperimentalOneConfigUiApi
@Composable
fun MenuItem(label: String, onClick: () -> Unit) = MenuItem(label, onClick, modifier = Modifier)

@Deprecated(
    "This method is kept for binary compatibility purposes, please use the main overload. This overload corresponds to the initial version.",
    level = DeprecationLevel.ERROR
)
@ExperimentalOneConfigUiApi
@Composable
fun MenuList(entries: List<MenuEntry>, onSelect: () -> Unit) = MenuList(entries, onSelect, modifier = Modifier)
