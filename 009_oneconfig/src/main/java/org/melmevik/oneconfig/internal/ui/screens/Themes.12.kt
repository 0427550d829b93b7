/*
 * Builds themed Compose controls for a theme settings screen: an icon button with a hover tooltip,
 * a generic pill-shaped dropdown, and a row of accent swatches for one palette. Every control
 * reads its colors and shapes from LocalTheme.current while composing, so it follows theme
 * switches. The dropdown keeps its open flag in local remembered state and passes a choice out
 * through onPick. The swatch row writes the picked accent straight into PaletteAccent, saves it
 * through ThemeConfig and resyncs the notification theme.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.internal.ThemeConfig
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Icons
import org.melmevik.oneconfig.internal.ui.components.SimpleDropdownMenu
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.sound.UiSoundEvent
import org.melmevik.oneconfig.internal.ui.sound.UiSounds
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.PaletteAccent
import org.melmevik.oneconfig.internal.ui.themes.PaletteInfo
import org.melmevik.oneconfig.internal.ui.themes.ThemeRegistry
import org.melmevik.oneconfig.internal.ui.themes.accent
import org.melmevik.oneconfig.internal.ui.themes.contrastTextColor
import org.melmevik.oneconfig.internal.ui.themes.syncNotificationTheme

@Composable
fun SquareControlButton(icon: String, hint: String, onClick: () -> Unit) {
    // The body sits inside the tooltip area, so hovering anywhere on the button shows the hint.
    ThemeHint(hint) { SquareControlButtonBody(icon, onClick) }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ThemeHint(text: String, content: @Composable () -> Unit) {
    // TooltipArea is an experimental foundation API, which is why the function opts in to
    // ExperimentalFoundationApi.
    TooltipArea(
        tooltip = { Text(text, color = LocalTheme.current.textColor, fontSize = 12.sp) },
        content = content,
    )
}

@Composable
fun <T> ThemeDropdown(
    items: List<T>,
    shown: T,
    label: (T) -> String,
    onPick: (T) -> Unit,
) {
    val theme = LocalTheme.current
    // The open flag is remembered per call site, so it survives recomposition but resets to closed
    // when the dropdown leaves composition.
    var expanded by remember { mutableStateOf(false) }
    // One interaction source feeds both hoverable and clickable, so the hover flag drives the pill
    // background while indication = null keeps clicks from drawing a ripple.
    val interactionSource = rememberInteractionSource()
    val hovered by interactionSource.collectIsHoveredAsState()
    Box {
        Row(
            modifier = Modifier
                .clip(theme.pillShape)
                .background(if (hovered) theme.modCardBackground else theme.surfaceVariantColor, theme.pillShape)
                .border(1.dp, theme.borderColor, theme.pillShape)
                .hoverable(interactionSource)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = { expanded = true; UiSounds.play(UiSoundEvent.CLICK) }
                )
                .pointerHoverIcon(PointerIcon.Hand)
                .padding(horizontal = 14.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(label(shown), color = theme.headerTextColor, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Turning the chevron in a graphics layer flips it while the menu is open without
            // re-measuring the row.
            Box(Modifier.graphicsLayer { rotationZ = if (expanded) 180f else 0f }) {
                Icon(Icons.ChevronDown, tint = theme.textColor, modifier = Modifier.size(16.dp))
            }
        }
        SimpleDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
        ) {
            Column(
                modifier = Modifier
                    .width(200.dp)
                    .clip(theme.popupShape)
                    .background(theme.popupBackground, theme.popupShape)
                    .border(1.dp, theme.borderColor, theme.popupShape)
                    .padding(6.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                // Each row gets its own interaction source, so hovering one row highlights only
                // that row.
                items.forEach { item ->
                    val itemSource = rememberInteractionSource()
                    val itemHovered by itemSource.collectIsHoveredAsState()
                    // Selection uses equals. With shown = B, clicking B only closes the menu,
                    // while clicking C closes it and calls onPick(C). Equal duplicates in items
                    // would all show as selected.
                    val selected = item == shown
                    Text(
                        label(item),
                        color = if (selected) theme.accentTextColor else theme.textColor,
                        fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(
                                if (selected) accent
                                else if (itemHovered) theme.modCardBackground
                                else Color.Transparent,
                                theme.buttonShape,
                            )
                            .hoverable(itemSource)
                            .clickable(
                                interactionSource = itemSource,
                                indication = null,
                                onClick = {
                                    expanded = false
                                    if (!selected) onPick(item)
                                },
                            )
                            .pointerHoverIcon(PointerIcon.Hand)
                            .padding(horizontal = 10.dp, vertical = 7.dp)
                    )
                }
            }
        }
    }
}

@Composable
private fun PaletteAccentRow(palette: PaletteInfo) {
    // Negative entries are dropped because -1 is drawn separately as the first swatch. For accents
    // [-1, 0, 2] this gives swatches -1, 0, 2 with no repeated -1.
    val extras = palette.accents.filter { it >= 0 }
    // The stored accent is read once per composition, and every swatch compares its value against
    // this snapshot.
    val current = PaletteAccent.get(palette.group)
    Row(
        modifier = Modifier.padding(start = 6.dp, top = 4.dp, bottom = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // stores the picked accent, persists it and refreshes the notification theme
        val onPick: (Int) -> Unit = { value ->
            PaletteAccent.set(palette.group, value)
            ThemeConfig.savePaletteAccents()
            ThemeRegistry.activeTheme?.let(::syncNotificationTheme)
            UiSounds.play(UiSoundEvent.CLICK)
        }

        // Because it is a local composable, each call remembers its own interaction source, so
        // hover state is kept per swatch.
        @Composable
        fun swatch(value: Int) {
            // The comparison uses the accent value itself rather than the swatch's position, so it
            // still holds when negative extras have been filtered out.
            val selected = current == value
            val color = PaletteAccent.color(palette.group, value)
            val source = rememberInteractionSource()
            val hovered by source.collectIsHoveredAsState()
            // A 2 dp border is drawn in every state, so the swatch keeps the same size when it is
            // selected or hovered. Only the ring color changes: the contrast color when selected,
            // the swatch color at 0.6 alpha on hover, and fully transparent otherwise.
            Box(
                modifier = Modifier
                    .size(20.dp)
                    .clip(CircleShape)
                    .background(color)
                    .border(
                        2.dp,
                        if (selected) color.contrastTextColor() else color.copy(alpha = if (hovered) 0.6f else 0f),
                        CircleShape,
                    )
                    .hoverable(source)
                    .clickable(interactionSource = source, indication = null) { onPick(value) }
                    .pointerHoverIcon(PointerIcon.Hand),
                contentAlignment = Alignment.Center,
            ) {
                // The check mark uses the same contrast color as the selected ring, so it stays
                // readable against the swatch fill.
                if (selected) Icon(Icons.Check, tint = color.contrastTextColor(), modifier = Modifier.size(12.dp))
            }
        }
        // The -1 swatch is drawn unconditionally and first, whatever palette.accents holds. The
        // filtered extras follow in list order.
        swatch(-1)
        extras.forEach { swatch(it) }
    }
}
