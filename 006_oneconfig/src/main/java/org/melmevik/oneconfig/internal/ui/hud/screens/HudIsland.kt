package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester
import kotlin.math.roundToInt
import org.melmevik.design.ui.components.SearchField
import org.melmevik.oneconfig.api.ui.v1.HudEditorLauncherButtons
import org.melmevik.oneconfig.api.ui.v1.keybind.trackTextInputFocus
import org.melmevik.oneconfig.internal.ui.hud.toggleHudVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.EaseOutQuart
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.BlurredEdgeTreatment
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.lerp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudGroups
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.api.hud.v1.HudPreset
import org.melmevik.oneconfig.api.ui.v1.HudEditorLauncherButton
import org.melmevik.oneconfig.api.ui.v1.HudEditorLauncherSlot
import org.melmevik.oneconfig.api.ui.v1.OneConfigUI
import org.melmevik.oneconfig.api.ui.v1.a11y.A11yRole
import org.melmevik.oneconfig.api.ui.v1.a11y.Motion
import org.melmevik.oneconfig.api.ui.v1.components.ControlSize
import org.melmevik.oneconfig.api.ui.v1.components.ControlStyle
import org.melmevik.oneconfig.api.ui.v1.components.KeyCap
import org.melmevik.oneconfig.api.ui.v1.components.TextButton
import org.melmevik.oneconfig.api.ui.v1.components.oneConfigClickable
import org.melmevik.oneconfig.api.ui.v1.page.OneConfigDestination
import org.melmevik.oneconfig.api.ui.v1.page.OneConfigPages
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme
import org.melmevik.oneconfig.internal.ui.api.ConfigData
import org.melmevik.oneconfig.internal.ui.api.ConfigRegistry
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.backdropBlur
import org.melmevik.oneconfig.internal.ui.components.canRenderIcon
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.components.rememberSvgResourcePainter
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.hud.isCompatHud
import org.melmevik.oneconfig.internal.ui.hud.modNameFor
import org.melmevik.oneconfig.internal.ui.navigation.graph.KeybindsGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.ModConfigRoute
import org.melmevik.oneconfig.internal.ui.navigation.graph.ModsGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.PreferencesGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.ThemesGraph
import org.melmevik.oneconfig.internal.ui.search.GlobalSettingIndex
import org.melmevik.oneconfig.internal.ui.search.SearchCorpus
import org.melmevik.oneconfig.internal.ui.search.SearchRow
import org.melmevik.oneconfig.internal.ui.search.SearchScope
import org.melmevik.oneconfig.internal.ui.search.isShownKeybind
import org.melmevik.oneconfig.internal.ui.search.leadsTo
import org.melmevik.oneconfig.internal.ui.shell.ShellController
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.UITheme
import org.melmevik.oneconfig.internal.ui.themes.accent
import org.melmevik.oneconfig.internal.ui.themes.localTheme

val ISLAND_WIDTH = 620.dp

private val ISLAND_EXPANDED_WIDTH = 740.dp

/** Gap from the top of the screen. */
val ISLAND_TOP = 20.dp

private val ISLAND_PADDING = 6.dp
internal val ISLAND_CONTROL = 28.dp
private val ISLAND_ROW = 32.dp

private val ISLAND_LABEL = TextStyle(fontSize = 12.sp)

private val ISLAND_LABEL_GAP = 6.dp

private val LAUNCHER_CONTROL = 40.dp

private val ISLAND_LEADING_WIDTH = 172.dp

private val ISLAND_PILL_RADIUS = 26.dp

private val ISLAND_PANEL_RADIUS = 20.dp

private val ISLAND_GLASS_ALPHA = 0.66f

private val BRAND_BLUE_SOFT = Color(0xFF5187F1)

/**
 * ARGB with alpha 0x99, about 60% opaque, so the launcher stays see-through.
 */
private val LAUNCHER_GLASS = Color(0x9911171C)

private val LAUNCHER_SHADOW = Color(0x2E000000)

private val LAUNCHER_DIM = Color(0x1F000000)

/** Brand icon used when the theme sets no override. */
private const val DEFAULT_BRAND_ICON = "/assets/oneconfig/brand/oneconfig-icon.svg"

private val ISLAND_LIBRARY_HEIGHT = 330.dp

const val CHROME_LAUNCHER = "launcher"

private val ISLAND_PANEL_TOP_INSET = 84.dp

/**
 * Animation lengths are in milliseconds.
 */
const val LAUNCHER_FADE_MS = 220

const val LAUNCHER_INTRO_MS = 560

private val LAUNCHER_MARK_WIDTH = 68.dp

private val LAUNCHER_BUTTON_WIDTH = 176.dp

private val LAUNCHER_BUTTON_GAP = 6.dp

private val LAUNCHER_RADIUS = 10.dp

internal val LAUNCHER_GAP = 20.dp

private val LAUNCHER_RISE = 16.dp

private val LAUNCHER_SLIDE = 8.dp

private val LAUNCHER_DIM_WIDTH = 920.dp

private val LAUNCHER_DIM_HEIGHT = 72.dp

/**
 * The launcher scales from 94% of its size up to full size.
 */
private const val LAUNCHER_START_SCALE = 0.94f

private val LAUNCHER_RIM_HOVER = Color(0x8CFFFFFF)

const val ISLAND_COLLAPSE_MS = 280

private const val ISLAND_BAR_ID = "bar"

private const val ISLAND_PILL_ID = "pill"

private const val ISLAND_CATCHER_ID = "catcher"

/** Asset path of the brand icon, honouring the theme's override. */
internal fun brandIconPath(): String = OneConfigTheme.brandIconOverride ?: DEFAULT_BRAND_ICON


/**
 * Glass surface for the island: an optional drop shadow, a blurred backdrop,
 * the theme's page background (translucent unless the theme is Minecraft style)
 * and a 1dp border, all clipped to [shape].
 */
@Composable
fun Modifier.islandGlass(shape: Shape): Modifier {
    // Order matters: the shadow is drawn first, behind the surface, and the border last, so it
    // stays visible on top of the blur and fill.
    val theme = LocalTheme.current
    // Minecraft-style themes keep the page background fully opaque. Other themes draw it at 66%
    // alpha, so about a third of the blurred backdrop shows through.
    val glass = if (theme.isMinecraftStyle) theme.pageBackground
    else theme.pageBackground.copy(alpha = ISLAND_GLASS_ALPHA)
    // Drop shadow only when the theme enables shadows.
    return this
        .then(
            if (theme.shadowEnabled) Modifier.shadow(
                16.dp,
                shape,
                clip = false,
                spotColor = theme.shadowColor,
                ambientColor = theme.shadowColor,
            ) else Modifier,
        )
        .backdropBlur(shape)
        .background(glass, shape)
        .border(1.dp, theme.borderColor, shape)
}

/** The island surface: a glass layer whose maximum width animates between [ISLAND_WIDTH] and
 * [ISLAND_EXPANDED_WIDTH] as [expanded] changes, and which morphs between the bar (holding [content])
 * and the collapsed pill as [collapsed] changes.
 *
 * While the island is collapsed or collapsing, an invisible tap-catcher covers it and calls [onExpand].
 */
