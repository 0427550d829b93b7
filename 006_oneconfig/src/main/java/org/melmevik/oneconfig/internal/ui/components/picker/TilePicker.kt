package org.melmevik.oneconfig.internal.ui.components.picker

import androidx.compose.foundation.LocalScrollbarStyle
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.ui.v1.a11y.A11yRole
import org.melmevik.oneconfig.api.ui.v1.a11y.focusRing
import org.melmevik.oneconfig.api.ui.v1.components.ControlSize
import org.melmevik.oneconfig.api.ui.v1.components.IconButton
import org.melmevik.oneconfig.api.ui.v1.components.ScrollContainer
import org.melmevik.design.ui.components.SearchField
import org.melmevik.oneconfig.api.ui.v1.components.TooltipBox
import org.melmevik.oneconfig.api.ui.v1.components.TooltipPlacement
import org.melmevik.oneconfig.api.ui.v1.components.oneConfigClickable
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.design.ui.internal.components.containVerticalScroll
import org.melmevik.oneconfig.internal.ui.components.iconButtonLabel
import org.melmevik.oneconfig.internal.ui.components.localizedString
import org.melmevik.design.ui.internal.components.wheelScroll
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.UITheme
import org.melmevik.oneconfig.internal.ui.themes.accent
import org.melmevik.oneconfig.internal.ui.themes.animateAccentColorAsState
import org.melmevik.oneconfig.internal.ui.themes.localTheme

/** Edge length of one picker tile. */
val PickerTileSize = 44.dp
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

/** A picker tile that highlights when selected or hovered. */
@Composable
fun <T : PickerEntry> PickerTile(
    entry: T,
    icon: @Composable (entry: T, modifier: Modifier, containerAlpha: Float) -> Unit,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    enabled: Boolean = true,
    tooltip: Boolean = true,
    onClick: (() -> Unit)? = null,
) {
    val theme = localTheme.current
    val shape = PickerTileShape
    // Remembered so the hover state survives recomposition.
    val interactionSource = remember { MutableInteractionSource() }
    val isHovered by interactionSource.collectIsHoveredAsState()
    val isClickable = enabled && onClick != null

    val backgroundColor by animateAccentColorAsState(
        listOf(selected, isHovered, isClickable),
        if (selected) {
            // An 18% accent is composited over the card background, which gives an opaque tint
            // rather than a see-through fill.
            accent.copy(alpha = 0.18f).compositeOver(theme.modCardBackground)
        } else if (isHovered && isClickable) {
            theme.componentBackground
        } else {
            theme.modCardBackground
        },
    )
    val borderColor by animateAccentColorAsState(
        selected,
        if (selected) accent else theme.borderColor,
    )

    // Dimming is passed to the icon as containerAlpha. The tile's background and border are not
    // faded.
    val iconAlpha = if (enabled) 1f else 0.45f

    PickerTooltip(entry, enabled = tooltip) {
        Box(
            modifier = modifier
                .clip(shape)
                .background(backgroundColor)
                .border(1.dp, borderColor, shape)
                .then(
                    if (onClick != null) {
                        // The same interactionSource feeds isHovered, so hover tracking only works
                        // when onClick is set. Indication is null because the hover and selected
                        // fill above is the feedback.
                        Modifier.selectable(
                            selected = selected,
                            interactionSource = interactionSource,
                            indication = null,
                            enabled = enabled,
                            onClick = onClick,
                        )
                    } else {
                        Modifier
                    },
                ),
            contentAlignment = Alignment.Center,
        ) {
            icon(entry, Modifier.fillMaxSize(), iconAlpha)
        }
    }
}

/** Wraps [content] in a tooltip for [entry]; shows [content] alone when disabled. */
@Composable
fun PickerTooltip(
    entry: PickerEntry,
    enabled: Boolean = true,
    anchor: Alignment = Alignment.BottomCenter,
    content: @Composable () -> Unit,
) {
    // When disabled, content is shown without a tooltip wrapper and the theme is not read.
    if (!enabled) {
        content()
        return
    }

    val theme = localTheme.current
    TooltipBox(
        {
            BasicText(entry.displayName, style = TextStyle(color = theme.textColor))
        },
        placement = anchor.toTooltipPlacement(),
        content = content,
    )
}

