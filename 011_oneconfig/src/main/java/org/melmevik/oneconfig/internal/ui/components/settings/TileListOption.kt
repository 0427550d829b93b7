/*
 * Shows a setting that holds a list of ids as rows of tiles, with an add action that opens a
 * searchable tile picker in a popup. The public overload reads the enabled state from
 * `LocalOptionEnabled` and passes it on to the overload that takes it explicitly. That overload
 * reads and writes ids through `data.ids()` and `data.setIds`, wrapped by `rememberListEntries`.
 * The resulting `state` feeds both the row list in `ListOptionContainer` and the picker's
 * selection, and picker toggles go back through `state.replace`. A local `expanded` flag controls
 * the popup, and the item and effect variants pass in their own catalogs and icons.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupProperties
import org.melmevik.design.ui.components.EscapeCloses
import org.melmevik.design.ui.components.Placement
import org.melmevik.design.ui.components.SurfaceKind
import org.melmevik.design.ui.components.rememberAnchoredPosition
import org.melmevik.design.ui.components.themedSurface
import org.melmevik.design.ui.internal.components.Icon
import org.melmevik.design.ui.internal.components.ShellPopup
import org.melmevik.design.ui.internal.components.blockInteraction
import org.melmevik.design.ui.internal.components.shellTransition
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.api.settings.EffectListOptionData
import org.melmevik.oneconfig.internal.ui.api.settings.ItemListOptionData
import org.melmevik.oneconfig.internal.ui.api.settings.TileListOptionData
import org.melmevik.oneconfig.internal.ui.components.effect.EffectCatalog
import org.melmevik.oneconfig.internal.ui.components.effect.EffectTileIcon
import org.melmevik.oneconfig.internal.ui.components.effect.rememberEffectCatalog
import org.melmevik.oneconfig.internal.ui.components.item.ItemCatalog
import org.melmevik.oneconfig.internal.ui.components.item.ItemIcon
import org.melmevik.oneconfig.internal.ui.components.item.ItemStrings
import org.melmevik.oneconfig.internal.ui.components.item.rememberItemCatalog
import org.melmevik.oneconfig.internal.ui.components.picker.PickerEntry
import org.melmevik.oneconfig.internal.ui.components.picker.PickerLabel
import org.melmevik.oneconfig.internal.ui.components.picker.TilePicker
import org.melmevik.oneconfig.internal.ui.components.picker.toggleEntry

/** Tile list option: one row per selected id, with an add action that opens a [TilePicker] popup
 *  below. [rowIcon] draws each row's icon; by default [DefaultTileRowIcon] with the resolved
 *  [PickerEntry]. The enabled state is taken from [LocalOptionEnabled]. */
@Composable
fun <T : PickerEntry> TileListOption(
    data: TileListOptionData,
    entries: List<T>,
    icon: @Composable (T, Modifier, Float) -> Unit,
    titleKey: String? = "oneconfig.picker.title",
    searchPlaceholderKey: String? = "oneconfig.picker.search",
    emptyKey: String? = "oneconfig.picker.empty",
    unavailableKey: String? = "oneconfig.picker.unavailable",
    rowIcon: @Composable (id: String, entry: T?, modifier: Modifier) -> Unit =
        { id, entry, modifier -> DefaultTileRowIcon(icon, id, entry, modifier) },
) = TileListOption(
    data, entries, icon, LocalOptionEnabled.current,
    titleKey, searchPlaceholderKey, emptyKey, unavailableKey, rowIcon,
)