@Composable
fun HudIslandSurface(
    expanded: Boolean,
    collapsed: Boolean,
    onExpand: () -> Unit,
    modifier: Modifier = Modifier,
    interactionSource: MutableInteractionSource? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The corner radius switches at once on `expanded` and is not animated like the width.
    val shape = OneConfigTheme.shape(if (expanded) ISLAND_PANEL_RADIUS else ISLAND_PILL_RADIUS)

    // `widen` drives the maximum width (1 = expanded). `progress` drives the bar/pill morph
    // (0 = bar, 1 = pill): the box size, the crossfade and which children are present.
    val widen = Motion.animateFloatAsState(
        target = if (expanded) 1f else 0f,
        spec = tween(durationMillis = 280, easing = FastOutSlowInEasing),
        label = "islandWiden",
    )
    val progress = Motion.animateFloatAsState(
        target = if (collapsed) 1f else 0f,
        spec = tween(durationMillis = ISLAND_COLLAPSE_MS, easing = FastOutSlowInEasing),
        label = "islandCollapse",
    )
    val expandLabel = translated("oneconfig.hud.island.expand", "Show the bar")
    val surfaceModifier = modifier
        .widthIn(max = lerp(ISLAND_WIDTH, ISLAND_EXPANDED_WIDTH, widen.value))
        .islandGlass(shape)
        .clip(shape)
        .then(if (interactionSource != null) Modifier.hoverable(interactionSource) else Modifier)
    // The bar and the pill share one box whose size is interpolated between theirs by `progress`;
    // both are centred in it and the catcher fills it.
    val policy = remember(progress) {
        MeasurePolicy { measurables, constraints ->
            // The bar fills the available width; the pill takes its natural size.
            val bar = measurables.firstOrNull { it.layoutId == ISLAND_BAR_ID }
                ?.measure(constraints.copy(minWidth = constraints.maxWidth))
            // Zero minimums let the pill keep its natural size even when the parent imposes a
            // minimum.
            val pill = measurables.firstOrNull { it.layoutId == ISLAND_PILL_ID }
                ?.measure(constraints.copy(minWidth = 0, minHeight = 0))
            // Whichever child is missing takes the size of the other one.
            val barW = bar?.width ?: pill?.width ?: 0
            val barH = bar?.height ?: pill?.height ?: 0
            // This state is read during measurement, so each animation frame re-measures with the
            // new fraction.
            val f = progress.value
            // For example, a 600-wide bar, a 200-wide pill and f = 0.25 give 600 - 400 * 0.25 =
            // 500.
            val w = (barW + ((pill?.width ?: barW) - barW) * f).roundToInt()
            val h = (barH + ((pill?.height ?: barH) - barH) * f).roundToInt()
            // The catcher is measured after the box size is known, with fixed constraints so it
            // covers exactly that box.
            val catcher = measurables.firstOrNull { it.layoutId == ISLAND_CATCHER_ID }
                ?.measure(Constraints.fixed(w, h))
            layout(w, h) {
                // A child larger than the interpolated box gets a negative offset and is clipped
                // by the surface shape.
                bar?.let { it.place((w - it.width) / 2, (h - it.height) / 2) }
                pill?.let { it.place((w - it.width) / 2, (h - it.height) / 2) }
                // The catcher is placed last so it sits above the bar and pill and takes their
                // taps.
                catcher?.place(0, 0)
            }
                }
    }
    Layout(
        modifier = surfaceModifier,
        measurePolicy = policy,
        content = {
            // The bar stays until the morph to the pill has fully finished.
            if (progress.value < 1f) {
                Column(
                    modifier = Modifier
                        .layoutId(ISLAND_BAR_ID)
                        .graphicsLayer { alpha = 1f - progress.value }
                        .animateContentSize()
                        .padding(ISLAND_PADDING),
                    verticalArrangement = Arrangement.spacedBy(ISLAND_PADDING),
                    horizontalAlignment = Alignment.Start,
                ) { content() }
            }
            // The pill is present only while the island is collapsing or collapsed.
            if (progress.value > 0f) {
                IslandPillContent(
                    modifier = Modifier
                        .layoutId(ISLAND_PILL_ID)
                        .graphicsLayer { alpha = progress.value },
                )
            }
            // The tap-catcher that expands the island again.
            if (collapsed || progress.value > 0f) {
                // Keying on `collapsed` adds the catcher on the first frame, while `progress` is
                // still 0. It stays through the whole expand morph, so the bar's controls take no
                // taps until the pill is gone.
                Box(Modifier.layoutId(ISLAND_CATCHER_ID).oneConfigClickable(expandLabel, onExpand, role = A11yRole.Button))
            }
        },
    )
}

/**
 * A single island action — optional icon + text on a control fill, styled by [style],
 * with optional [trailing] content. Fully rounded.
 */
@Composable
private fun IslandButton(
    text: String,
    icon: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: ControlStyle = ControlStyle.Secondary,
    trailing: (@Composable () -> Unit)? = null,
) {
    // Corner radius is half the control height, so the button is a full pill: 40dp tall gives 20dp
    // corners. Keep this tied to ISLAND_CONTROL if the height changes.
    val shape = OneConfigTheme.shape(ISLAND_CONTROL / 2)
    val button = modifier.height(ISLAND_CONTROL)
    // Only the icon overload takes an icon, so a null icon picks the text-only overload.
    if (icon != null) {
        TextButton(text, icon, onClick, button, style, ControlSize.Compact,
            trailing = trailing, labelStyle = ISLAND_LABEL, shape = shape, contentSpacing = ISLAND_LABEL_GAP)
    } else {
        TextButton(text, onClick, button, style, ControlSize.Compact,
            trailing = trailing, labelStyle = ISLAND_LABEL, shape = shape, contentSpacing = ISLAND_LABEL_GAP)
    }
}

/** Hairline vertical rule. */
@Composable
private fun IslandDivider() {
    // Padding comes before width, so the rule takes 9dp of row width in total: 4dp on each side
    // plus the 1dp line.
    Box(
        Modifier.padding(horizontal = 4.dp).width(1.dp).height(26.dp)
            .background(LocalTheme.current.borderColor),
    )
}

