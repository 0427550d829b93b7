/*
 * Builds the theme settings page: a grid of cards for the built-in theme families plus a
 * custom-theme slot, then a custom theme editor or pending code notice, an optional backdrop-glass
 * note and a sound theme picker. The page then continues with the config tree registered under
 * THEMES_ID. Themes() looks that tree up and hands ThemesHeader to ConfigScreen as its header.
 * ThemeCard and SoundThemeCard share one card look of a themed panel, an animated accent border
 * and a click control; ThemeCard builds on ThemeCardShell, SoundThemeCard repeats that styling
 * itself. The shared state is read and written here rather than owned: ThemeRegistry.activeTheme,
 * GlassTint.mode, PaletteAccent choices saved through ThemeConfig, and SoundThemeSelection.value.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import org.melmevik.design.ui.a11y.A11yRole
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.components.ControlSize
import org.melmevik.design.ui.components.EmptyState
import org.melmevik.design.ui.components.IconButton
import org.melmevik.design.ui.components.IconButtonStyle
import org.melmevik.design.ui.components.MenuAction
import org.melmevik.design.ui.components.MenuEntry
import org.melmevik.design.ui.components.Select
import org.melmevik.design.ui.components.TabItem
import org.melmevik.design.ui.components.UiText
import org.melmevik.design.ui.components.TabRow
import org.melmevik.design.ui.components.TabStyle
import org.melmevik.design.ui.components.TooltipBox
import org.melmevik.design.ui.components.TooltipPlacement
import org.melmevik.design.ui.components.contextMenu
import org.melmevik.design.ui.components.control
import org.melmevik.design.ui.components.hiddenUntilHover
import org.melmevik.design.ui.internal.components.Icon
import org.melmevik.design.ui.internal.components.hoverGlow
import org.melmevik.design.ui.components.rememberInteractionSource
import org.melmevik.design.ui.internal.themes.GlassTint
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.design.ui.internal.themes.PaletteAccent
import org.melmevik.design.ui.internal.themes.PaletteInfo
import org.melmevik.design.ui.internal.themes.UITheme
import org.melmevik.design.ui.internal.themes.accent
import org.melmevik.design.ui.internal.themes.animateAccentColorAsState
import org.melmevik.oneconfig.internal.ui.themes.isCustom
import org.melmevik.oneconfig.internal.ui.themes.localTheme
import org.melmevik.design.ui.internal.themes.palette
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.internal.ThemeConfig
import org.melmevik.oneconfig.internal.ui.api.ConfigRegistry
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.layout.FlexibleLayout
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.shell.PageGutter
import org.melmevik.oneconfig.internal.ui.sound.SoundThemeSelection
import org.melmevik.oneconfig.internal.ui.sound.UiSoundEvent
import org.melmevik.oneconfig.internal.ui.sound.UiSoundTheme
import org.melmevik.oneconfig.internal.ui.sound.UiSounds
import org.melmevik.oneconfig.internal.ui.themes.CustomThemes
import org.melmevik.oneconfig.internal.ui.themes.ThemeRegistry
import org.melmevik.oneconfig.internal.ui.themes.customSpec
import org.melmevik.oneconfig.internal.ui.themes.previewAsset

/**
 * Used both to look up the config tree and as the id handed to ConfigScreen; when no tree is
 * registered under it, the page shows an empty state below the header.
 */
internal const val THEMES_ID = "themes.json"

/**
 * Gap between cards on both axes, in the theme grid and in the sound card grid; it also enters the
 * column count formula in soundThemePickerContent.
 */
private val ThemeCardGap = 20.dp

/**
 * Also serves as the minimum height of a card's top row in ThemeCardShell, so that row is never
 * shorter than the preview image.
 */
val ThemePreviewWidth = 112.dp

val ThemePreviewHeight = 72.dp

private const val ThemeColumns = 3

/** Actions toolbar button size. */
private val CardActionSize = 22.dp

/** Maximum width of the theme select. */
private val ThemeSelectMaxWidth = 150.dp

/** Swatch square size and gap in the preview widget's accent row. */
private val AccentSwatchSize = 16.dp

private val AccentSwatchGap = 3.dp