/** As the context-sampling overload, with an explicit [enabled] state. */
@Composable
fun <T : PickerEntry> TileListOption(
    data: TileListOptionData,
    entries: List<T>,
    icon: @Composable (T, Modifier, Float) -> Unit,
    enabled: Boolean,
    titleKey: String? = "oneconfig.picker.title",
    searchPlaceholderKey: String? = "oneconfig.picker.search",
    emptyKey: String? = "oneconfig.picker.empty",
    unavailableKey: String? = "oneconfig.picker.unavailable",
    rowIcon: @Composable (id: String, entry: T?, modifier: Modifier) -> Unit =
        { id, entry, modifier -> DefaultTileRowIcon(icon, id, entry, modifier) },
) {
    // The same limit goes to the container and to `toggleEntry`. A limit of 1 also makes each pick
    // close the popup.
    val max = data.maxEntries
    // id → entry map for the rows; keyed on `entries` ref so it rebuilds only when the catalog changes.
    val idMap = remember(entries) { entries.distinctBy { it.id }.associateBy { it.id } }
    val prop = data.prop
    // Both accessors are remembered per `data` instance, so `rememberListEntries` gets the same
    // function objects on every recomposition until `data` itself changes.
    val ids = remember(data) { { data.ids() } }
    val setIds = remember(data) { { v: List<String> -> data.setIds(v) } }
    val state = rememberListEntries(prop, ids, setIds)
    // Keyed on `data.prop`, so if this composable is reused for a different property the popup
    // starts closed.
    var expanded by remember(data.prop) { mutableStateOf(false) }
    // Read from the theme and used only by the `graphicsLayer` below when the option is disabled.
    val disabledAlpha = org.melmevik.design.ui.theme.PolyTheme.current.disabledAlpha
    // Collapse the open state if the parent disables the option mid-edit.
    androidx.compose.runtime.LaunchedEffect(enabled) {
        // The effect runs again each time `enabled` changes, but it only ever closes the popup.
        // Enabling the option again never reopens it.
        if (!enabled) expanded = false
    }
    // Disabled: dim the option and block interaction.
    androidx.compose.foundation.layout.Box(
        Modifier
            .graphicsLayer { alpha = if (enabled) 1f else disabledAlpha }
            .blockInteraction(!enabled, true),
        contentAlignment = Alignment.TopStart,
    ) {
        // Each row's `entry.value` is an id looked up in `idMap`. An id with no catalog entry
        // resolves to null, and both `rowIcon` and `PickerLabel` receive that null for the stale
        // case.
        ListOptionContainer(
            state = state,
            reorderable = data.reorderable,
            maxEntries = max,
            addText = data.addText,
            onAdd = { if (enabled) expanded = true },
            entryHeight = TileRowHeight,
        ) { entry, ctx ->
            val resolved = idMap[entry.value]
            // The row icon is fixed at 30dp inside a 44dp row; `DefaultTileRowIcon` builds on this
            // modifier.
            rowIcon(entry.value, resolved, Modifier.size(TileRowIconSize))
            PickerLabel(
                id = entry.value,
                entry = resolved,
                modifier = Modifier.weight(1f),
                nameColor = ctx.contentColor,
                unavailableKey = unavailableKey,
            )
        }

        // Checking `enabled` here as well keeps the popup out of the composition in the frame
        // before the `LaunchedEffect` above resets `expanded`.
        if (expanded && enabled) {
            // Escape, popup dismissal, the picker's `onClose` and a single-slot pick are the ways
            // the popup closes.
            EscapeCloses { expanded = false }
            val anchored = rememberAnchoredPosition(
                placement = Placement.BelowStart,
                gap = SelectorGap,
            )
            // Turns the 16dp outset into whole pixels for the current density before it is handed
            // to the position provider.
            val groupPx = with(LocalDensity.current) { SelectorOutset.roundToPx() }
            // This holder starts as null and is remembered for as long as the popup stays
            // composed. It outlives rebuilds of `place`, which gets the same holder each time.
            val groupShift = remember { mutableStateOf<androidx.compose.ui.unit.IntRect?>(null) }
            // A new position provider is built only when the anchored position or the pixel outset
            // changes.
            val place = remember(anchored, groupPx) { PinnedAnchorPosition(anchored, groupShift, groupPx) }
            ShellPopup(
                positionProvider = place,
                onDismiss = { expanded = false },
                properties = PopupProperties(focusable = true),
            ) {
                val list = entries
                val values = state.values
                // Gets the full catalog list and the current ids as its selection, so ids already
                // in the list show as selected.
                TilePicker(
                    entries = list,
                    selected = values,
                    onToggle = { id ->
                        val toggled = toggleEntry(state.values, id, max)
                        if (toggled != state.values) state.replace(toggled)
                        if (max == 1) expanded = false
                    },
                    icon = icon,
                    modifier = Modifier
                        .width(SelectorWidth)
                        .shellTransition()
                        .themedSurface(SurfaceKind.Popup, SelectorShape)
                        .padding(vertical = 12.dp),
                    maxEntries = max,
                    onClose = { expanded = false },
                    titleKey = titleKey,
                    searchPlaceholderKey = searchPlaceholderKey,
                    emptyKey = emptyKey,
                )
            }
        }
    }
}

/** Default row icon: the resolved entry's icon, or an eye-off placeholder for a stale / unset slot. */
@Composable
private fun <T : PickerEntry> DefaultTileRowIcon(
    icon: @Composable (T, Modifier, Float) -> Unit,
    id: String,
    entry: T?,
    modifier: Modifier,
) {
    // A resolved entry is drawn at full alpha. An unresolved id gets the eye-off icon in the
    // secondary text colour, padded 5dp on each side. With the default 30dp row modifier, that
    // leaves a 20dp glyph area.
    if (entry != null) icon(entry, modifier, 1f) else Icon("eye-off", LocalTheme.current.textColorSecondary, modifier.padding(5.dp))
}

// Row geometry: a 30dp icon inside a 44dp row.
private val TileRowHeight = 44.dp
private val TileRowIconSize = 30.dp
/**
 * Fixed width of the picker popup, applied through `Modifier.width` on the `TilePicker`.
 */
private val SelectorWidth = 436.dp
/**
 * Space between the anchor and the popup, which opens below the anchor and aligned to its start.
 */
private val SelectorGap = 8.dp
// Outset handed to the pinned popup position, in px once resolved against the density.
private val SelectorOutset = 16.dp
/**
 * A composable getter, so it reads the current theme's popup shape each time it is used and can
 * only be read during composition.
 */
private val SelectorShape: Shape @Composable get() = LocalTheme.current.popupShape

/** Item list option: the game's items as tiles ([ItemCatalog]), each row with its item icon. */
@Composable
fun ItemListOption(data: ItemListOptionData) = TileListOption(
    data,
    rememberItemCatalog(),
    { item, modifier, alpha -> ItemIcon(item.id, modifier, false, alpha) },
    titleKey = ItemStrings.Title,
    searchPlaceholderKey = ItemStrings.Search,
    emptyKey = if (ItemCatalog.items().isEmpty()) ItemStrings.CatalogUnavailable else ItemStrings.Empty,
    unavailableKey = ItemStrings.Unavailable,
    rowIcon = ItemListOptionIcon,
)

/** Effect list option: the game's status effects as tiles ([EffectCatalog]), each row with its effect icon. */
@Composable
fun EffectListOption(data: EffectListOptionData) = TileListOption(
    data,
    rememberEffectCatalog(),
    EffectTileIcon,
    rowIcon = EffectListOptionIcon,
)
