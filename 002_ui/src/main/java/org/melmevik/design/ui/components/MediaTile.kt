/*
 * Builds media tiles: a card showing an image, whose title scrim, tags, actions and select
 * indicator appear according to hover, focus, selection and a selecting mode. It also builds a
 * filmstrip that pages thumbnail tiles. MediaTile merges hover from its interaction source with
 * focus-within into one engaged flag, which drives an animated overlay alpha and decides what
 * fills each top corner. SelectDot is the circular checkbox that MediaTile places top-start.
 * Filmstrip measures its width, works out how many FilmstripTiles fit on a page, keeps the visible
 * page locally and slides between pages. Selection itself is never stored here: callers own
 * selected and index and learn of changes only through the callbacks.
 */
package org.melmevik.design.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.min
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.A11yRole
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.theme.PolyTheme

/**
 * Only image is required, and each optional slot left null drops its layer. Children of the Card
 * paint in order: image, then scrim and text, then the top-end row, then the top-start indicator,
 * so every later layer draws over the image.
 */
@ExperimentalDesignUiApi
@Composable
fun MediaTile(
    onClick: () -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    onSelectedChange: ((Boolean) -> Unit)? = null,
    selecting: Boolean = false,
    title: String? = null,
    subtitle: String? = null,
    aspectRatio: Float? = MediaTileDefaults.aspectRatio,
    enabled: Boolean = true,
    shape: Shape? = null,
    interactionSource: MutableInteractionSource? = null,
    actions: (@Composable RowScope.() -> Unit)? = null,
    badge: (@Composable () -> Unit)? = null,
    tags: (@Composable RowScope.() -> Unit)? = null,
    image: @Composable BoxScope.() -> Unit,
) {
    val theme = PolyTheme.current
    val spacing = theme.spacing
    // A caller-supplied source lets outside code observe or share the tile's hover. Otherwise one
    // is remembered for this composition. Hover is read from the same source that is handed to the
    // Card below.
    val source = interactionSource ?: remember { MutableInteractionSource() }
    val hovered by source.collectIsHoveredAsState()
    // Treat a focused tile the same as the pointer lifting it, so keyboard traversal reveals the
    // hidden title and action affordances for the tile that actually holds focus.
    var focusWithin by remember { mutableStateOf(false) }
    // engaged is the single switch behind the overlay, the top-end corner and the select dot. A
    // tile that holds focus with no pointer over it still counts as engaged.
    val engaged = hovered || focusWithin
    // The read scrim and title fade in and out as a unit rather than popping. A selected tile
    // keeps the overlay visible even off the pointer.
    val overlay by Motion.animateFloatAsState(
        target = if (engaged || selected) 1f else 0f,
        spec = Motion.tweenSpec(),
        label = "mediaTileOverlay",
    )
    val shadow = theme.onMediaShadow
    // The caller's modifier comes first, then fill-width aspect sizing when aspectRatio is
    // non-null. For example, a ratio of 1.5 on a 300dp-wide slot gives a 200dp-tall tile.
    // onFocusChanged reads hasFocus, so focus on any descendant, such as an action button, keeps
    // focusWithin true.
    Card(
        modifier = modifier
            .then(if (aspectRatio != null) Modifier.fillMaxWidth().aspectRatio(aspectRatio) else Modifier)
            .onFocusChanged { focusWithin = it.hasFocus },
        onClick = onClick,
        label = label,
        selected = selected,
        enabled = enabled,
        shape = shape,
        interactionSource = source,
    ) {
        // The image is composed first so every later layer in the card draws above it.
        image()
        // The scrim and its text fade with the overlay, so the read-zone appears and
        // disappears as a whole instead of the text popping on while the scrim lags behind.
        if (title != null || subtitle != null) {
            // The gradient stays transparent up to the scrimStart fraction and reaches the shadow
            // colour at scrimAlpha at the bottom edge. It exists only when a title or subtitle
            // does, so a text-less tile never gets a scrim, even when selected.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .alpha(overlay)
                    .background(
                        Brush.verticalGradient(
                            MediaTileDefaults.scrimStart to Color.Transparent,
                            1f to shadow.copy(alpha = MediaTileDefaults.scrimAlpha),
                        ),
                    ),
            )
            // The text sits at bottom-start over the darkest part of the scrim and shares the
            // overlay alpha, so it is invisible at rest.
            Column(
                modifier = Modifier.align(Alignment.BottomStart).padding(spacing.l).alpha(overlay),
                verticalArrangement = Arrangement.spacedBy(spacing.xxs),
                horizontalAlignment = Alignment.Start,
            ) {
                title?.let { LayoutText(it, theme.typography.label, theme.onMedia, maxLines = 1) }
                // Each line is capped at one row. The subtitle uses a smaller style and the
                // on-media colour dimmed to subtitleAlpha, which ranks it below the title.
                subtitle?.let {
                    LayoutText(
                        it,
                        theme.typography.caption,
                        theme.onMedia.copy(alpha = MediaTileDefaults.subtitleAlpha),
                        maxLines = 1,
                    )
                }
            }
        }
        // Tags show while the tile rests; once engaged, the actions take their corner unless a
        // selection is in progress.
        if (!engaged && tags != null) {
            // Tags and actions use the same corner and padding. Tags need !engaged and actions
            // need engaged, so the two rows never both show. An engaged tile in selecting mode
            // shows neither.
            Row(
                modifier = Modifier.align(Alignment.TopEnd).padding(spacing.m),
                horizontalArrangement = Arrangement.spacedBy(spacing.xs),
                verticalAlignment = Alignment.Top,
            ) {
                tags()
            }
        }
        // While selecting is true, engagement leaves this corner empty even when actions are
        // supplied.
        if (engaged && !selecting && actions != null) {
            Row(
                modifier = Modifier.align(Alignment.TopEnd).padding(spacing.m),
                horizontalArrangement = Arrangement.spacedBy(spacing.xs),
                verticalAlignment = Alignment.Top,
            ) {
                actions()
            }
        }
        // The top-start corner holds the select dot while engaged or selecting, otherwise the
        // tile's badge (if any).
        when {
            // when takes the first matching branch, so the dot replaces the badge. With
            // onSelectedChange null the badge always shows. In selecting mode every tile shows its
            // dot without hover. The click only reports !selected; the tile changes visibly only
            // once the caller passes the new selected value back.
            onSelectedChange != null && (engaged || selecting) -> {
                SelectDot(
                    selected = selected,
                    onClick = { onSelectedChange(!selected) },
                    modifier = Modifier.align(Alignment.TopStart).padding(spacing.m),
                    enabled = enabled,
                )
            }
            badge != null -> {
                Box(
                    modifier = Modifier.align(Alignment.TopStart).padding(spacing.m),
                    contentAlignment = Alignment.TopStart,
                ) {
                    badge()
                }
            }
        }
    }
}