/** Footer row height. */
private val ThemeFooterHeight = 18.dp

/** Gap between the footer and the title. */
private val ThemeFooterGap = 12.dp

/**
 * Narrowest width a sound card may get; soundThemePickerContent divides the available width by
 * this plus one gap to choose the column count.
 */
private val SoundCardMinWidth = 240.dp

/** Suffixes OneConfig gives the light and dark variants of a theme. */
private const val DARK_SUFFIX = " Dark"

/**
 * family strips DARK_SUFFIX first and then this one, so "Dusk Dark" and "Dusk Light" both map to
 * the family "Dusk".
 */
private const val LIGHT_SUFFIX = " Light"

/** One-line captions for the built-in families. */
private val FamilyCaptions = mapOf(
    "polyfrosted" to "Frosted panels, the OneConfig look",
    "polyglass" to "See-through glass over your game",
    "minecraft" to "Blocky, like the vanilla menus",
)

/**
 * The family is the name with the variant suffix cut off.
 */
private val UITheme.family: String
    get() = name.removeSuffix(DARK_SUFFIX).removeSuffix(LIGHT_SUFFIX)

/**
 * A segment's index in this list is the value stored in GlassTint.mode; TintToggle pairs each icon
 * with the TintHints entry at the same index, so both lists must keep the same order and TintHints
 * must be at least as long.
 */
private val TintIcons = listOf("layers", "paintbrush", "cloud")

/** Stable option ids and their chip titles. */
private val TintHints = listOf(
    "clear" to "Clear",
    "stained" to "Stained",
    "biome" to "Biome",
)

/**
 * value is the Int kept in SoundThemeSelection and passed to ThemeConfig.selectSoundTheme; key
 * builds translation keys. SoundThemeCard looks up values 1 and 2 with first(), so those entries
 * must stay, and the %s in option 0's caption is filled with the title of one of them.
 */
private val SoundThemeOptions = listOf(
    SoundThemeOption(0, "match", "Match Theme", "Follows your theme, now %s"),
    SoundThemeOption(1, "oneconfig", "OneConfig", "Soft, modern interface sounds"),
    SoundThemeOption(2, "minecraft", "Minecraft", "Classic Minecraft interface sounds"),
)

/**
 * Shows the header followed by an empty state when no themes tree is registered; otherwise shows
 * the full config screen with the header on top.
 */
@Composable
internal fun Themes() {
    val revision = ConfigRegistry.revision
    // A null tree still renders ThemesHeader, so the theme cards and the sound picker stay usable
    // even without theme settings.
    val tree = ConfigRegistry.findTree(THEMES_ID)
    if (tree == null) {
        Column(verticalArrangement = Arrangement.spacedBy(20.dp)) {
            ThemesHeader()
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                EmptyState(
                    title = translated("oneconfig.themes.empty", "No theme settings available"),
                    icon = "paintbrush",
                )
            }
        }
        // Returning here keeps the keyed block below for the non-null tree case only.
        return
    }
    // Recreate the screen whenever the registry revision or the tree changes.
    key(revision, tree) {
        // The header is passed as a lambda so ConfigScreen draws ThemesHeader above the settings
        // built from the tree.
        ConfigScreen(tree = tree, id = THEMES_ID, header = { ThemesHeader() })
    }
}

/**
 * Lays out, in order: the card grid, the custom editor or the pending code notice, the
 * backdrop-glass note when it applies, and the sound theme picker.
 */
