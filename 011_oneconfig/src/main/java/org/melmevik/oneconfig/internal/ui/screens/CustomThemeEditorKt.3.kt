package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.components.ControlSize
import org.melmevik.design.ui.components.DropdownMenu
import org.melmevik.design.ui.components.IconButton
import org.melmevik.design.ui.components.IconButtonStyle
import org.melmevik.design.ui.components.MenuAction
import org.melmevik.design.ui.components.MenuEntry
import org.melmevik.design.ui.components.MenuHeading
import org.melmevik.design.ui.components.TooltipPlacement
import org.melmevik.design.ui.internal.themes.isCustom
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.CustomThemes
import org.melmevik.oneconfig.internal.ui.themes.ThemeRegistry

private val StartFromPreviewWidth = 55.dp

private val StartFromPreviewHeight = 24.dp

@Composable
private fun StartFromButton(open: Boolean, onOpenChange: (Boolean) -> Unit) {
    // The box anchors the dropdown menu to the button.
    Box(contentAlignment = Alignment.TopStart) {
        IconButton(
            icon = "plus",
            tooltip = translated("oneconfig.themes.tooltip.custom_new", "New custom theme"),
            onClick = { onOpenChange(!open) },
            style = IconButtonStyle.Framed,
            size = ControlSize.Compact,
            tooltipPlacement = TooltipPlacement.AboveCenter,
        )
        // The menu is composed only while open, so visible stays true and dismissing hands false
        // back to the caller's state.
        if (open) DropdownMenu(visible = true, onDismiss = { onOpenChange(false) }, entries = startFromEntries())
    }
}

/** Built-in themes first, then your own custom themes under their own heading. */
private fun startFromEntries(): List<MenuEntry> = buildList {
    add(MenuHeading(translated("oneconfig.themes.custom.start_from", "Start from")))
    // Custom themes are skipped here and listed from CustomThemes.specs under the second heading
    // instead.
    ThemeRegistry.registry.filterNot { it.isCustom }.forEach { source ->
        add(MenuAction(source.name, { createCustomFrom(source) }, preview = { StartFromPreview(source.name) }))
    }
    // The "Your custom themes" heading is only added when at least one custom spec exists.
    val yours = CustomThemes.specs.toList()
    if (yours.isNotEmpty()) {
        add(MenuHeading(translated("oneconfig.themes.custom.start_from.yours", "Your custom themes")))
        yours.forEach { spec ->
            add(MenuAction(spec.name, { createCustomFrom(customTheme(spec)) }, preview = { StartFromPreview(spec.name) }))
        }
    }
}

// Preview image for a start-from menu entry, loaded from the bundled SVG assets.
@Composable
private fun StartFromPreview(asset: String) {
    Image(
        painter = painterResource("/assets/oneconfig/images/$asset.svg"),
        contentDescription = null,
        modifier = Modifier.size(StartFromPreviewWidth, StartFromPreviewHeight),
    )
}