/**
 * A [MediaTile]'s circular select indicator: a filled dot with a tick once chosen, or a ring
 * awaiting selection. It is announced as a checkbox. Public so a layout can render the indicator
 * on its own.
 */
@ExperimentalDesignUiApi
@Composable
fun SelectDot(
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    label: String? = if (selected) {
        // The default label is evaluated from selected at call time, so it names what a click will
        // do: deselect a chosen dot or select an empty one.
        layoutString("oneconfig.ui.selection.deselect", "Deselect")
    } else {
        layoutString("oneconfig.ui.selection.select", "Select")
    },
    enabled: Boolean = true,
    size: Dp = MediaTileDefaults.selectDotSize,
) {
    val theme = PolyTheme.current
    // The dot keeps its own interaction source, separate from any tile around it; it feeds only
    // the ring's hover brightening.
    val source = remember { MutableInteractionSource() }
    val hovered by source.collectIsHoveredAsState()
    val accent = PolyTheme.accent
    val circle = theme.shapes.circle
    // Unselected, the dot sits on the on-media shadow with a ring that brightens on hover;
    // selected, both fill and ring take the accent.
    val fill by Motion.animateColorAsState(
        target = if (selected) accent else theme.onMediaShadow,
        spec = Motion.colorSpec(),
        label = "selectDotFill",
    )
    // Unselected, the ring rests at subtitleAlpha and rises to full on-media opacity under the
    // pointer. Selected, it matches the accent fill, so the dot reads as one solid disc.
    val ring by Motion.animateColorAsState(
        target = if (selected) {
            accent
        } else {
            theme.onMedia.copy(alpha = if (hovered) 1f else MediaTileDefaults.subtitleAlpha)
        },
        spec = Motion.colorSpec(),
        label = "selectDotRing",
    )
    // Size is fixed first, then fill and ring are drawn in the circle shape. The control is
    // announced with the Checkbox role and the selected state, so assistive tools report it as
    // checked or unchecked.
    val controlModifier = modifier
        .size(size)
        .background(fill, circle)
        .border(snappedStroke(MediaTileDefaults.selectDotRing), ring, circle)
        .control(
            label = label,
            onClick = onClick,
            role = A11yRole.Checkbox,
            enabled = enabled,
            selected = selected,
            shape = circle,
            indication = false,
            interactionSource = source,
        )
    Box(controlModifier, contentAlignment = Alignment.Center) {
        // The tick is composed only when selected. An unselected dot is just the ring over the
        // shadow fill.
        if (selected) {
            // Metrics-derived glyph size so the tick stays in proportion with the compact control.
            Icon(
                "tick",
                null,
                Modifier.size(ControlDefaults.metrics(ControlSize.Compact).iconSize),
                theme.accentTextColor,
            )
        }
    }
}

