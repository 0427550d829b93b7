/*
 * Renders a compact, framed plus button whose open state belongs to the caller: a click reports
 * the flipped state through onOpenChange, and while open a dropdown lists themes a new custom
 * theme can start from. Each time the open menu recomposes, its entries are rebuilt from
 * ThemeRegistry and CustomThemes, and each action passes its chosen source to createCustomFrom.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.components.ControlSize
import org.melmevik.oneconfig.api.ui.v1.components.DropdownMenu
import org.melmevik.oneconfig.api.ui.v1.components.IconButton
import org.melmevik.oneconfig.api.ui.v1.components.IconButtonStyle
import org.melmevik.oneconfig.api.ui.v1.components.MenuAction
import org.melmevik.oneconfig.api.ui.v1.components.MenuEntry
import org.melmevik.oneconfig.api.ui.v1.components.MenuHeading
import org.melmevik.oneconfig.api.ui.v1.components.TooltipPlacement
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.CustomThemes
import org.melmevik.oneconfig.internal.ui.themes.ThemeRegistry
import org.melmevik.oneconfig.internal.ui.themes.UITheme
import org.melmevik.oneconfig.internal.ui.themes.isCustom

@Composable
private fun StartFromButton(open: Boolean, onOpenChange: (Boolean) -> Unit) {
    // The Box gives the button and its dropdown one layout parent, with children aligned at
    // TopStart.
    Box(contentAlignment = Alignment.TopStart) {
        IconButton(
            "plus",
            translated("oneconfig.themes.tooltip.custom_new", "New custom theme"),
            onClick = { onOpenChange(!open) },
            style = IconButtonStyle.Framed,
            size = ControlSize.Compact,
            tooltipPlacement = TooltipPlacement.AboveCenter,
        )
        if (open) {
            // The dismiss lambda is remembered with onOpenChange as its key, so the same instance
            // is reused until the callback changes; dismissing always reports false rather than
            // toggling.
            DropdownMenu(true, remember(onOpenChange) { { onOpenChange(false) } }, startFromEntries())
        }
    }
}

/**
 * Returns a new list on every call, and the entries appear in the menu in the order they are
 * added.
 */
private fun startFromEntries(): List<MenuEntry> = buildList<MenuEntry> {
    add(MenuHeading(translated("oneconfig.themes.custom.start_from", "Start from")))
    // Built-in themes only; custom ones are listed in their own section below.
    ThemeRegistry.registry.filterNot(UITheme::isCustom).forEach { source ->
        add(
            MenuAction(
                source.name,
                onAction = { createCustomFrom(source) },
                content = {},
            )
        )
    }
    // Copies the specs into a list, so the emptiness check and the loop read the same entries.
    val yours = CustomThemes.specs.toList()
    // With no custom specs, the second heading is left out and the menu shows only built-in
    // themes.
    if (yours.isNotEmpty()) {
        add(MenuHeading(translated("oneconfig.themes.custom.start_from.yours", "Your custom themes")))
        yours.forEach { spec ->
            add(
                MenuAction(
                    spec.name,
                    onAction = { createCustomFrom(customTheme(spec)) },
                    content = {},
                )
            )
        }
    }
}

/**
 * Draws the SVG named by asset at a fixed 200 by 250 dp with no content description; for example,
 * "dark" loads "/assets/oneconfig/images/dark.svg".
 */
@Composable
private fun StartFromPreview(asset: String) { Image(painterResource("/assets/oneconfig/images/$asset.svg"), null, Modifier.size(StartFromPreviewWidth, StartFromPreviewHeight)) }

private val StartFromPreviewWidth: Dp = 200.dp
private val StartFromPreviewHeight: Dp = 250.dp
