package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateSetOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.ui.v1.components.Chip
import org.melmevik.oneconfig.api.ui.v1.components.ControlStyle
import org.melmevik.oneconfig.api.ui.v1.components.EmptyState
import org.melmevik.oneconfig.api.ui.v1.components.TextButton
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.navigation.graph.HotwireAddRoute
import org.melmevik.oneconfig.internal.ui.shell.LocalShell
import org.melmevik.oneconfig.internal.ui.shell.PageGutter
import org.melmevik.oneconfig.internal.ui.shell.pageSearchQuery
import org.melmevik.oneconfig.internal.ui.shell.rememberRestorableLazyGridState
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

@Composable
fun Hotwire() {
    // With no bridge there is no reason text, so the unavailable view is shown with its default
    // message.
    val bridge = HotwireBridge.instance
    if (bridge == null) {
        HotwireUnavailable()
        return
    }

    // Keyed on the bridge revision, so a dismissed prompt stays hidden until the revision changes,
    // then openingPrompt() is read again.
    val prompt = remember(HotwireBridge.revision) { mutableStateOf(bridge.openingPrompt()) }
    // While a prompt is pending the page shows nothing else, and the effects below do not start
    // until it is dismissed.
    prompt.value?.let { unapplied ->
        OpeningPromptCard(unapplied) { prompt.value = null }
        return
    }

    val revision = HotwireBridge.revision
    // The mod list is read again only when the bridge revision changes.
    val mods = remember(revision) { bridge.mods() }
    if (mods.isEmpty()) {
        // No mods reported: show the bridge's reason, or assume it is still starting.
        HotwireUnavailable(
            bridge.unavailable()
                ?: translated("oneconfig.page.hotwire.switch.starting", "Hotwire is still starting, so mods can't be switched yet."),
        )
        return
    }

    // Refresh the available updates whenever the revision changes.
    LaunchedEffect(revision) {
        HotwireUpdates.ensure()
        HotwireUpdates.dropStaleReview()
    }
    DisposableEffect(Unit) { hotwireDisposeEffect(this) }

    val availableUpdates = HotwireUpdates.modIds

    // Plain remember, so both filters reset whenever the page leaves composition.
    var onlyUpdates by remember { mutableStateOf(false) }
    var showLibraries by remember { mutableStateOf(false) }
    // Trimmed, so a query of only spaces counts as empty and filters nothing.
    val query = pageSearchQuery().trim()

    // Libraries are only shown behind the explicit filter.
    val visible = remember(
        mods,
        query,
        onlyUpdates,
        showLibraries,
        availableUpdates,
    ) {
        // For example, the query "map" keeps a mod whose name or id contains "Map" in any case;
        // results are sorted by lower-cased name.
        mods.asSequence()
            .filter { it.switchable && (showLibraries || !it.library) }
            .filter { query.isEmpty() || it.name.contains(query, ignoreCase = true) || it.id.contains(query, ignoreCase = true) }
            .filter { !onlyUpdates || it.id in availableUpdates }
            .sortedBy { it.name.lowercase() }
            .toList()
    }

    // Selection shared across layouts and filters; drop ids that are no longer switchable mods.
    val selection = remember { mutableStateSetOf<String>() }
    // The selection lives outside the filters, so ids hidden by a filter stay selected; only ids
    // that stop being switchable mods are dropped.
    LaunchedEffect(mods) { selection.retainAll(mods.filter { it.switchable }.map { it.id }.toSet()) }
    val gridState = rememberRestorableLazyGridState("hotwire")

    val shell = LocalShell.current
    val nav = shell.navigation
    val theme = LocalTheme.current

    Box(Modifier.fillMaxSize()) {
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = PageGutter),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Chip(
                label = translated("oneconfig.page.hotwire.filter.updates", "Has update"),
                selected = onlyUpdates,
                onClick = { onlyUpdates = !onlyUpdates },
                icon = "refresh",
            )
            Chip(
                label = translated("oneconfig.page.hotwire.filter.libraries", "Libraries"),
                selected = showLibraries,
                onClick = { showLibraries = !showLibraries },
                icon = "layers",
            )
            Spacer(Modifier.weight(1f))
            IconSegments(
                listOf(
                    IconSegment(value = false, icon = "grid", label = translated("oneconfig.page.hotwire.layout.grid", "Grid")),
                    IconSegment(value = true, icon = "list", label = translated("oneconfig.page.hotwire.layout.list", "List")),
                ),
                selected = getListLayout(),
                onSelect = ::hotwireSetListLayout,
            )
        }
        Text(
            translated(
                "oneconfig.page.hotwire.hint",
                "Mods turned off here are unloaded for every profile. The switch on a mod's card only pauses it for the current profile.",
            ),
            Modifier.padding(horizontal = PageGutter),
            color = theme.textColorSecondary,
            fontSize = 12.sp,
        )

        Box(Modifier.weight(1f).fillMaxWidth()) {
            if (visible.isEmpty()) {
                Box(Modifier.fillMaxSize().padding(horizontal = PageGutter), contentAlignment = Alignment.Center) {
                    // When the update check has not finished or has failed, an empty "Has update"
                    // result proves nothing, so that case is shown instead of "Nothing matches."
                    if (onlyUpdates && HotwireUpdates.found?.isSuccess != true) {
                        UnknownUpdates()
                    } else {
                        EmptyState(translated("oneconfig.page.hotwire.no_match", "Nothing matches."), leading = "search")
                    }
                }
            } else {
                ClearOfSwitchBar {
                    hotwireGridContent(gridState, visible, bridge, availableUpdates, selection)
                }
            }

            // Switch bar and Add button pinned to the bottom of the list area.
            Row(
                Modifier.align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(start = PageGutter, end = PageGutter, bottom = 19.dp)
                    .height(SwitchBarHeight),
                horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Built from all mods rather than the visible list, so the switch bar still covers
                // selected mods hidden by the current filters.
                val selected = mods.filter { it.id in selection }
                // SwitchBar reports the ids it has handled, and those are removed from the
                // selection.
                if (selected.isNotEmpty()) SwitchBar(bridge, selected, Modifier.weight(1f)) { selection -= it }
                TextButton(
                    label = translated("oneconfig.page.hotwire.add_mods", "Add mods"),
                    leading = "plus",
                    onClick = { nav.navigate(HotwireAddRoute) },
                    style = ControlStyle.Primary,
                )
            }
        }
        }

        // Drawn after the Column inside the same Box, so the dialog sits above the list and the
        // switch bar.
        val review = HotwireUpdates.review
        if (review != null) UpdateReviewDialog(review)
    }
}
