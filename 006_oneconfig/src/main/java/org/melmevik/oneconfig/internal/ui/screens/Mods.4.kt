package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.config.v1.Tree
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.api.ui.v1.ReadOnlyModToggle
import org.melmevik.oneconfig.api.ui.v1.components.Confirm
import org.melmevik.oneconfig.api.ui.v1.components.MenuAction
import org.melmevik.oneconfig.api.ui.v1.components.MenuEntry
import org.melmevik.oneconfig.api.ui.v1.components.MenuSeparator
import org.melmevik.oneconfig.api.ui.v1.components.ModCardMenuContributors
import org.melmevik.oneconfig.internal.ui.api.ConfigData
import org.melmevik.oneconfig.internal.ui.api.ConfigRegistry
import org.melmevik.oneconfig.internal.ui.api.ConfigSource
import org.melmevik.oneconfig.internal.ui.api.ModFavorites
import org.melmevik.oneconfig.internal.ui.api.ModGridEntry
import org.melmevik.oneconfig.internal.ui.api.ModHidden
import org.melmevik.oneconfig.internal.ui.api.ModOrder
import org.melmevik.oneconfig.internal.ui.api.ModSortStore
import org.melmevik.oneconfig.internal.ui.api.PropertyModToggle
import org.melmevik.oneconfig.internal.ui.api.modCardOrder
import org.melmevik.oneconfig.internal.ui.api.modFavoriteAt
import org.melmevik.oneconfig.internal.ui.api.modGroupBounds
import org.melmevik.oneconfig.internal.ui.components.ModToggleFlips
import org.melmevik.oneconfig.internal.ui.components.asRenderText
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.components.settings.identitySet
import org.melmevik.oneconfig.internal.ui.components.settings.resetTree
import org.melmevik.oneconfig.internal.ui.shell.ShellNavigation
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.utils.v1.ClipboardHelper

private fun modCardMenu(mod: ConfigData, navigation: ShellNavigation): List<MenuEntry> {
    val toggle = mod.toggle
    val favorite = ModFavorites.isFavorite(mod.id)
    val hidden = ModHidden.isHidden(mod.id)
    val tree = ConfigRegistry.findTree(mod.id)
    // only OneConfig trees that aren't marked ui_only can be reset from here
    val resettable = mod.source == ConfigSource.OC && tree != null &&
        tree.getMetadata<Any?>("ui_only") != true
    // anything it draws on the hud, either as a provider or as a placed instance
    val hasHud = HudManager.providers().any { it.configId == mod.id } ||
        HudManager.instances().any { it.configId == mod.id }
    val contributed = ModCardMenuContributors.entriesFor(mod.id)
    val rows = mutableListOf<MenuEntry>()

    rows += MenuAction(
        text = "oneconfig.mods.menu.open".translated("Open settings"),
        onTrigger = { openModCard(mod, navigation) },
        iconName = "settings",
        enabled = mod.onOpen != null || mod.source == ConfigSource.OC,
    )
    rows += MenuAction(
        text = if (favorite) "oneconfig.mods.menu.unfavorite".translated("Remove from favorites")
            else "oneconfig.mods.menu.favorite".translated("Add to favorites"),
        onTrigger = { ModFavorites.toggle(mod.id) },
        iconName = if (favorite) "star-filled" else "star",
    )
    rows += MenuAction(
        text = if (hidden) "oneconfig.mods.menu.show".translated("Show mod")
            else "oneconfig.mods.menu.hide".translated("Hide mod"),
        onTrigger = { ModHidden.toggle(mod.id) },
        iconName = if (hidden) "eye" else "eye-off",
    )
    if (toggle != null) {
        // Read once when the menu is built, so the label, icon and flip all use this snapshot even
        // if the state changes while the menu is open.
        val on = toggle.isEnabled()
        // A read-only toggle shows a disabled row. A blank lockedReason falls back to the generic
        // message.
        rows += MenuAction(
            text = if (on) "oneconfig.mods.menu.disable".translated("Disable")
                else "oneconfig.mods.menu.enable".translated("Enable"),
            onTrigger = {
                if (!on && toggle.needsSetup()) {
                    // Turning on a mod that still needs setup opens its card instead of switching
                    // it on. Turning it off always flips it directly.
                    openModCard(mod, navigation)
                } else {
                    toggle.setEnabled(!on)
                    // Counted only on a direct flip, not when the card is opened for setup.
                    ModToggleFlips.count++
                }
            },
            iconName = if (on) "x-circle" else "check-circle",
            enabled = toggle !is ReadOnlyModToggle,
            disabledReason = (toggle as? ReadOnlyModToggle)?.lockedReason?.ifBlank { null }
                ?: "oneconfig.mods.toggle.locked".translated(
                    "This mod is switched on and off somewhere else."),
        )
    }

    // Only added when a row follows, so the menu never shows an empty section.
    if (hasHud || resettable) rows += MenuSeparator

    if (hasHud) {
        rows += MenuAction(
            text = "oneconfig.mods.menu.hud_editor".translated("Open HUD editor"),
            onTrigger = { HudManager.openEditor() },
            iconName = "hud",
        )
    }
    // resettable already requires tree to be non-null, which lets it pass as a Tree here.
    if (resettable) rows += MenuAction(
        text = "oneconfig.mods.menu.reset".translated("Reset to defaults"),
        onTrigger = { confirmReset(mod, tree) },
        iconName = "refresh",
        destructive = true,
    )

    rows += MenuSeparator
    // Always present, so the menu never ends in a bare separator.
    rows += MenuAction(
        text = "oneconfig.mods.menu.copy_id".translated("Copy mod id"),
        onTrigger = { ClipboardHelper.setString(mod.id) },
        iconName = "copy",
        shortcut = mod.id,
    )

    // entries other systems contributed for this mod
    if (contributed.isNotEmpty()) {
        // Contributed entries always come last, in their own section.
        rows += MenuSeparator
        rows += contributed
    }
    return rows
}