/**
 * One cell of a [Filmstrip]. A filmstrip tile is a thumbnail, so its selection is carried by
 * opacity: a tile dims at rest and restores to full opacity when it is selected or hovered. It is
 * built on [selectableCard].
 */
@ExperimentalDesignUiApi
@Composable
fun FilmstripTile(
    selected: Boolean,
    onClick: () -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    shape: Shape? = null,
    interactionSource: MutableInteractionSource? = null,
    content: @Composable BoxScope.() -> Unit,
) {
    val theme = PolyTheme.current
    // One shape serves the clip, the selectable card and the hairline border, so all three
    // outlines line up.
    val outline = shape ?: theme.shapes.medium
    val source = interactionSource ?: remember { MutableInteractionSource() }
    val hovered by source.collectIsHoveredAsState()
    // Dim at rest; a selected or hovered tile shows the thumbnail at full strength.
    val rest by Motion.animateFloatAsState(
        target = if (selected || hovered) 1f else FilmstripDefaults.restAlpha,
        spec = Motion.tweenSpec(),
        label = "filmstripTile",
    )
    // alpha comes after clip and wraps the whole box, so the hairline border drawn inside dims
    // together with the thumbnail.
    val cardModifier = modifier
        .clip(outline)
        .alpha(rest)
        .selectableCard(selected, onClick, label, outline, interactionSource = source)
    Box(modifier = cardModifier, contentAlignment = Alignment.TopStart) {
        content()
        // An unselected tile keeps a hairline of definition: a thumbnail whose content is bright
        // against a bright theme would otherwise dissolve into its neighbours once dimmed.
        if (!selected) {
            // The border is a separate full-size box composed after the content, so the thumbnail
            // cannot cover it.
            Box(Modifier.fillMaxSize().border(1.dp, theme.borderColor, outline))
        }
    }
}

/**
 * A dense horizontal strip of selectable [FilmstripTile]s, paged with arrows at each end. Tiles
 * are at least [tileMinWidth] wide, at most [maxTiles] fit on a page, and they re-flow to fill the
 * available width. The thumbnail slot stays under caller control.
 */