@Composable
internal fun ThemesHeader() {
    Column(
        modifier = Modifier.padding(bottom = 12.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        // Built-in themes grouped by palette group or family; the trailing null slot is the custom theme card.
        val cards = ThemeRegistry.registry
            .filterNot { it.isCustom }
            .groupBy { it.palette?.group ?: it.family }
            .map { (family, variants) -> family to variants } + null

        // Shared notice state: CustomThemeCard writes a notice into it, and either
        // CustomThemeEditor (given it as noticeState) or the standalone ThemeCodeNotice below
        // shows it.
        val codeNotice = rememberThemeCodeNotice()

        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = PageGutter),
            verticalArrangement = Arrangement.spacedBy(ThemeCardGap),
        ) {
            // Three cards per row; for example four families plus the custom slot make five
            // entries, split into a row of three and a row of two.
            cards.chunked(3).forEach { row ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(ThemeCardGap),
                    verticalAlignment = Alignment.Top,
                ) {
                    // A null entry is the custom theme card, which is always last because it is
                    // appended after the mapped families.
                    row.forEach { card ->
                        if (card == null) {
                            // The card reports a notice through this callback, which stores it in
                            // the shared codeNotice state.
                            CustomThemeCard(
                                modifier = Modifier.weight(1f),
                            ) { notice -> codeNotice.value = notice }
                        } else {
                            ThemeCard(card.first, card.second, Modifier.weight(1f))
                        }
                    }
                    // Fills a short last row with weighted spacers; with two cards one spacer is
                    // added, so each card keeps one third of the width instead of stretching.
                    repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }

        // let returns the editor call's Unit, which is non-null, so the ?: branch runs only when
        // the active theme has no custom spec; a pending notice then shows on its own.
        LocalTheme.current.customSpec?.let { customSpec ->
            CustomThemeEditor(
                spec = customSpec,
                noticeState = codeNotice,
            )
        } ?: codeNotice.value?.let { notice ->
            Box(modifier = Modifier.padding(horizontal = PageGutter), contentAlignment = Alignment.TopStart) {
                // ThemeCodeNotice reports updates through this callback, which writes them back
                // into the shared state.
                ThemeCodeNotice(notice) { codeNotice.value = it }
            }
        }

        // The note appears only when the current screen reports no backdrop glass support.
        if (!Platform.screen().supportsBackdropGlass()) {
            Text(
                translated(
                    "oneconfig.themes.no_backdrop_glass",
                    "PolyGlass shows without frosted glass while VulkanMod is installed on this Minecraft version.",
                ),
                modifier = Modifier.padding(horizontal = PageGutter),
                color = LocalTheme.current.textColorSecondary,
            )
        }

        // The sound picker always comes last, after the cards and any notice.
        SoundThemePicker()
    }
}

/**
 * Lowercasing with Locale.ROOT keeps the lookup key independent of the user's locale; for example
 * "Dusk Sky" becomes "dusk_sky".
 */
private fun familyCaption(family: String): String {
    val key = family.lowercase(Locale.ROOT).replace(' ', '_')
    // Families without an entry in FamilyCaptions get an empty caption and skip the translation
    // lookup altogether.
    val fallback = FamilyCaptions[key] ?: return ""
    // The same key that picked the fallback also builds the translation key, so each listed family
    // has its own caption translation.
    return translated("oneconfig.themes.caption.$key", fallback)
}

/**
 * Footer caption in the secondary text color, at 12sp and limited to one line with an ellipsis so
 * long captions never wrap.
 */
