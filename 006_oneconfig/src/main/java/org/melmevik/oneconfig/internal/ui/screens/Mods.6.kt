package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import org.melmevik.oneconfig.api.ui.v1.a11y.Motion
import org.melmevik.oneconfig.api.ui.v1.components.InteractionStateSource
import org.melmevik.oneconfig.internal.ui.api.ConfigData
import org.melmevik.oneconfig.internal.ui.api.ModFavorites
import org.melmevik.oneconfig.internal.ui.api.ModHidden
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.localTheme

@Composable
private fun FavoriteStar(
    mod: ConfigData,
    favorite: Boolean,
    cardInteractions: InteractionStateSource,
    hoverHint: Boolean,
    interactive: Boolean,
    modifier: Modifier = Modifier,
) {
    val theme = localTheme.current
    val cardHovered = cardInteractions.hovered
    val color by Motion.animateColorAsState(if (favorite) theme.favoriteColor else theme.textColor)
    // Kept as a State rather than a delegated value, so reading it is left to the draw-cache
    // block; reading it here would recompose the star on every animation frame. It animates from 0
    // (not a favorite) to 1 (favorite).
    val glowState = Motion.animateFloatAsState(if (favorite) 1f else 0f)
    // The glow color never changes; only its strength, taken from glowState, does.
    val glowColor = theme.favoriteColor
    val icon = if (favorite) "star-filled" else "star"
    // The label names what a click will do, so it is the opposite of the current state.
    val label = if (favorite)
        translated("oneconfig.mods.menu.unfavorite", "Remove from favorites")
    else
        translated("oneconfig.mods.menu.favorite", "Add to favorites")
    // An unfavorited star shows only on card hover (when hoverHint is set); a favorite stays visible.
    CardCornerToggle(
        modifier = modifier.drawWithCache { favoriteStarDrawResult(glowColor, glowState, this) },
        icon = icon,
        label = label,
        color = color,
        shown = favorite || (hoverHint && cardHovered),
        shape = cardCornerShape(),
        emphasized = favorite,
        interactive = interactive,
    ) { ModFavorites.toggle(mod.id) }
}

/** Eye toggle that hides/un-hides the mod; visible only on card hover, or persistently when the
 *  mod is already hidden (a lit icon so it can be spotted/un-hidden). */
@Composable
private fun HideToggle(
    mod: ConfigData,
    cardInteractions: InteractionStateSource,
    interactive: Boolean,
    modifier: Modifier = Modifier,
) {
    // Icon, label, emphasis and visibility all follow this one flag.
    val hidden = ModHidden.isHidden(mod.id)
    val cardHovered = cardInteractions.hovered
    val color = localTheme.current.textColor
    // Visible on card hover, or always while the mod is hidden so the toggle can be spotted.
    val shown = hidden || cardHovered
    CardCornerToggle(
        modifier = modifier,
        icon = if (hidden) "eye-off" else "eye",
        label = if (hidden)
            translated("oneconfig.mods.menu.show", "Show mod")
        else
            translated("oneconfig.mods.menu.hide", "Hide mod"),
        color = color,
        shown = shown,
        emphasized = hidden,
        interactive = interactive,
    ) { ModHidden.toggle(mod.id) }
}