@ExperimentalDesignUiApi
@Composable
fun Filmstrip(
    count: Int,
    index: Int,
    onIndexChange: (Int) -> Unit,
    label: (Int) -> String,
    modifier: Modifier = Modifier,
    itemKey: ((Int) -> Any)? = null,
    tileMinWidth: Dp = FilmstripDefaults.tileMinWidth,
    maxTiles: Int = FilmstripDefaults.maxTiles,
    aspectRatio: Float = MediaTileDefaults.aspectRatio,
    gap: Dp = FilmstripDefaults.gap,
    tileModifier: (Int) -> Modifier = { Modifier },
    shape: Shape? = null,
    previousLabel: String? = layoutString("oneconfig.ui.filmstrip.previous", "Earlier items"),
    nextLabel: String? = layoutString("oneconfig.ui.filmstrip.next", "Later items"),
    thumbnail: @Composable BoxScope.(Int) -> Unit,
) {
    // An empty or negative count draws nothing. Otherwise the index is clamped: with count 10, an
    // index of 12 becomes 9 and −3 becomes 0.
    if (count <= 0) return
    val current = index.coerceIn(0, count - 1)
    // The arrow buttons' width is taken as the Compact control height.
    val arrow = ControlSize.Compact.height

    // Read the available width so the grid re-flows to fill it: the arrows at each end take
    // their own width and the gaps between tiles take theirs, and what remains is divided
    // into as many `tileMinWidth` cells as fit, capped at `maxTiles`.
    BoxWithConstraints(modifier.fillMaxWidth()) {
        // Two arrows and the two gaps beside them come off the width, with a floor of tileMinWidth
        // so a narrow container still holds one tile. For example, 600dp wide with 24dp arrows and
        // 8dp gaps leaves 536dp.
        val usable = (maxWidth - (arrow + gap) * 2).coerceAtLeast(tileMinWidth)
        // Adding one gap to the width counts n tiles with n−1 gaps between them. With 536dp
        // usable, 100dp tiles and 8dp gaps: 544/108 = 5.03, giving 5 tiles. A non-positive
        // maxTiles is treated as 1.
        val perPage =
            (((usable + gap) / (tileMinWidth + gap)).toInt()).coerceIn(1, maxTiles.coerceAtLeast(1))
        // Tiles fill the full usable width so any leftover (a fractional perPage) is spread as
        // slightly wider cells, not a band of dead space at the right.
        val tileWidth = (usable - gap * (perPage - 1)) / perPage
        // Continuing the example, (536 − 4·8)/5 = 100.8dp per tile, so the fractional remainder
        // widens each cell. The height is that width divided by aspectRatio.
        val tileHeight = tileWidth / aspectRatio
        // Ceiling division: 11 items at 5 per page make 3 pages.
        val pages = (count + perPage - 1) / perPage

        // The visible page is held locally: arrow navigation moves through it directly, and it
        // follows the selection when the caller's index or the page size changes.
        val page = remember { mutableIntStateOf(current / perPage) }
        LaunchedEffect(current, perPage) {
            val selectedPage = current / perPage
            if (page.intValue != selectedPage) {
                page.intValue = selectedPage
            }
        }
        // Clamping covers a stored page that is now past the end, such as after count shrinks and
        // before the effect has run.
        val shown = page.intValue.coerceIn(0, (pages - 1).coerceAtLeast(0))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(gap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Going back is possible only from past the first page. Paging never changes the
            // caller's index.
            IconButton(
                icon = "left-arrow",
                contentDescription = previousLabel.orEmpty(),
                enabled = shown > 0,
                onClick = { page.intValue = (shown - 1).coerceAtLeast(0) },
                size = ControlSize.Compact,
            )

            // One page of tiles at a time; the page nav flips between them. The body swaps
            // sideways, entering from the navigation direction so paging right feels like the
            // strip sliding along.
            AnimatedContent(
                targetState = shown,
                transitionSpec = {
                    // Entering slides in from the side being paged toward and the page it was
                    // showing exits toward the side being left.
                    val forward = targetState > initialState
                    (Motion.enter(slideInHorizontally(Motion.tweenSpec()) { if (forward) it else -it }) togetherWith
                        Motion.exit(slideOutHorizontally(Motion.tweenSpec()) { if (forward) -it else it }))
                },
                // Clip to the allotted size so a sliding-out page can't paint over the nav arrows,
                // and it pins the animated width so the strip doesn't re-flow to fill.
                modifier = Modifier.size(usable, tileHeight).clipToBounds(),
                label = "filmstrip",
            ) { at ->
                Row(
                    modifier = Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.spacedBy(gap, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.Top,
                ) {
                    // at is the page this copy of the content draws; during a slide the outgoing
                    // and incoming copies hold different pages. Forward moves enter from the right
                    // edge and backward moves from the left. Page 2 at 5 per page covers items 10
                    // to 14, and end trims the last page, so count 12 gives only 10 and 11,
                    // centred by the arrangement.
                    val start = at * perPage
                    val end = min(count, start + perPage)
                    for (i in start until end) {
                        // Key each cell to its item so a cell keeps its composition across
                        // recompositions rather than being rebuilt.
                        key(itemKey?.invoke(i) ?: i) {
                            // Cells are keyed by itemKey when given, else by index. Selection
                            // compares against the clamped current, not the page shown.
                            FilmstripTile(
                                selected = i == current,
                                onClick = { onIndexChange(i) },
                                label = label(i),
                                modifier = tileModifier(i).size(tileWidth, tileHeight),
                                shape = shape,
                            ) {
                                // The caller's thumbnail slot receives the item index, not its
                                // position on the page.
                                thumbnail(i)
                            }
                        }
                    }
                }
            }

            // With a single page both arrows are disabled, since shown is 0 and pages − 1 is 0.
            IconButton(
                icon = "right-arrow",
                contentDescription = nextLabel.orEmpty(),
                enabled = shown < pages - 1,
                onClick = { page.intValue = (shown + 1).coerceAtMost(pages - 1) },
                size = ControlSize.Compact,
            )
        }
    }
}