@Composable
fun ThemeCaption(text: String) {
    Text(
        text = text,
        color = localTheme.current.textColorSecondary,
        fontSize = 12.sp,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

/**
 * Shared shell for theme cards: an accent-bordered themed panel containing a preview, a header
 * (title + optional hover action), the card controls and a footer. Clicking calls [onClick],
 * hovering or focusing the card reveals the [action], and the selected state shows a thicker
 * accent border.
 *
 * @param modifier layout modifier applied to the card.
 * @param preview themed preview swatch shown beside the header and controls.
 * @param menu optional context menu.
 */
@Composable
fun ThemeCardShell(
    title: String,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
    preview: @Composable () -> Unit,
    controls: @Composable () -> Unit,
    footer: @Composable () -> Unit,
    action: (@Composable (Modifier) -> Unit)? = null,
    menu: (() -> List<MenuEntry>)? = null,
) {
    // One interaction source feeds hover tracking, focus tracking and the click control, so
    // hovering or focusing the card reveals the action.
    val interaction = rememberInteractionSource()
    val theme = LocalTheme.current
    val hovered by interaction.collectIsHoveredAsState()
    val focused by interaction.collectIsFocusedAsState()
    // Tracked apart from the card's own focus, so the action stays visible while keyboard focus
    // sits on the action button itself.
    var actionFocused by remember { mutableStateOf(false) }

    // The border color animates with a spring between the accent for the selected card and the
    // theme border color for the others.
    val borderColor by animateAccentColorAsState(
        selected,
        if (selected) accent else theme.borderColor,
        Motion.spec(spring()),
    )
    // Selected cards get a thicker accent border than the 1dp separator used by unselected cards.
    val borderWidth by Motion.animateDpAsState(if (selected) 3.dp else 1.dp)

    // The glow, background and border come before hoverable and control, and the 12dp padding
    // comes last, so the inset lies inside the bordered, clickable area; the context menu is
    // attached only when menu is given.
    Column(
        modifier = modifier
            .hoverGlow(theme.backgroundShape)
            .background(theme.modCardBackground, theme.backgroundShape)
            .border(borderWidth, borderColor, theme.backgroundShape)
            .then(if (menu != null) Modifier.contextMenu(entries = menu) else Modifier)
            .hoverable(interaction)
            .control(
                label = title,
                interactionSource = interaction,
                selected = selected,
                shape = theme.backgroundShape,
                onClick = { onClick() },
            )
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(ThemeFooterGap),
    ) {
        // The minimum height of ThemePreviewHeight keeps the header and controls column at least
        // as tall as the preview.
        Row(
            modifier = Modifier.heightIn(ThemePreviewHeight),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            preview()

            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The header row has a fixed height of CardActionSize, so revealing the action
                // button does not change the card's layout.
                Row(
                    modifier = Modifier.fillMaxWidth().height(CardActionSize),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(title, modifier = Modifier.weight(1f), color = theme.textColor, fontSize = 15.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    if (action != null) {
                        // hasFocus is true when the box or anything inside it holds focus.
                        Box(Modifier.onFocusChanged { actionFocused = it.hasFocus }) {
                            // The action is revealed while the card is hovered, the card is
                            // focused, or focus is inside the action.
                            action(Modifier.hiddenUntilHover(hovered || focused || actionFocused))
                        }
                    }
                }
                // Card controls are laid out by FlexibleLayout with 6dp spacing on both axes.
                FlexibleLayout(horizontalSpacing = 6.dp, verticalSpacing = 6.dp) {
                    controls()
                }
            }
        }

        // The minimum footer height keeps cards with an empty caption as tall in the footer as
        // cards that show an accent row.
        Box(
            modifier = Modifier.fillMaxWidth().heightIn(ThemeFooterHeight),
            contentAlignment = Alignment.CenterStart,
        ) {
            footer()
        }
    }
}

// Segmented icon row; picking the already selected segment does nothing.
@Composable
fun <T> IconSegments(
    segments: List<IconSegment<T>>,
    selected: T,
    onSelect: (T) -> Unit,
) {
    // Each tab gets an empty literal label, so the segment's icon and its hint text carry its
    // meaning.
    TabRow(
        tabs = segments.map { TabItem(it.value, UiText.literal(""), icon = it.icon, tooltip = it.hint) },
        selected = selected,
        onSelect = { if (it != selected) onSelect(it) },
        style = TabStyle.Segmented,
        size = ControlSize.Compact,
        fill = false,
        tooltipPlacement = TooltipPlacement.AboveCenter,
    )
}

/**
 * Sun icon for light variants, moon for dark ones; each segment's value is the UITheme itself, so
 * the current segment is found by comparing against shown.
 */
@Composable
private fun VariantToggle(variants: List<UITheme>, shown: UITheme, onPick: (UITheme) -> Unit) =
    IconSegments(
        segments = variants.map {
            IconSegment(it, if (it.isLight) "sun" else "moon", lightHint(it.isLight))
        },
        selected = shown,
        onSelect = onPick,
    )

/**
 * Tooltip text for a light or dark variant, translated with "Light" and "Dark" as fallbacks.
 */
fun lightHint(light: Boolean): String =
    if (light) translated("oneconfig.themes.tooltip.light", "Light")
    else translated("oneconfig.themes.tooltip.dark", "Dark")

/**
 * Segment values are list indices 0 to 2 in TintIcons order, and picking one writes that index
 * straight into GlassTint.mode.
 */
@Composable
private fun TintToggle() {
    val segments = TintIcons.mapIndexed { index, icon ->
        val (key, fallback) = TintHints[index]
        IconSegment(index, icon, translated("oneconfig.themes.tooltip.tint.$key", fallback))
    }
    IconSegments(
        segments = segments,
        selected = GlassTint.mode,
        onSelect = { GlassTint.mode = it },
    )
}

/**
 * A compact dropdown capped at ThemeSelectMaxWidth; picking the option already shown does not call
 * onPick.
 */
@Composable
fun <T> ThemeSelect(items: List<T>, shown: T, label: (T) -> String, onPick: (T) -> Unit) {
    Select(
        selected = shown,
        options = items,
        onSelect = { if (it != shown) onPick(it) },
        modifier = Modifier.widthIn(max = ThemeSelectMaxWidth),
        label = label,
        size = ControlSize.Compact,
    )
}

/**
 * Reads the selected sound theme once and passes it down; BoxWithConstraints supplies the width
 * used to choose the number of columns.
 */
@Composable
private fun SoundThemePicker() {
    val theme = LocalTheme.current
    val selected = SoundThemeSelection.value
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            text = translated("oneconfig.themes.sound_theme.title", "Sound Theme"),
            color = theme.textColor,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.padding(horizontal = PageGutter),
        )
        BoxWithConstraints(modifier = Modifier.fillMaxWidth().padding(horizontal = PageGutter)) {
            // The scope is passed explicitly because the content lives in a separate function that
            // needs maxWidth.
            soundThemePickerContent(selected, this)
        }
    }
}