// Negative vertical bias places the tooltip above; horizontal bias picks start/center/end.
private fun Alignment.toTooltipPlacement(): TooltipPlacement {
    // Alignments that are not a BiasAlignment fall back to below-center.
    val bias = this as? BiasAlignment
    // Only a strictly negative vertical bias counts as above, so Center (0) and CenterStart place
    // the tooltip below.
    val above = (bias?.verticalBias ?: 1f) < 0f
    val horizontal = bias?.horizontalBias ?: 0f
    return when {
        above && horizontal < 0f -> TooltipPlacement.AboveStart
        above && horizontal > 0f -> TooltipPlacement.AboveEnd
        above -> TooltipPlacement.AboveCenter
        horizontal < 0f -> TooltipPlacement.BelowStart
        horizontal > 0f -> TooltipPlacement.BelowEnd
        else -> TooltipPlacement.BelowCenter
    }
}

private val TileGridScrollbarThickness = 3.dp

val TileGridSpacing = 6.dp

/**
 * Plain uniform tile grid: square slots, gap = [spacing] both ways, scrollbar in the right gutter.
 * Entries are de-duplicated by id.
 */
@Composable
fun <T : PickerEntry> TileGrid(
    entries: List<T>,
    icon: @Composable (entry: T, modifier: Modifier, cellSize: Float) -> Unit,
    modifier: Modifier = Modifier,
    selected: ((T) -> Boolean)? = { false },
    enabled: ((T) -> Boolean)? = { true },
    cellSize: Dp = PickerTileSize,
    maxHeight: Dp = 300.dp,
    spacing: Dp = TileGridSpacing,
    gutter: Dp = 12.dp,
    onClick: ((T) -> Unit)? = null,
) {
    val gridState = rememberLazyGridState()
    // Keeps the first entry for each id and drops later ones. The result is recomputed only when
    // `entries` changes.
    val unique = remember(entries) { entries.distinctBy { it.id } }
    // Narrower scrollbar for the grid.
    val scrollbarStyle = LocalScrollbarStyle.current.copy(thickness = TileGridScrollbarThickness)
    // The thinner scrollbar style applies only inside this subtree.
    CompositionLocalProvider(LocalScrollbarStyle provides scrollbarStyle) {
        // The height is capped at `maxHeight`, and the grid scrolls beyond that.
        TileGridScroll(modifier, maxHeight, gridState, gutter, cellSize, spacing, selected, enabled, onClick, unique, icon)
    }
}

// ============================================================================
// Search field
// ============================================================================

/**
 * Shared picker search field with a localized placeholder, delegating to [SearchField] at Regular
 * size. [placeholderKey] is a lang key (e.g. `oneconfig.picker.search`). [autoFocus] requests focus
 * when the field is first composed.
 */
@Composable
fun PickerSearchField(
    query: String,
    onQueryChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    autoFocus: Boolean = false,
    placeholderKey: String? = "oneconfig.picker.search",
) {
    val focusRequester = remember { FocusRequester() }
    // This runs once when the field enters composition. `requestFocus` can throw if the requester
    // is not yet attached, so the failure is swallowed.
    if (autoFocus) LaunchedEffect(Unit) { runCatching { focusRequester.requestFocus() } }
    SearchField(
        query = query,
        onQueryChange = onQueryChange,
        modifier = modifier.fillMaxWidth(),
        placeholder = localizedString(null, placeholderKey),
        size = org.melmevik.design.ui.components.ControlSize.Regular,
        focusRequester = focusRequester,
    )
}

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
                            icon = "close",
                            contentDescription = label,
                            onClick = onClose,
                            modifier = Modifier.size(18.dp),
                            size = ControlSize.Compact,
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
            TilePickerContent(
                entries = entries,
                gridMaxHeight = gridMaxHeight,
                cellSize = cellSize,
                gutter = gutter,
                filtered = filtered,
                emptyKey = emptyKey.orEmpty(),
                icon = icon,
                selected = selected,
                maxEntries = maxEntries,
                onToggle = onToggle,
            )
        }

    }
}