fun confirmReset(mod: ConfigData, tree: Tree) {
    // the card's own switch lives in this tree; keep it out of the reset
    val ownSwitch = (mod.toggle as? PropertyModToggle)?.property
    // Nothing is reset unless the user confirms.
    Confirm.ask(
        title = "oneconfig.mods.menu.reset.title".translated("Reset %s?", mod.title.asRenderText()),
        body = "oneconfig.mods.menu.reset.text".translated(
            "Every setting of this mod goes back to its default. This can't be undone."),
        confirmText = "oneconfig.mods.menu.reset.confirm".translated("Reset settings"),
        onConfirm = {
            resetTree(tree, identitySet().also { excluded ->
                if (ownSwitch != null) excluded += ownSwitch
            })
        },
        iconName = "refresh",
    )
}

/**
 * applies a drop at [index]: matches the card's favorite state to the section it landed in,
 * then, unless sorting is alphabetical, saves its group's new order as a custom order (see [ModOrder]).
 */
private fun commitDrop(entries: List<ModGridEntry>, index: Int) {
    // An index out of range, or an entry that isn't a card (such as a header), makes the drop a
    // no-op.
    val card = entries.getOrNull(index) as? ModGridEntry.Card ?: return
    val dropped = card.data
    // the section the card now sits in decides whether it's a favorite
    if (entries.modFavoriteAt(index, ModFavorites::isFavorite) != ModFavorites.isFavorite(dropped.id))
        ModFavorites.toggle(dropped.id)
    // The favorite change above is still kept when sorting is alphabetical.
    if (ModSortStore.alphabetical) return // alphabetical sorting has no order to save
    // the ids of the cards in the drop's group, in grid order
    val slice = entries.slice(modGroupBounds(entries, index))
    val group = slice.filterIsInstance<ModGridEntry.Card>().map { it.data.id }
    // the current order of all mod cards
    val shown = ConfigRegistry.modCardConfigs.sortedWith(modCardOrder()).map { it.id }
    val members = group.toSet()
    // Example: shown [a, b, c, d] and group [c, a] filter to [a, c], which differs from [c, a], so
    // the new order is saved.
    if (shown.filter(members::contains) == group) return // order unchanged, nothing to save
    ModOrder.reorder(group, shown)
    // Switch to custom sorting so the saved order is the one displayed.
    ModSortStore.select("custom")
}

/** outline of the slot a dragged card would drop into */
@Composable
private fun Modifier.dropSlotOutline(favorite: Boolean, alpha: () -> Float): Modifier {
    val theme = LocalTheme.current
    val shape = theme.modCardShape
    val color = if (favorite) theme.favoriteColor else theme.textColorSecondary
    // alpha is read on each draw, so an animated alpha repaints without rebuilding the cache. A
    // new shape, color or alpha lambda rebuilds it.
    val draw = remember(shape, alpha, color) {
        { drawSpace: CacheDrawScope ->
            val outline = shape.createOutline(drawSpace.size, drawSpace.layoutDirection, drawSpace)
            drawSpace.onDrawWithContent {
                drawContent()
                // Drawn after the content so the outline sits on top. The 1dp stroke converts to
                // pixels with the current density.
                drawOutline(outline, color, alpha = alpha(), style = Stroke(1.dp.toPx()))
            }
        }
    }
    return drawWithCache(draw)
}