@Composable
private fun SoundThemeCard(
    option: SoundThemeOption,
    isSelected: Boolean,
    modifier: Modifier,
    onPick: () -> Unit,
) {
    val theme = LocalTheme.current
    val matched = UiSoundTheme.of(theme)
    // Options 1 and 2 show the light or dark preview that matches the current theme's brightness;
    // option 0 shows the current theme's own preview.
    val preview = when (option.value) {
        1 -> if (theme.isLight) "polyfrosted-light" else "polyfrosted-dark"
        2 -> if (theme.isLight) "minecraft-light" else "minecraft-dark"
        else -> theme.previewAsset
    }
    // The custom caption names the built-in sound theme that matches the current UI theme.
    val caption = if (option.value == 0) {
        // A matched MINECRAFT sound theme selects option 2 and anything else selects option 1;
        // that option's translated title fills the %s in the caption.
        val now = SoundThemeOptions.first { it.value == if (matched == UiSoundTheme.MINECRAFT) 2 else 1 }
        "oneconfig.themes.sound_theme.${option.key}.caption".translated(
            option.caption,
            *arrayOf("oneconfig.themes.sound_theme.${now.key}".translated(now.title)),
        )
    } else {
        "oneconfig.themes.sound_theme.${option.key}.caption".translated(option.caption)
    }
    // Translation keys follow the pattern oneconfig.themes.sound_theme.<key>, with the option's
    // title as the fallback.
    val title = "oneconfig.themes.sound_theme.${option.key}".translated(option.title)

    // Same selected styling as ThemeCardShell: a spring-animated accent border that is 3dp when
    // selected and 1dp otherwise.
    val borderColor by animateAccentColorAsState(
        isSelected,
        targetValue = if (isSelected) accent else theme.borderColor,
        animationSpec = Motion.spec(spring()),
    )
    val borderWidth by Motion.animateDpAsState(if (isSelected) 3.dp else 1.dp)

    // The RadioButton role together with the selected flag presents the three cards as a
    // single-choice group.
    Row(
        modifier = modifier
            .hoverGlow(theme.backgroundShape)
            .background(theme.modCardBackground, theme.backgroundShape)
            .border(
                borderWidth,
                borderColor,
                theme.backgroundShape,
            )
            .control(
                label = title,
                onClick = onPick,
                role = A11yRole.RadioButton,
                selected = isSelected,
                shape = theme.backgroundShape,
            )
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(contentAlignment = Alignment.BottomEnd) {
            Image(
                painter = painterResource("/assets/oneconfig/images/$preview.svg"),
                contentDescription = null,
                modifier = Modifier.size(70.dp, 45.dp),
            )
            // Only the "match" option gets the accent badge with a paintbrush over the corner of
            // its preview.
            if (option.value == 0) {
                Box(
                    modifier = Modifier
                        .padding(3.dp)
                        .size(18.dp)
                        .background(accent, theme.buttonShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon("paintbrush", tint = theme.accentTextColor, modifier = Modifier.size(11.dp))
                }
            }
        }
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(title, color = theme.textColor, fontSize = 14.sp,
                fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The caption may use two lines before it is cut with an ellipsis; the title gets one.
            Text(caption, color = theme.textColorSecondary, fontSize = 12.sp,
                maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }
}

/**
 * One card per family; variants are the themes grouped under that family or palette group in
 * ThemesHeader.
 */
@Composable
private fun ThemeCard(family: String, variants: List<UITheme>, modifier: Modifier) {
    val active = ThemeRegistry.activeTheme
    // The card counts as selected when any of its variants is the active theme.
    val isSelected = variants.any { it == active }
    // Remembered per family only, so it starts on the active variant (or the first one) and then
    // keeps the user's pick across later activation changes; for example, with "Dusk Dark" active
    // it starts as "Dusk Dark".
    var pickedName by remember(family) {
        mutableStateOf(variants.firstOrNull { it == active }?.name ?: variants.first().name)
    }
    // Falls back to the first variant if the picked name is no longer among the variants.
    val shown = variants.firstOrNull { it.name == pickedName } ?: variants.first()
    val palette = shown.palette
    // Picking a variant only switches the active theme when this family is already the active one.
    val onVariant: (UITheme) -> Unit = { variant ->
        pickedName = variant.name
        if (isSelected) {
            ThemeRegistry.activate(variant)
        }
    }
    // Clicking the card activates whichever variant the card currently shows, which is how an
    // inactive family becomes active.
    ThemeCardShell(
        title = family,
        selected = isSelected,
        modifier = modifier,
        onClick = { ThemeRegistry.activate(shown) },
        preview = {
            Image(
                painterResource("/assets/oneconfig/images/" + shown.previewImage + ".svg"),
                null,
                Modifier.size(ThemePreviewWidth, ThemePreviewHeight),
            )
        },
        controls = {
            if (palette != null && variants.size > 2) {
                // A dropdown is used when the family has a palette and more than two variants;
                // otherwise a glass theme gets the tint toggle, and any family with two or more
                // variants gets the light and dark toggle.
                ThemeSelect(variants, shown, { it.palette?.label ?: it.name }, onVariant)
            } else {
                if (shown.isPolyGlass) {
                    TintToggle()
                }
                if (variants.size > 1) {
                    VariantToggle(variants, shown, onVariant)
                }
            }
        },
        footer = {
            if (palette != null) {
                // Palette families show accent swatches in the footer; the others show their
                // one-line caption.
                PaletteAccentRow(palette)
            } else {
                ThemeCaption(familyCaption(family))
            }
        },
        action = { actionModifier ->
            val fullyLoaded = CustomThemes.specs.size >= 8
            IconButton(
                icon = "copy-plus",
                contentDescription = if (fullyLoaded) fullMessage() else translated("oneconfig.themes.tooltip.make_copy", "Make a custom copy"),
                onClick = { createCustomFrom(shown) },
                modifier = actionModifier.size(CardActionSize),
                style = IconButtonStyle.Framed,
                size = ControlSize.Compact,
                tooltipPlacement = TooltipPlacement.AboveCenter,
            )
        },
        menu = {
            val fullyLoaded = CustomThemes.specs.size >= 8
            listOf(
                MenuAction(label = translated("oneconfig.themes.menu.activate", "Activate"), icon = "check-circle", onClick = { ThemeRegistry.activate(shown) }, enabled = !isSelected),
                MenuAction(label = translated("oneconfig.themes.tooltip.make_copy", "Make a custom copy"), icon = "copy-plus", onClick = { createCustomFrom(shown) }, enabled = !fullyLoaded, disabledReason = if (fullyLoaded) fullMessage() else null),
            )
        },
    )
}

@Composable
private fun PaletteAccentRow(palette: PaletteInfo) {
    // The local copy is keyed on the palette group and seeded from PaletteAccent, so the ring
    // moves at once while set() and savePaletteAccents() store the choice.
    var current by remember(palette.group) { mutableStateOf(PaletteAccent.choice(palette.group)) }
    val choice = current
    val pick: (Int) -> Unit = {
        current = it
        PaletteAccent.set(palette.group, it)
        ThemeConfig.savePaletteAccents()
    }
    val circle: Shape = CircleShape
    Row(
        modifier = Modifier.padding(start = 46.dp, top = 6.dp, bottom = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Because && binds tighter than ||, a swatch is also ringed when the choice is RECOMMENDED
        // and its index is defaultAccent; for example, with defaultAccent 1 and no explicit pick,
        // the second swatch is selected.
        palette.accents.forEachIndexed { index, accent ->
            AccentSwatch(
                hint = accent.name,
                selected = choice == index || choice == PaletteAccent.RECOMMENDED && index == palette.defaultAccent,
                onPick = { pick(index) }
            ) { Box(Modifier.fillMaxSize().background(accent.color, circle)) }
        }
        // Extra swatch that follows the player's own accent instead of a palette entry
        AccentSwatch(
            hint = translated("oneconfig.themes.tooltip.player_accent", "Use my accent"),
            selected = choice == PaletteAccent.PLAYER,
            onPick = { pick(PaletteAccent.PLAYER) }
        ) {
            // The player swatch is a circle in the component background color with a small
            // profiles icon in its center.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(localTheme.current.componentBackground, circle),
                contentAlignment = Alignment.Center
            ) {
                Icon("profiles", localTheme.current.textColor, Modifier.size(8.dp))
            }
        }
    }
}

/**
 * A selected swatch gets a 2dp ring in the text color and a 3dp inset, while an unselected one
 * gets a transparent 1dp ring and a 2dp inset, so the fill shrinks slightly inside the ring when
 * selected.
 */
@Composable
private fun AccentSwatch(hint: String, selected: Boolean, onPick: () -> Unit, fill: @Composable () -> Unit) {
    val theme = localTheme.current
    val circle: Shape = CircleShape
    Box(
        modifier = Modifier
            .size(AccentSwatchSize)
            .border(
                if (selected) 2.dp else 1.dp,
                if (selected) theme.textColor else Color.Transparent,
                circle
            )
            .padding(if (selected) 3.dp else 2.dp)
            .control(hint, onPick, A11yRole.RadioButton, !selected, selected, shape = circle)
    ) { fill() }
}

/**
 * For example, a maxWidth of 700dp gives (700+20)/(240+20) ≈ 2.77, so 2 columns; 1000dp gives
 * about 3.92, so 3; 200dp gives about 0.85, which truncates to 0 and is raised to 1 by coerceIn.
 */
@Composable
private fun soundThemePickerContent(selected: Int, scope: BoxWithConstraintsScope) {
    // As many cards per row as fit at their minimum width, counting one gap per card.
    val columns = ((scope.maxWidth + ThemeCardGap) / (SoundCardMinWidth + ThemeCardGap))
        .toInt()
        .coerceIn(1, SoundThemeOptions.size)
    Column(verticalArrangement = Arrangement.spacedBy(ThemeCardGap)) {
        // Rows hold `columns` cards each, and the last row may be shorter.
        SoundThemeOptions.chunked(columns).forEach { rowOptions ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(ThemeCardGap),
                verticalAlignment = Alignment.Top,
            ) {
                // The remember is keyed on selected, so the click handler is rebuilt and always
                // compares against the current selection.
                rowOptions.forEach { opt ->
                    val onPick = remember(selected, opt) {
                        {
                            // Choosing the sound theme that is already selected only plays a click
                            // sound.
                            if (selected == opt.value) {
                                UiSounds.play(UiSoundEvent.CLICK)
                            } else {
                                // The local selection is updated before the choice is passed to
                                // ThemeConfig.selectSoundTheme.
                                SoundThemeSelection.value = opt.value
                                ThemeConfig.selectSoundTheme(opt.value)
                            }
                        }
                    }
                    // Each card gets equal weight, so all cards in a row share its width.
                    SoundThemeCard(opt, opt.value == selected, Modifier.weight(1f), onPick)
                }
                // Pad a short last row so its cards keep the same width as the others.
                repeat(columns - rowOptions.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}