/**
 * Computes the grid height needed to fit [count] tiles of [cellSize] at the given
 * [spacing] into [width] minus a [gutter] on each side, capped at [maxHeight].
 * Rows are as tall as the (rounded up) stretched cell width.
 */
fun fittedGridHeight(
    count: Int,
    width: Int,
    cellSize: Int,
    spacing: Int,
    @Suppress("SameParameterValue") gutter: Int,
    maxHeight: Int,
): Int {
    if (count <= 0) return 0
    val available = width - gutter * 2
    // Column count is how many cells plus their gaps fit, never below 1. For example, width 300
    // and gutter 10 give 280; cell 60 and spacing 8 give 288 / 68 = 4 columns.
    val columns = maxOf((available + spacing) / (cellSize + spacing), 1)
    // Cell width is rounded up. For example, (280 - 3*8) / 4 = 64 exactly, so nothing is added.
    val cellWidth = ((available - spacing * (columns - 1)) / columns) +
            (if ((available - spacing * (columns - 1)) % columns > 0) 1 else 0)
    val rows = (count + columns - 1) / columns
    // With 10 tiles there are 3 rows, so the height is 3*64 + 2*8 = 208.
    val totalHeight = rows * cellWidth + (rows - 1) * spacing
    // maxHeight must be non-negative or coerceIn throws.
    return totalHeight.coerceIn(0, maxHeight)
}

/**
 * Full-width box of fixed [height] showing the localized message for [key] centered
 * in the secondary text color.
 */
@Composable
fun PickerMessage(key: String, modifier: Modifier = Modifier, height: Dp = 120.dp) {
    Box(modifier = modifier.fillMaxWidth().height(height), contentAlignment = Alignment.Center) {
        Text(
            text = localizedString(null, key),
            color = LocalTheme.current.textColorSecondary,
            fontSize = LocalTheme.current.typography.small.fontSize,
        )
    }
}

/**
 * Whether [id] can currently be toggled into the selection. Unselecting an already
 * selected entry is always allowed; selecting a new one is limited by [maxEntries]
 * (non-positive values mean no limit, `1` replaces the current selection, and larger
 * values cap the count).
 */
fun canSelect(selected: List<String>, id: String, maxEntries: Int): Boolean {
    if (id in selected) return true
    // A limit of 1 is always allowed because toggleEntry replaces the selection instead of adding
    // to it.
    if (maxEntries <= 0 || maxEntries == 1) return true
    return selected.size < maxEntries
}

fun toggleEntry(selected: List<String>, id: String, maxEntries: Int): List<String> {
    val value = normalizeIds(selected)
    if (id in value) return value - id
    if (maxEntries == 1) return listOf(id)
    // At the cap, the list comes back unchanged.
    if (maxEntries > 0 && value.size >= maxEntries) return value
    return value + id
}

fun normalizeIds(ids: Iterable<String>): List<String> = ids.map { it.trim() }
    .filter { it.isNotEmpty() }
    .distinct()

/**
 * Filters [entries] against a whitespace-separated [query]. Each token is matched
 * case-insensitively against the entry's display name and id, and an entry is kept
 * only if it contains every token.
 * A blank query returns [entries] unchanged.
 */
fun <T : PickerEntry> filterEntries(entries: List<T>, query: String): List<T> {
    val terms = query.trim().lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
    if (terms.isEmpty()) return entries
    return entries.filter { entry ->
        val haystack = entry.displayName.lowercase() + " " + entry.id.lowercase()
        terms.all { haystack.contains(it) }
    }
}

