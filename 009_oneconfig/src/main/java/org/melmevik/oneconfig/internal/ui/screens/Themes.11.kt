package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.internal.ThemeConfig
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.Tooltip
import org.melmevik.oneconfig.internal.ui.components.glassHover
import org.melmevik.oneconfig.internal.ui.components.keepSearchFocus
import org.melmevik.oneconfig.internal.ui.components.liquidGlass
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.sound.UiSoundEvent
import org.melmevik.oneconfig.internal.ui.sound.UiSounds
import org.melmevik.oneconfig.internal.ui.themes.GlassTint
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.UITheme
import org.melmevik.oneconfig.internal.ui.themes.isLight

/** Size of the card action buttons. */
private val CardActionSize = 24.dp

/** Glyph and hint (translation key, fallback) of each glass tint mode, by mode index. */
private val TintIcons     = listOf("droplet", "glass", "moon", "layers")
/**
 * Must stay the same length and order as `TintIcons`: index i picks both the glyph and the hint,
 * and a shorter list throws when indexed.
 */
private val TintHints     = listOf("clear" to "Clear", "smoke" to "Smoke", "night" to "Night", "obsidian" to "Obsidian")

@Composable
private fun CardActionButton(icon: String, hint: String, onClick: () -> Unit) {
    Tooltip(hint) {
        val theme = LocalTheme.current
        val interaction = rememberInteractionSource()
        val shape = theme.buttonShape
        // Drawn in `textColorSecondary`, the colour the card's other glyphs carry; hover
        // brightness comes from the shared `glassHover` treatment.
        Box(
            modifier = Modifier
                .size(CardActionSize)
                .liquidGlass(shape = shape)
                .background(theme.componentBackground, shape)
                .border(1.dp, theme.borderColor, shape)
                .glassHover(shape, 0.5.dp)
                // Keeps the search field focused while the button is used.
                .keepSearchFocus()
                .clickable(interactionSource = interaction, indication = null, onClick = onClick)
                .pointerHoverIcon(PointerIcon.Hand),
            contentAlignment = Alignment.Center,
        ) {
            // A 12.dp glyph centred in the 24.dp button leaves 6.dp on each side.
            Icon(icon, theme.textColorSecondary, modifier = Modifier.size(12.dp))
        }
    }
}

/**
 * The page caption: one line in the screen's secondary text colour.
 */
@Composable
fun ThemeCaption(text: String) {
    Text(text, color = LocalTheme.current.textColorSecondary, fontSize = 12.sp)
}

/**
 * The frame shared by the theme cards: title, preview, controls and footer, with the card's
 * action buttons in the bottom-right corner.
 */
@Composable
private fun ThemeCardShell(
    title: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    preview: @Composable () -> Unit,
    controls: @Composable () -> Unit,
    footer: @Composable () -> Unit,
    action: @Composable () -> Unit,
) {
    val theme = LocalTheme.current
    val shape = theme.glassShape
    val interaction = rememberInteractionSource()
    var hovering by remember { mutableStateOf(false) }
    var actionFocused by remember { mutableStateOf(false) }
    // The action buttons fade in while the card is hovered or one of them holds focus.
    val actionAlpha by animateFloatAsState(if (hovering || actionFocused) 1f else 0f)
    // The card box is the hit area for the whole card; its action buttons sit inside it and handle
    // their own clicks.
    Box(
        modifier = modifier
            // Keep the card sized by its grid cell rather than shrinking to its controls.
            .fillMaxWidth()
            .clip(shape)
            .liquidGlass(shape)
            .clickable(
                interactionSource = interaction,
                indication = null,
                onClick = {
                    UiSounds.play(UiSoundEvent.CLICK)
                    onClick()
                },
            )
            .pointerHoverIcon(PointerIcon.Hand)
            // Tracks whether the pointer is inside the card.
            .pointerInput(interaction) {
                // This loop never returns by itself; it stops only when the coroutine is
                // cancelled, when `interaction` changes or the card leaves composition.
                awaitPointerEventScope {
                    while (true) {
                        // The Initial pass sees each event before the card's children can consume
                        // it, so the pointer still counts as inside while it is over the controls
                        // or the action buttons. Exit events carry positions outside the bounds,
                        // which turns `hovering` back off.
                        val hovered = awaitPointerEvent(PointerEventPass.Initial)
                            .changes
                            .any { change ->
                                change.position.x in 0f..size.width.toFloat() &&
                                    change.position.y in 0f..size.height.toFloat()
                            }
                        // Written on every pointer event, including presses and moves, not only on
                        // enter and exit.
                        hovering = hovered
                    }
                }
            }
            .glassHover(shape),
    ) {
        // 18.dp on every side, with 14.dp between title, preview, controls and footer.
        Column(
            modifier = Modifier.padding(
                start = 18.dp,
                top = 18.dp,
                end = 18.dp,
                bottom = 18.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(title, color = theme.textColor, fontSize = 16.sp, fontWeight = FontWeight.Medium)
            preview()
            controls()
            footer()
        }
        // Declared after the Column, so it draws above the card content in the bottom-right
        // corner.
        Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 12.dp, bottom = 12.dp)
                .graphicsLayer {
                    // Alpha set in the graphics layer only changes drawing; layout and input of
                    // the buttons are unaffected.
                    alpha = actionAlpha
                }
                .onFocusChanged {
                    // `hasFocus` is also true when a descendant holds focus, so the buttons stay
                    // visible for keyboard use after the pointer leaves the card.
                    actionFocused = it.hasFocus
                },
        ) {
            action()
        }
    }
}

/**
 * The Light/Dark picker, rendered as a [SegmentGroup] with one segment per variant
 * (icon glyph + labelled hint per cell).
 */
@Composable
private fun VariantToggle(
    variants: List<UITheme>,
    shown: UITheme,
    onPick: (UITheme) -> Unit,
) {
    SegmentGroup {
        variants.forEach { variant ->
            val light = variant.isLight
            // Selection uses equality with `shown`; with an empty `variants` the group renders an
            // empty row.
            ToggleSegment(
                selected = variant == shown,
                icon = if (light) "sun" else "moon",
                hint = lightHint(light),
                onPick = { onPick(variant) },
            )
        }
    }
}

/** A row of [ToggleSegment]s. */
@Composable
fun SegmentGroup(content: @Composable () -> Unit) {
    Row { content() }
}

/** Human label for a tone, shared by the variant segments and their tooltips. */
fun lightHint(light: Boolean): String =
    if (light) translated("oneconfig.themes.tooltip.light", "Light")
    else translated("oneconfig.themes.tooltip.dark", "Dark")

/**
 * Glass tint picker: one segment per tint mode. Selection writes through [GlassTint] and
 * is saved in [ThemeConfig].
 */
@Composable
private fun TintToggle() {
    // Read during composition and compared with each index to mark the active segment.
    val selected = GlassTint.mode
    SegmentGroup {
        // The index i is the mode value passed to `GlassTint` and saved in `ThemeConfig`, so
        // reordering these lists changes what saved values mean.
        TintIcons.forEachIndexed { i, icon ->
            // Hints are translated under `oneconfig.themes.tooltip.tint.`.
            ToggleSegment(
                selected = i == selected,
                icon = icon,
                hint = translated("oneconfig.themes.tooltip.tint.${TintHints[i].first}", TintHints[i].second),
                onPick = {
                    GlassTint.setMode(i)
                    ThemeConfig.selectGlassTint(i)
                    UiSounds.play(UiSoundEvent.CLICK)
                },
            )
        }
    }
}