/** Title + optional subtitle, stacked. */
@Composable
private fun IslandTitle(title: String, subtitle: String?, modifier: Modifier = Modifier) {
    val t = LocalTheme.current
    Column(
        modifier = modifier.padding(start = 14.dp, end = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The title is limited to one line with an ellipsis, so a long title cannot wrap and grow
        // the island's height.
        Text(
            text = title,
            color = t.textColor,
            fontSize = 12.sp,
            lineHeight = 14.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // With no subtitle only the title line is laid out, and no second-line space is kept.
        if (subtitle != null) {
            Text(
                text = subtitle,
                color = t.textColorSecondary,
                fontSize = 10.sp,
                lineHeight = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Renders the brand logo tinted brand blue; renders nothing if the icon can't be loaded.
 */
@Composable
fun BrandMark(size: Dp, modifier: Modifier = Modifier) {
    // If the icon fails to load, this returns before Image, so nothing is emitted and no space is
    // reserved for the mark.
    val painter = rememberSvgResourcePainter(brandIconPath()) ?: return
    Image(
        painter = painter, contentDescription = null, modifier = modifier.size(size),
        colorFilter = ColorFilter.tint(BRAND_BLUE_SOFT),
    )
}

@Composable
private fun Wordmark(modifier: Modifier = Modifier) {
    val theme = LocalTheme.current
    // Nothing is drawn when the theme's logo can't be loaded
    val painter = rememberSvgResourcePainter(theme.logoPath) ?: return
    Image(
        painter = painter,
        contentDescription = null,
        modifier = modifier.size(132.dp, 15.dp),
    )
}

@Composable
internal fun IslandBrand() {
    Row(
        modifier = Modifier.padding(start = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        BrandMark(size = 22.dp)
        Wordmark()
    }
}

/**
 * Lays out one island row: a fixed leading slot, a divider, centred content, then optional
 * trailing content.
 */
@Composable
private fun IslandScaffold(
    leading: @Composable () -> Unit = {},
    trailing: @Composable () -> Unit = {},
    content: @Composable RowScope.() -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(ISLAND_ROW),
        horizontalArrangement = Arrangement.spacedBy(ISLAND_PADDING),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Fixed-width slot for the leading control.
        Box(Modifier.width(ISLAND_LEADING_WIDTH), contentAlignment = Alignment.CenterStart) { leading() }
        IslandDivider()
        // Weight 1f takes all width left after the leading slot and the trailing content, so the
        // middle controls stay centred between them and the trailing content is pushed to the
        // row's end.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(ISLAND_PADDING, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
            content = content,
        )
        trailing()
    }
}

/**
 * Square icon-only button; label is its accessible name.
 */
@Composable
private fun IslandIconButton(icon: String, label: String, onClick: () -> Unit) {
    val theme = LocalTheme.current
    // The same interaction source is handed to the clickable below, so hover events it records
    // drive isHovered and the background tint, which stands in for the disabled ripple.
    val interactionSource = rememberInteractionSource()
    val isHovered by interactionSource.collectIsHoveredAsState()
    // Clip comes before background, so the hover tint is confined to the rounded shape; a corner
    // radius of half the side length fully rounds it.
    Box(
        modifier = Modifier
            .size(ISLAND_CONTROL)
            .clip(OneConfigTheme.shape(ISLAND_CONTROL / 2))
            // Hover highlight is drawn here instead of by the clickable
            .background(if (isHovered) theme.textColor.copy(alpha = 0.08f) else Color.Transparent)
            .oneConfigClickable(
                label = label,
                onClick = onClick,
                role = A11yRole.Button,
                indication = false,
                interactionSource = interactionSource,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, theme.textColorSecondary, Modifier.size(16.dp))
    }
}

/**
 * Pill content: brand mark + chevron-down.
 * Pure visual content, no click handling.
 */
@Composable
private fun IslandPillContent(modifier: Modifier = Modifier) {
    val theme = LocalTheme.current
    // Padding is chained after the caller's modifier, so caller modifiers apply outside this inner
    // padding.
    Row(
        modifier = modifier
            .padding(start = 12.dp, end = 10.dp, top = 8.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        BrandMark(size = 20.dp)
        Icon("down", theme.textColorSecondary, Modifier.size(14.dp))
    }
}

@Composable
private fun IslandCloseButton(onClose: () -> Unit) {
    val theme = LocalTheme.current
    val source = rememberInteractionSource()
    val hovered by source.collectIsHoveredAsState()
    // Hover tints the circle with the text colour at 8% alpha, otherwise transparent; one source
    // drives both hover and click, with focusable = false.
    Box(
        Modifier.size(ISLAND_CONTROL).clip(OneConfigTheme.shape(ISLAND_CONTROL / 2)).background(if (hovered) theme.textColor.copy(0.08f) else Color.Transparent)
            .oneConfigClickable(translated("oneconfig.button.close", "Close"), onClose, A11yRole.Button, focusRing = false, interactionSource = source),
        contentAlignment = Alignment.Center,
    ) { Icon("close", theme.textColor, Modifier.size(18.dp)) }
}

@Composable
private fun SidebarEntry(
    icon: String?,
    label: String,
    count: Int,
    selected: Boolean,
    modId: String? = null,
    onClick: () -> Unit,
) {
    val theme = LocalTheme.current
    // This same source is handed to oneConfigClickable, so `hovered` tracks the pointer over the
    // whole row. The indication is null, so the background tint is the only hover feedback.
    val interactionSource = rememberInteractionSource()
    val hovered by interactionSource.collectIsHoveredAsState()
    val shape = theme.sideBarNavigationEntryShape
    // Selected entries sit on the accent fill, so icon and text switch to white. Other entries
    // keep the theme text colour.
    val content = if (selected) Color.White else theme.textColor
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(33.dp)
            .clip(shape)
            .background(
                when {
                    // Selected is checked first, so hovering a selected entry never replaces its
                    // accent fill with the hover tint.
                    selected -> accent
                    hovered -> theme.textColor.copy(alpha = 0.07f)
                    else -> Color.Transparent
                },
            )
            .oneConfigClickable(
                label,
                onClick,
                role = A11yRole.Button,
                selected = selected,
                indication = false,
                interactionSource = interactionSource,
            )
            .padding(horizontal = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Entries without an explicit icon fall back to the mod's library icon
        if (icon != null) {
            Icon(icon, tint = content, modifier = Modifier.size(16.dp))
        } else {
            Icon(libraryIcon(modId), tint = content, modifier = Modifier.size(16.dp))
        }
        // The label takes all leftover width and is cut to one line with an ellipsis, so the count
        // always stays visible at the right edge.
        Text(label, modifier = Modifier.weight(1f), color = content, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // The count uses the content colour at 60% opacity, so it reads as secondary to the label.
        Text(count.toString(), color = content.copy(alpha = 0.6f), fontSize = 11.sp)
    }
}

// Icon for a mod: the HUD manager's icon first, then the config's icon, else the generic "qol" icon.
private fun libraryIcon(modId: String?): String {
    // A null modId skips both lookups and always yields "qol".
    if (modId != null) {
        val fromHud = HudManager.iconFor(modId)
        if (fromHud != null) return fromHud
        val cfg = ConfigRegistry.findById(modId)
        val fromConfig = cfg?.icon
        if (fromConfig != null) return fromConfig
    }
    return "qol"
}

@Composable
fun IslandFooter(left: String, right: String?) {
    val theme = localTheme.current
    // SpaceBetween pins the left text to the start edge and the right text to the end edge. When
    // the right text is absent, the left text still sits at the start.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 14.dp, top = 4.dp, end = 10.dp, bottom = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = left,
            color = theme.textColorSecondary,
            fontSize = 11.sp,
            maxLines = 1,
        )
        // Only null hides the right text. An empty string still adds a second child to the row.
        if (right != null) {
            Text(
                text = right,
                color = theme.textColorSecondary,
                fontSize = 11.sp,
                maxLines = 1,
            )
        }
    }
}

/**
 * The search half of the island. The query is run through the [SearchCorpus] over the HUD, mod,
 * option and keybind scopes, and each document becomes at most one hit: a HUD that is still among
 * [providers], a HUD preset that can be added, a mod, a shown keybind or an option row. The
 * [hudLabel] the caller passes in gives a HUD hit its title. Hits are kept once per key and grouped
 * by their kind.
 */
internal fun islandSearchHits(
    query: String,
    providers: Collection<Hud>,
    hudLabel: (Hud) -> String,
): List<IslandHit> {
    // A HUD the corpus hands back must still be a registered provider to become a HUD hit.
    val known = HashSet(providers)
    val hits = ArrayList<IslandHit>()
    // Keys are prefixed by kind, so a mod and an option with the same id never collide.
    val seen = HashSet<String>()
    val scopes = setOf(SearchScope.Huds, SearchScope.Mods, SearchScope.Options, SearchScope.Keybinds)
    for (document in SearchCorpus.search(query, scopes)) {
        val payload = document.payload
        val hit = when {
            // A Hud missing from known is not dropped here. It falls through to the scope branches
            // below, which may still turn it into another kind of hit.
            payload is Hud && payload in known -> {
                // A compat HUD counts as on screen only if this very instance is active. Any other
                // HUD counts as on screen when a HUD of its class is present.
                val onScreen = if (isCompatHud(payload)) payload in HudManager.activeInstances else HudManager.hasHudOfType(payload::class.java)
                IslandHit(
                    key = "hud:${System.identityHashCode(payload)}",
                    kind = IslandHitKind.Huds,
                    title = hudLabel(payload),
                    location = listOfNotNull(payload.configId?.let(::modNameFor), if (onScreen) translated("oneconfig.hud.island.on_screen", "On screen") else null)
                        .joinToString("  ·  ")
                        .takeIf { it.isNotBlank() },
                    icon = "hud",
                    hud = payload,
                )
            }
            payload is HudPreset -> {
                // A preset that can't be added is left out rather than offered to do nothing.
                if (!HudGroups.canAdd(payload)) continue
                IslandHit(
                    key = "preset:${payload.id}",
                    kind = IslandHitKind.Huds,
                    title = payload.name,
                    location = listOfNotNull(payload.libraryConfigId?.let(::modNameFor), translated("oneconfig.hud.island.group_title", "%d HUDs", payload.members.size))
                        .joinToString("  ·  "),
                    icon = payload.icon?.takeIf(::canRenderIcon) ?: "group",
                    preset = payload,
                )
            }
            // The branch order decides the kind. A document in several scopes becomes a mod hit
            // before a keybind hit, and a keybind hit before an option hit.
            SearchScope.Mods in document.scopes && payload is ConfigData -> {
                // A mod document with no title yields no hit, and the loop moves on.
                val title = document.metadata.title ?: continue
                IslandHit(
                    key = "mod:${payload.id}",
                    kind = IslandHitKind.Mods,
                    title = title,
                    location = null,
                    icon = payload.icon?.takeIf(::canRenderIcon) ?: "settings",
                ) { openMod(payload) }
            }
            SearchScope.Keybinds in document.scopes -> {
                // Keybinds that are not shown are skipped, even when their text matches.
                if (!isShownKeybind(payload)) continue
                val title = document.metadata.title ?: continue
                IslandHit(
                    key = "keybind:${document.id}",
                    kind = IslandHitKind.Keybinds,
                    title = title,
                    location = document.metadata.modTitle,
                    icon = "keyboard",
                ) { openKeybind(title) }
            }
            SearchScope.Options in document.scopes -> {
                val title = document.metadata.title ?: continue
                // A row that does not lead to this payload would open the wrong place, so the
                // document is skipped.
                val row = GlobalSettingIndex.rowOf(document)?.takeIf { row -> leadsTo(row, payload) }
                    ?: continue
                // The location names the mod and the group the row lives in.
                val location = listOfNotNull(row.modTitle, row.groupLabel?.takeIf { it.isNotBlank() })
                    .joinToString(" › ")
                    .takeIf { it.isNotBlank() }
                IslandHit(
                    key = "option:${document.id}",
                    kind = IslandHitKind.Settings,
                    title = title,
                    location = location,
                    icon = "settings",
                ) { openOption(row, payload) }
            }
            else -> null
        }
        // seen.add is false for a repeated key, so the first hit with a key wins and later ones
        // are dropped.
        if (hit != null && seen.add(hit.key)) hits.add(hit)
    }
    // The order the corpus hands back is kept within a kind.
    return hits.groupBy { it.kind }.toSortedMap(compareBy { it.ordinal }).values.flatten()
}

fun openModsPage() {
    OneConfigUI.open(ModsGraph)
}

/**
 * Opens the keybinds page with [query] queued as its search, so landing on the page shows the
 * matched bindings rather than the full list. The query is queued before the navigation acts.
 */
private fun openKeybind(query: String) {
    ShellController.shared.navigation.searchAfterNextNavigation(query)
    OneConfigUI.open(KeybindsGraph)
}

fun openPreferencesPage() {
    OneConfigUI.open(PreferencesGraph)
}

private fun openMod(mod: ConfigData) {
    // A mod's own onOpen takes the place of its config page, and the return skips the default
    // navigation.
    mod.onOpen?.let { it(); return }
    OneConfigUI.open(OneConfigDestination.ModConfig(OneConfigPages.modConfig(mod.id)))
}

/**
 * Opens the page a settings hit leads to, with the jump to [anchor] queued behind the navigation.
 * A row without a mod or mod id has no page to open.
 */
private fun openOption(row: SearchRow, anchor: Any?) {
    val id = row.mod?.id ?: return
    val route = when (val submenu = row.submenu) {
        // With no submenu, these two file ids open their own built-in pages instead of a generic
        // mod config route.
        null -> when (id) {
            "oneconfig.json" -> PreferencesGraph
            "themes.json" -> ThemesGraph
            else -> ModConfigRoute(id)
        }
        else -> ModConfigRoute(id, subPage = submenu)
    }
    // The jump is queued before open so that it applies to this navigation. With a null anchor the
    // page just opens at the top.
    anchor?.let { ShellController.shared.navigation.jumpAfterNextNavigation(it) }
    OneConfigUI.open(route)
}

/**
 * Search results of the HUD island: the hits for [query], computed live from [providers], or a
 * "no results" note when nothing matches. Nothing is shown for a blank query.
 */

@Composable
fun IslandSearchResults(
    query: String,
    providers: Collection<Hud>,
    hudLabel: (Hud) -> String,
    submittedQuery: String?,
    onSubmitHandled: () -> Unit,
    onHud: (Hud) -> Unit,
    onHudMod: (Hud) -> Unit,
    onPreset: (HudPreset) -> Unit,
    modifier: Modifier = Modifier,
) {
    val theme = LocalTheme.current
    val hits = remember { mutableStateOf(emptyList<IslandHit>()) }
    // Which query the standing `hits` answer. Blank until the first search completes; set to
    // null while the next one runs, so a result is never pinned to a query it wasn't computed for.
    val hitsQuery = remember { mutableStateOf<String?>("") }
    val revision = SearchCorpus.revision

    // Content is computed live, so the search reruns whenever the typed query, the providers or
    // the search corpus revision change. Runs on a worker dispatcher so the UI thread stays free
    // no matter how many entries there are.
    LaunchedEffect(query, providers, revision) {
        hitsQuery.value = null
        hits.value = if (query.isBlank()) emptyList()
        else withContext(Dispatchers.Default) { searchIslandHits(query, providers, hudLabel) }
        // This runs only after hits is assigned. If a newer key cancels the effect during the
        // search, hitsQuery stays null until the rerun completes.
        hitsQuery.value = query
    }

    /** Activates the hit for the current query. */
    fun IslandHit.activate() {
        islandSearchResultsActivate(query, onHud, onHudMod, onPreset, hitsQuery, this)
    }

    // Enter activates the top hit — but only once the results being looked at answer the query
    // that was submitted. Without that guard, Enter on a query typed this frame would act on the
    // previous query's stale top hit or its empty list.
    LaunchedEffect(submittedQuery, hitsQuery.value) {
        val submitted = submittedQuery ?: return@LaunchedEffect
        // Returning here without consuming the submission keeps it pending. This effect is keyed
        // on hitsQuery, so it runs again once the search for the current query lands.
        if (hitsQuery.value != query) return@LaunchedEffect
        // The submission is consumed even when it no longer matches the typed text, so an Enter
        // for an older query is dropped rather than replayed later.
        onSubmitHandled()
        if (submitted == query) {
            hits.value.firstOrNull()?.activate()
        }
    }

    // The early return comes after both effects, so they stay registered while the query is blank.
    if (query.isBlank()) return

    // This also holds while a search is running if the previous results were empty.
    if (hits.value.isEmpty()) {
        Text(
            text = translated("oneconfig.hud.island.no_results", "Nothing matches that search."),
            modifier = modifier.padding(horizontal = 14.dp, vertical = 14.dp),
            color = theme.textColorSecondary,
            fontSize = 12.sp,
        )
        return
    }

    LazyColumn(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        islandSearchResults(hits.value, theme, query, onHud, onHudMod, onPreset, hitsQuery)
    }
}

@Composable
private fun LauncherMark(modifier: Modifier = Modifier) {
    // If the SVG resource can't be loaded, nothing is drawn and no space is taken.
    val painter = rememberSvgResourcePainter(brandIconPath()) ?: return
    Box(modifier) {
        // Blurred, slightly lowered copy of the mark drawn underneath as a drop shadow
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier
                .width(LAUNCHER_MARK_WIDTH)
                .offset(y = 1.dp)
                .blur(6.dp, BlurredEdgeTreatment.Unbounded),
            colorFilter = ColorFilter.tint(LAUNCHER_SHADOW),
        )
        // Drawn after the shadow so the white mark sits on top of it; both use the same width so
        // the two copies line up.
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier.width(LAUNCHER_MARK_WIDTH),
            colorFilter = ColorFilter.tint(Color.White),
        )
    }
}

@Composable
private fun SearchHitRow(hit: IslandHit, onClick: () -> Unit) {
    val theme = localTheme.current
    val source = rememberInteractionSource()
    val hovered by source.collectIsHoveredAsState()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(36.dp)
            .clip(theme.buttonShape)
            .background(if (hovered) theme.textColor.copy(alpha = 0.07f) else Color.Transparent)
            .oneConfigClickable(
                label = hit.title,
                onClick = onClick,
                role = A11yRole.Button,
                interactionSource = source,
            )
            .padding(horizontal = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Icon(
            name = hit.icon,
            tint = theme.textColor,
            modifier = Modifier.size(16.dp),
        )
        // With fill = false the title takes only the width it needs; a long title is cut to one
        // line with an ellipsis.
        Text(
            text = hit.title,
            color = theme.textColor,
            fontSize = 13.sp,
            modifier = Modifier.weight(1f, fill = false),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.weight(0.01f))
        // The location is unweighted, so the Row measures it first and it keeps its full width
        // while the title shrinks.
        hit.location?.let { location ->
            Text(
                text = location,
                color = theme.textColorSecondary,
                fontSize = 11.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

@Composable
private fun LauncherButton(
    label: String,
    onClick: () -> Unit,
    enabled: Boolean,
    rim: () -> Float,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // One source feeds hover, press and the clickable, since the default indication is turned off.
    val source = rememberInteractionSource()
    val hovered by source.collectIsHoveredAsState()
    val pressed by source.collectIsPressedAsState()
    // Disabled buttons never show the hover tint or rim colour.
    val active = hovered && enabled
    val shape = OneConfigTheme.shape(LAUNCHER_RADIUS)
    val hover by Motion.animateFloatAsState(if (active) 1f else 0f, tween(120), "launcherHover")
    val theme = LocalTheme.current
    val rimColor = lerp(theme.borderColor, LAUNCHER_RIM_HOVER, hover)
    // The white wash peaks at 0.08 alpha when fully hovered; at hover 0.5 it is 0.04.
    val fill = 0.08f * hover
    val press by Motion.animateFloatAsState(
        if (pressed && enabled) 0.97f else 1f,
        tween(90),
        "launcherPress",
    )
    // graphicsLayer comes first so the press scale shrinks blur, fill, rim and content together
    // without changing layout. The clip comes after the rim drawing, so the strokes are not cut by
    // the shape.
    Box(
        modifier = modifier
            .graphicsLayer { scaleX = press; scaleY = press }
            .height(LAUNCHER_CONTROL)
            .backdropBlur(shape)
            .background(LAUNCHER_GLASS, shape)
            .drawWithContent {
                // Content is drawn first so the hover tint and rims sit on top of it.
                drawContent()
                val outline = shape.createOutline(size, layoutDirection, this)
                // Skipped while not hovered, so no zero-alpha layer is drawn.
                if (fill > 0f) drawOutline(outline, Color.White.copy(alpha = fill))
                // rim() is read here so its changes only trigger a redraw
                drawOutline(
                    outline,
                    rimColor.copy(alpha = 0.30f * rim().coerceIn(0f, 1f)),
                    style = Stroke(width = 1.5f),
                )
                // The solid 1px rim goes over the wider faint stroke, which shows as a soft glow
                // scaled by rim().
                drawOutline(
                    outline,
                    rimColor,
                    style = Stroke(width = 1f),
                )
            }
            .clip(shape)
            .oneConfigClickable(
                label,
                onClick,
                enabled = enabled,
                role = A11yRole.Button,
                indication = false,
                interactionSource = source,
            ),
        contentAlignment = Alignment.Center,
    ) {
        content()
    }
}

/** Progress of [t] through the span starting at [start] of [length], clamped to 0..1. */
private fun stage(t: Float, start: Float, length: Float): Float = ((t - start) / length).coerceIn(0f, 1f)

/**
 * The launcher: a backdrop canvas, the mark, and a row with the main button centred between the
 * [HudEditorLauncherSlot.Start] buttons of [extras] on its left and the [HudEditorLauncherSlot.End]
 * buttons on its right.
 *
 * @param onMods invoked when the centred button is activated.
 */
@Composable
fun HudLauncher(
    onMods: () -> Unit,
    extras: List<HudEditorLauncherButton>,
    interactive: Boolean,
    intro: () -> Float,
    modifier: Modifier = Modifier,
    markModifier: Modifier = Modifier,
    buttonsModifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    val riseDepth = with(density) { LAUNCHER_RISE.toPx() }
    val slideDepth = with(density) { LAUNCHER_SLIDE.toPx() }
    val irisRim: () -> Float = { EaseOutCubic.transform(stage(intro(), 0.15f, 0.5f)) }
    val modsLabel = translated("oneconfig.hud.island.mods", "Mods")
    val startButtons = extras.filter { it.slot == HudEditorLauncherSlot.Start }
    val endButtons = extras.filter { it.slot == HudEditorLauncherSlot.End }

    Layout(
        modifier = modifier,
        content = {
            Canvas(
                modifier = Modifier.size(LAUNCHER_DIM_WIDTH, LAUNCHER_DIM_HEIGHT)
                    .graphicsLayer { hudLauncherFade(intro) },
            ) { hudLauncherVignette() }
            LauncherMark(markModifier.graphicsLayer { hudLauncherRise(intro, riseDepth) })

            // Main button centred, start buttons mirrored to its left, end buttons to its right.
            Layout(
                modifier = buttonsModifier,
                content = {
                    LauncherButton(modsLabel, onMods, interactive, irisRim, Modifier.width(LAUNCHER_BUTTON_WIDTH)) { hudLauncherMods(modsLabel) }
                    startButtons.asReversed().forEach { HudLauncherSideButton(interactive, irisRim, intro, slideDepth, it, 1f) }
                    endButtons.forEach { HudLauncherSideButton(interactive, irisRim, intro, slideDepth, it, -1f) }
                },
                measurePolicy = remember(startButtons) {
                    MeasurePolicy { measurables, constraints ->
                        val loose = constraints.copy(minWidth = 0, minHeight = 0)
                        val gap = LAUNCHER_BUTTON_GAP.roundToPx()
                        val mainBtn = measurables[0].measure(loose)
                        // Children arrive in content order: the main button, then the start
                        // buttons reversed, then the end buttons. The split at 1 +
                        // startButtons.size relies on that order, so the policy is remembered
                        // against startButtons.
                        val start = measurables.subList(1, 1 + startButtons.size).map { it.measure(loose) }
                        val end = measurables.subList(1 + startButtons.size, measurables.size).map { it.measure(loose) }
                        // Both flanks take the wider side's width so the main button stays centred.
                        val side = maxOf(start.sumOf { it.width + gap }, end.sumOf { it.width + gap })
                        // The main button is always in this list, so maxOf never sees an empty
                        // list.
                        val height = (start + end + mainBtn).maxOf { it.height }
                        // With those widths and a 186 main button, the row is 186 + 186 × 2 = 558
                        // wide.
                        layout(mainBtn.width + side * 2, height) {
                            mainBtn.place(side, (height - mainBtn.height) / 2)
                            var x = side
                            // Start buttons are walked leftwards from the main button's left edge.
                            // The reversed list makes the first one placed sit nearest the main
                            // button.
                            start.forEach { x -= gap + it.width; it.place(x, (height - it.height) / 2) }
                            x = side + mainBtn.width
                            end.forEach { x += gap; it.place(x, (height - it.height) / 2); x += it.width }
                        }
                    }
                },
            )
        },
        measurePolicy = remember {
            MeasurePolicy { measurables, constraints ->
                val loose = constraints.copy(minWidth = 0, minHeight = 0)
                val placeables = measurables.map { it.measure(loose) }
                // The outer box takes the largest child on each axis and centres every child in
                // it.
                val width = placeables.maxOf { it.width }
                val height = placeables.maxOf { it.height }
                layout(width, height) {
                    placeables.forEach { it.place((width - it.width) / 2, (height - it.height) / 2) }
                }
            }
        },
    )
}

/** Opens a search hit, but only while the shown hits still belong to the current query. */
private fun islandSearchResultsActivate(
    query: String,
    onHud: (Hud) -> Unit,
    onHudMod: (Hud) -> Unit,
    onPreset: (HudPreset) -> Unit,
    hitsQuery: MutableState<String?>,
    hit: IslandHit,
) {
    // Hits computed for an earlier query are ignored, so a click that lands while results are
    // still catching up to new typing opens nothing.
    if (hitsQuery.value != query) return
    // The first non-null target wins, in the order hud, HUD mod, preset; only a hit with none of
    // them falls back to its own open().
    if (hit.hud != null) {
        onHud(hit.hud)
    } else if (hit.hudMod != null) {
        onHudMod(hit.hudMod)
    } else if (hit.preset != null) {
        onPreset(hit.preset)
    } else {
        hit.open()
    }
}

private fun launcherButtonHovered(hovered: State<Boolean>): Boolean {
    return hovered.value
}

private fun launcherButtonPressed(pressed: State<Boolean>): Boolean {
    return pressed.value
}

private fun launcherButtonHover(hover: State<Float>): Float {
    return hover.value
}

private fun launcherButtonPress(press: State<Float>): Float {
    return press.value
}

/** A known-HUD side button of the launcher. */
@Composable
private fun HudLauncherSideButton(
    interactive: Boolean,
    rim: () -> Float,
    intro: () -> Float,
    slide: Float,
    button: HudEditorLauncherButton,
    direction: Float,
) {
    LauncherButton(
        label = button.label,
        onClick = button.onClick,
        enabled = interactive,
        rim = rim,
        modifier = Modifier
            .width(LAUNCHER_CONTROL)
            .graphicsLayer { hudLauncherSideButtonSlide(intro, slide, direction) },
    ) {
        hudLauncherSideButton(button)
    }
}

/** Alpha of the island surface's first layer: it fades out over the first half of the progress. */
private fun hudIslandSurfaceFadeOut(progress: State<Float>, layer: GraphicsLayerScope) {
    // With progress 0.25 the alpha is 0.5, and from 0.5 on it stays 0. The clamp keeps alpha
    // within 0 to 1 for progress outside that range.
    layer.alpha = (1f - progress.value * 2f).coerceIn(0f, 1f)
}

/** Alpha of the island surface's second layer: it fades in over the second half of the progress. */
private fun hudIslandSurfaceFadeIn(progress: State<Float>, layer: GraphicsLayerScope) {
    // With progress 0.75 the alpha is 0.5, and up to 0.5 it stays 0. Both layers are fully
    // transparent at 0.5, so the two surfaces are never visible together.
    layer.alpha = (progress.value * 2f - 1f).coerceIn(0f, 1f)
}

@Composable
fun IslandIdleRow(
    onAdd: () -> Unit,
    onSearch: () -> Unit,
    onPreferences: () -> Unit,
    onCollapse: () -> Unit,
) {
    IslandScaffold(
        leading = {
            IslandBrand()
        },
        trailing = {
            IslandIconButton(
                icon = "up",
                label = translated("oneconfig.hud.island.collapse", "Hide the bar"),
                onClick = onCollapse,
            )
        },
    ) {
        // The three buttons share weight 1 each, so they split the row's remaining width equally.
        IslandButton(
            text = translated("oneconfig.hud.island.add", "Add HUD"),
            icon = "plus",
            onClick = onAdd,
            modifier = Modifier.weight(1f),
            style = ControlStyle.Primary,
        )
        IslandButton(
            text = translated("oneconfig.hud.island.search", "Search"),
            icon = "search",
            onClick = onSearch,
            modifier = Modifier.weight(1f),
            style = ControlStyle.Ghost,
        )
        IslandButton(
            text = translated("oneconfig.hud.island.preferences", "Preferences"),
            icon = "cog",
            onClick = onPreferences,
            modifier = Modifier.weight(1f),
            style = ControlStyle.Ghost,
        )
    }
}

/** Title slot of the HUD row. */
@Composable
private fun IslandHudRowTitle(info: IslandHudInfo) {
    IslandTitle(info.title, info.subtitle, Modifier.fillMaxWidth())
}

/** Collapse button of the HUD row. */
@Composable
private fun IslandHudRowCollapse(onCollapse: () -> Unit) {
    IslandIconButton(
        icon = "up",
        label = translated("oneconfig.hud.island.collapse", "Hide the bar"),
        onClick = onCollapse,
    )
}

@Composable
fun IslandHudRow(
    info: IslandHudInfo,
    onSettings: () -> Unit,
    onToggleHidden: () -> Unit,
    onDelete: () -> Unit,
    onCollapse: () -> Unit,
) {
    IslandScaffold(
        leading = { IslandHudRowTitle(info) },
        trailing = { IslandHudRowCollapse(onCollapse) },
    ) {
        // Every cell takes weight 1f, so the row splits evenly into three slots.
        IslandButton(
            translated("oneconfig.hud.menu.settings", "Settings"),
            "settings",
            onSettings,
            Modifier.weight(1f),
            ControlStyle.Primary,
        )
        // The label and icon follow info.hidden: a hidden element offers "Show" with the "eye-off"
        // icon.
        IslandButton(
            if (info.hidden) translated("oneconfig.hud.menu.show", "Show")
            else translated("oneconfig.hud.menu.hide", "Hide"),
            if (info.hidden) "eye-off" else "eye",
            onToggleHidden,
            Modifier.weight(1f),
            ControlStyle.Ghost,
        )
        if (info.canDelete) {
            IslandButton(
                translated("oneconfig.hud.island.remove", "Remove"),
                "trash",
                onDelete,
                Modifier.weight(1f),
                ControlStyle.Danger,
            )
        } else {
            // keeps the other buttons at the same width when there is no remove button
            Spacer(Modifier.weight(1f))
        }
    }
}

@Composable
fun IslandDragRow(info: IslandDragInfo) {
    val theme = LocalTheme.current
    // This row is passed no trailing slot, so it has no close button. The title shows the live X
    // and Y values.
    IslandScaffold(
        leading = { IslandTitle(info.title, "X ${info.x}  ·  Y ${info.y}", Modifier.fillMaxWidth()) },
    ) {
        // Each shortcut gets an equally weighted cell. Labels stay on one line and are cut with an
        // ellipsis when too long.
        for ((key, label) in info.shortcuts) {
            Row(
                Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                KeyCap(key)
                Text(
                    label,
                    color = theme.textColorSecondary,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

@Composable
fun IslandFieldRow(
    onClose: () -> Unit,
    field: @Composable RowScope.() -> Unit,
) {
    // The field lambda runs in RowScope, so it can size its own children with weight.
    IslandScaffold(
        trailing = { IslandCloseButton(onClose) },
        content = field,
    )
}

@Composable
private fun hudLauncherMods(mods: String) {
    Text(
        text = mods,
        style = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium, letterSpacing = 0.6.sp),
        color = Color.White,
    )
}

private fun GraphicsLayerScope.hudLauncherSideButtonSlide(intro: () -> Float, slide: Float, direction: Float) {
    val p = stage(intro(), 0.2f, 0.45f)
    val eased = EaseOutCubic.transform(p)
    alpha = eased
    // At eased 0 the button is transparent and offset by slide × direction. For example, slide 24,
    // direction -1 and eased 0.5 give -12 px.
    translationX = slide * direction * (1f - eased)
}

@Composable
private fun hudLauncherSideButton(button: HudEditorLauncherButton) {
    Icon(
        button.icon,
        tint = Color.White.copy(alpha = 0.85f),
        modifier = Modifier.size(18.dp),
    )
}

/** Scales the launcher button by its current press value. */
private fun GraphicsLayerScope.launcherButtonPressScale(press: State<Float>) {
    scaleX = press.value
    scaleY = press.value
}

/**
 * Draws the launcher button's white fill behind its content, then a one-pixel rim whose
 * alpha follows [rim].
 */
private fun ContentDrawScope.launcherButtonRim(
    shape: Shape,
    fill: Float,
    rimColor: Color,
    rim: () -> Float,
) {
    val outline = shape.createOutline(size, layoutDirection, this)
    drawOutline(outline, Color.White.copy(alpha = fill))
    // Content is drawn between the fill and the rim, so the fill stays behind it and the content
    // never covers the rim.
    drawContent()
    // Shrink the outline by the stroke width and shift it by half of it, so the stroke
    // stays fully inside the button's bounds.
    val stroke = 1.dp.toPx()
    // For example, a 100×40 px button at 2 px per dp gets a 2 px stroke and a 98×38 outline
    // shifted by 1, so the stroke's outer edge meets the bounds.
    val inset = Size(size.width - stroke, size.height - stroke)
    translate(stroke / 2f, stroke / 2f) {
        // The rim's alpha scales the colour's own alpha, so rim() of 0 hides the rim and 1 keeps
        // rimColor as given.
        drawOutline(
            shape.createOutline(inset, layoutDirection, this),
            rimColor.copy(alpha = rimColor.alpha * rim()),
            style = Stroke(stroke),
        )
    }
}

/**
 * Radial dim centred on the canvas, fading out to transparent at half of its shorter side.
 */
private fun DrawScope.hudLauncherVignette() {
    // For example, an 800×600 canvas gets a 300 px radius, and everything beyond it stays clear.
    drawRect(
        brush = Brush.radialGradient(
            0.0f to LAUNCHER_DIM,
            1.0f to Color.Transparent,
            center = center, radius = size.minDimension / 2f,
        ),
        size = size,
    )
}

private fun GraphicsLayerScope.hudLauncherFade(intro: () -> Float) {
    alpha = EaseOutCubic.transform(stage(intro(), 0f, 0.4f))
}

private fun GraphicsLayerScope.hudLauncherRise(intro: () -> Float, rise: Float) {
    val p = intro()
    val eased = EaseOutQuart.transform(p)
    // Fades in, rises by [rise] and scales up from 0.94 to full size.
    alpha = EaseOutCubic.transform(stage(p, 0f, 0.35f))
    // Offset and scale follow the full intro value, while alpha follows only its staged part. At
    // eased 0.5 the offset is rise / 2 and the scale is 0.97.
    translationY = rise * (1f - eased)
    scaleX = LAUNCHER_START_SCALE + 0.06f * eased
    scaleY = LAUNCHER_START_SCALE + 0.06f * eased
}

/**
 * Library search hits for the trimmed [query] across [providers].
 */
internal fun searchIslandHits(
    query: String,
    providers: Collection<Hud>,
    hudLabel: (Hud) -> String,
): List<IslandHit> = islandSearchHits(query.trim(), providers, hudLabel)

/**
 * Where a preset picked in the island's search puts its members: one under another at their HUDs' sizes, the whole
 * centred on the screen.
 */
private fun islandPresetPlacement(preset: HudPreset): (Hud) -> Pair<Float, Float> {
    val heights = preset.members.map { HudManager.getProvider(it)?.scaledHeight ?: 0f }
    val w = preset.members.maxOfOrNull { HudManager.getProvider(it)?.scaledWidth ?: 0f } ?: 0f
    val left = ((HudManager.guiScreenWidth - w) / 2f).coerceAtLeast(0f)
    val top = ((HudManager.guiScreenHeight - heights.sum()) / 2f).coerceAtLeast(0f)
    return { hud -> left to top + heights.take(preset.members.indexOfFirst { it.isInstance(hud) }.coerceAtLeast(0)).sum() }
}

/** Whether the island is folded into its pill: [collapseIsland] folds it, a tap on the pill unfolds it. */
private var islandCollapsed by mutableStateOf(false)

/** Folds the island into its pill. */
internal fun collapseIsland() {
    islandCollapsed = true
}

/**
 * The island at the top of the HUD editor, on [HudIslandSurface]: while [dragging] moves, its live position; with
 * HUDs selected, their row (Settings opens the settings panel through [onSettings], Show/Hide); else the idle row
 * (Add HUD through [onAdd], Search, Preferences). Search (also the search key, [HudDesignSession.Command.Search])
 * turns it into the search field with [IslandSearchResults] below it.
 */
@Composable
internal fun HudIsland(
    dragging: Hud?,
    onSettings: () -> Unit,
    onAdd: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val panel = remember { mutableStateOf(IslandPanel.None) }
    val query = remember { mutableStateOf("") }
    val submitted = remember { mutableStateOf<String?>(null) }
    val fieldFocus = remember { FocusRequester() }
    val closeSearch = {
        panel.value = IslandPanel.None
        query.value = ""
    }
    LaunchedEffect(HudDesignSession.commands.size) {
        if (HudDesignSession.commands.remove(HudDesignSession.Command.Search)) {
            islandCollapsed = false
            panel.value = IslandPanel.Search
        }
    }
    val selection = HudDesignSession.activeSelection
    HudIslandSurface(
        expanded = panel.value == IslandPanel.Search && query.value.isNotBlank(),
        collapsed = islandCollapsed,
        onExpand = { islandCollapsed = false },
        modifier = modifier,
    ) {
        when {
            panel.value == IslandPanel.Search -> {
                IslandFieldRow(onClose = closeSearch) {
                    SearchField(
                        query.value,
                        { query.value = it },
                        Modifier.weight(1f).trackTextInputFocus(),
                        placeholder = translated("oneconfig.hud.island.search", "Search"),
                        onSubmit = { submitted.value = query.value },
                        size = org.melmevik.design.ui.components.ControlSize.Compact,
                        focusRequester = fieldFocus,
                    )
                }
                LaunchedEffect(Unit) { runCatching { fieldFocus.requestFocus() } }
                IslandSearchResults(
                    query.value,
                    HudManager.providers(),
                    ::hudLabel,
                    submitted.value,
                    { submitted.value = null },
                    onHud = { hud ->
                        closeSearch()
                        HudDesignSession.activeSelection = listOf(HudManager.activeInstances.firstOrNull { it === hud } ?: return@IslandSearchResults)
                    },
                    onHudMod = { hud -> HudDesignSession.activeSelection = listOf(hud) },
                    onPreset = { preset ->
                        closeSearch()
                        val s = HudLibraryState
                        addPresetFromLibrary(
                            studioSelection, mutableStateOf(false), s.libraryVisible, s.pendingLibraryScroll, s.libraryModIntent,
                            s.libraryOtherIntent, s.libraryFilter, preset, islandPresetPlacement(preset),
                        )
                    },
                    modifier = Modifier.heightIn(max = ISLAND_LIBRARY_HEIGHT),
                )
            }
            dragging != null -> IslandDragRow(
                IslandDragInfo(
                    hudLabel(dragging),
                    dragging.x.roundToInt(),
                    dragging.y.roundToInt(),
                    listOf("Alt" to translated("oneconfig.hud.island.drag.free", "Place freely")),
                ),
            )
            selection.isNotEmpty() -> IslandHudRow(
                IslandHudInfo(
                    if (selection.size == 1) hudLabel(selection[0]) else translated("oneconfig.hud.island.group_title", "%d HUDs", selection.size),
                    selection[0].configId?.let(::modNameFor),
                    selection.all { it.effectivelyHidden },
                    false,
                ),
                onSettings = onSettings,
                onToggleHidden = { toggleHudVisibility(selection) },
                onDelete = {},
                onCollapse = ::collapseIsland,
            )
            else -> IslandIdleRow(
                onAdd = onAdd,
                onSearch = { panel.value = IslandPanel.Search },
                onPreferences = ::openPreferencesPage,
                onCollapse = ::collapseIsland,
            )
        }
    }
}

/**
 * The editor's [HudLauncher] at the bottom: Mods opens the mods page, beside it the buttons other mods register in
 * [HudEditorLauncherButtons]; it rises in over [LAUNCHER_INTRO_MS] when the editor opens.
 */
@Composable
internal fun HudEditorLauncher(modifier: Modifier = Modifier) {
    val intro = remember { Animatable(0f) }
    LaunchedEffect(Unit) { intro.animateTo(1f, tween(LAUNCHER_INTRO_MS)) }
    HudLauncher(
        onMods = ::openModsPage,
        extras = HudEditorLauncherButtons.all(),
        interactive = true,
        intro = { intro.value },
        modifier = modifier,
    )
}

/** SEARCH MODE results: hits grouped by kind, each row activates its hit. */
private fun LazyListScope.islandSearchResults(
    hits: List<IslandHit>,
    theme: UITheme,
    query: String,
    onHud: (Hud) -> Unit,
    onHudMod: (Hud) -> Unit,
    onPreset: (HudPreset) -> Unit,
    hitsQuery: MutableState<String?>,
) {
    val grouped = hits.groupBy { it.kind }
    // Groups are emitted in IslandHitKind declaration order, not hit order; a kind with no hits is
    // skipped entirely, so it gets no heading.
    IslandHitKind.entries.forEach { kind ->
        val list = grouped[kind] ?: return@forEach
        val top = 10.dp
        item {
            Text(
                kind.label.uppercase(), modifier = Modifier.padding(start = 10.dp, top = top, bottom = 6.dp),
                fontSize = 11.sp, color = theme.textColorSecondary,
            )
        }
        list.forEach { hit ->
            item(key = hit.key) {
                SearchHitRow(hit) { islandSearchResultsActivate(query, onHud, onHudMod, onPreset, hitsQuery, hit) }
            }
        }
    }
}