// Tooltip body of a picker entry: its display name above its id.
@Composable
private fun TileTooltipContent(
    entry: PickerEntry,
    theme: UITheme,
) {
    Column {
        Text(
            text = entry.displayName,
            style = theme.typography.captionMedium,
            color = theme.textColor,
        )
        // The id uses a fixed 9 sp instead of a theme style, so it does not follow typography
        // changes.
        Text(
            text = entry.id,
            color = theme.textColorSecondary,
            fontSize = 9.sp,
        )
    }
}

// Square tile showing the entry's icon, with a tick in the top end corner when selected.
@Composable
private fun pickerTileContent(
    modifier: Modifier,
    onClick: (() -> Unit)?,
    shape: Shape,
    interaction: MutableInteractionSource,
    entry: PickerEntry,
    enabled: Boolean,
    selected: Boolean,
    background: State<Color>,
    border: State<Color>,
    icon: @Composable (PickerEntry, Modifier, Float) -> Unit,
    contentAlpha: Float,
): Unit = Box(
    modifier = modifier
        .aspectRatio(1f)
        .then(if (onClick != null) Modifier.focusRing(shape) else Modifier)
        .clip(shape)
        .background(background.value, shape)
        .border(1.dp, border.value, shape)
        .hoverable(interaction)
        .then(
            if (onClick == null) Modifier
            else Modifier.oneConfigClickable(
                entry.displayName,
                onClick,
                A11yRole.Option,
                enabled,
                selected,
                shape = shape,
                focusRing = false,
                interactionSource = interaction,
            )
        )
        .padding(5.dp),
    contentAlignment = Alignment.Center,
) {
    // The icon fills the square left after 5 dp of padding on each side; contentAlpha goes to the
    // icon lambda unchanged, and the background, border and tick ignore it.
    icon(entry, Modifier.fillMaxSize(), contentAlpha)
    // Box draws later children above earlier ones, so the tick is composed after the icon to sit
    // on top of it.
    if (selected) {
        // TopEnd is measured inside the 5 dp padding, so the 11 dp tick sits 5 dp in from the
        // tile's corner, on the left in right-to-left layouts.
        Icon(
            "tick",
            accent,
            Modifier.align(Alignment.TopEnd).size(11.dp),
        )
    }
}

@Composable
private fun <T : PickerEntry> TileGridScroll(
    modifier: Modifier,
    maxHeight: Dp,
    gridState: LazyGridState,
    gutter: Dp,
    cellSize: Dp,
    spacing: Dp,
    selected: ((T) -> Boolean)?,
    enabled: ((T) -> Boolean)?,
    onClick: ((T) -> Unit)?,
    unique: List<T>,
    icon: @Composable (T, Modifier, Float) -> Unit,
) {
    // The height is only capped, not fixed, so a short list shrinks the grid.
    val scrollModifier = modifier
        .fillMaxWidth()
        .heightIn(max = maxHeight)
    // Scroll input is only captured while the grid can actually scroll.
    ScrollContainer(
        state = gridState,
        modifier = scrollModifier
            .containVerticalScroll(isScrollable = remember(gridState) { { gridState.canScrollBackward || gridState.canScrollForward } })
            .wheelScroll(gridState, contain = remember(gridState) { { gridState.canScrollBackward || gridState.canScrollForward } }),
        gutter = gutter,
    ) {
        // Column count is derived from the width left after the gutter padding, with at least one
        // column. For example, 208 dp usable width, 40 dp cells and 8 dp spacing give (208 + 8) /
        // (40 + 8) = 4 columns. Leftover width widens the cells.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(cellSize),
            modifier = Modifier.fillMaxWidth(),
            state = gridState,
            contentPadding = PaddingValues(horizontal = gutter),
            verticalArrangement = Arrangement.spacedBy(spacing),
            horizontalArrangement = Arrangement.spacedBy(spacing),
        ) {
            // Keys must be distinct: a repeated id makes the lazy grid throw. Keying by id also
            // keeps each tile's state attached to its entry when the list reorders.
            items(unique, key = { it.id }) { entry ->
                TileGridItem(
                    entry = entry,
                    icon = icon,
                    selected = selected,
                    enabled = enabled,
                    onClick = onClick,
                )
            }
        }
    }
}

/** One grid slot: a [PickerTile] for [entry], selected and enabled as the grid's predicates say (a null one: not
 *  selected / enabled), clicking through [onClick]. */
@Composable
private fun <T : PickerEntry> TileGridItem(
    entry: T,
    icon: @Composable (T, Modifier, Float) -> Unit,
    selected: ((T) -> Boolean)?,
    enabled: ((T) -> Boolean)?,
    onClick: ((T) -> Unit)?,
) {
    // Remembered per click and entry, so the tile sees the same lambda across recompositions until either changes.
    val handle = onClick?.let { click -> remember(click, entry) { { click(entry) } } }
    PickerTile(
        entry,
        icon,
        Modifier.fillMaxWidth(),
        selected?.invoke(entry) == true,
        enabled?.invoke(entry) != false,
        onClick = handle,
    )
}

private fun onQueryChange(query: MutableState<String>, text: String) {
    query.value = text
}

/**
 * Linear scan of the selected ids for each tile.
 */
private fun isSelected(selected: List<String>, entry: PickerEntry): Boolean = entry.id in selected

private fun canSelectEntry(selected: List<String>, entry: PickerEntry, maxEntries: Int): Boolean = canSelect(selected, entry.id, maxEntries)

private fun toggleEntry(onToggle: (String) -> Unit, entry: PickerEntry) = onToggle(entry.id)

/**
 * Body of the picker's constrained area: sizes itself to fit the grid for [entries] (or the message height when
 * there are none) and shows either the empty message or the tile grid of [filtered] entries.
 */
@Composable
private fun <T : PickerEntry> BoxWithConstraintsScope.TilePickerContent(
    entries: List<T>,
    gridMaxHeight: Dp,
    cellSize: Dp,
    gutter: Dp,
    filtered: List<T>,
    emptyKey: String,
    icon: @Composable (T, Modifier, Float) -> Unit,
    selected: List<String>,
    maxEntries: Int,
    onToggle: (String) -> Unit,
) {
    val density = LocalDensity.current
    // Sizing works in pixels because constraints.maxWidth is in pixels; the fitted pixel height is
    // converted back to Dp.
    val height = with (density) {
        // Height comes from all entries rather than filtered ones, so the box keeps its size while
        // filtering. With no entries, the message height is capped at gridMaxHeight.
        if (entries.isEmpty()) minOf(gridMaxHeight, PickerMessageHeight)
        else fittedGridHeight(entries.size, constraints.maxWidth, cellSize.roundToPx(), TileGridSpacing.roundToPx(), gutter.roundToPx(), gridMaxHeight.roundToPx()).toDp()
    }
    Box (Modifier
        .fillMaxWidth()
        .height(height)) {
        // A filter that matches nothing shows the message at the full grid height.
        if (filtered.isEmpty()) {
            PickerMessage(emptyKey, height = height)
        } else {
            val modifier = Modifier.fillMaxSize()
            // These lambdas are remembered by their inputs, so TileGrid gets a new lambda only
            // when selection, limit or callback changes.
            val isSelected = remember(selected) { { entry: PickerEntry -> isSelected(selected, entry) } }
            // An entry stays enabled while it is selected or the selection limit (0 = unlimited) isn't reached
            val isEnabled = remember(selected, maxEntries) { { entry: PickerEntry -> canSelectEntry(selected, entry, maxEntries) } }
            val onToggleEntry = remember(onToggle) { { entry: PickerEntry -> toggleEntry(onToggle, entry) } }
            TileGrid(
                filtered, icon, modifier,
                selected = isSelected, enabled = isEnabled,
                cellSize = cellSize, maxHeight = gridMaxHeight, gutter = gutter, onClick = onToggleEntry
            )
        }
    }
}
