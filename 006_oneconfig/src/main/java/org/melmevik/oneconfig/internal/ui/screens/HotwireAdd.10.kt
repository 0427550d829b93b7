/*
 * Renders the Modrinth section of the add screen: a loading line, a fallback view or a list of
 * Modrinth hits, each with icon, title, byline, download count, an external-link button and an
 * Install or Update button. Each hit in browse.displayedHits is paired with an update found
 * through bridge.hotwire against the installed set in snapshot, and that pairing picks which
 * button a row shows. Clicks go out through onInstall and onUpdate, while Retry in the fallback
 * calls bridge.bumpRestart through restart.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.ui.v1.components.ControlStyle
import org.melmevik.oneconfig.api.ui.v1.components.IconButton
import org.melmevik.oneconfig.api.ui.v1.components.TextButton
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.UITheme

@Composable
private fun ModrinthSource(
    bridge: HotwireBridge,
    browse: ModrinthBrowse,
    onInstall: (StoreHit) -> Unit,
    onUpdate: (StoreUpdate, StoreHit) -> Unit,
) {
    val theme = LocalTheme.current

    AnimateOnFilterEntry(animateHeight = false) {
        val installed = snapshot.installed
        // Keyed on the current loader and the installed set, so the loader value is read again
        // only when either one changes.
        val stableModrinthLoader = remember(HotwireBridge.modrinthLoader(), installed) {
            HotwireBridge.modrinthLoader()
        }
        // Returns null for every hit while installed is null. Keeping the lambda across
        // recompositions until its keys change lets rows reuse it.
        val findUpdate = remember(installed, stableModrinthLoader) {
            { hit: StoreHit -> installed?.let { bridge.hotwire.findModrinthUpdate(hit, it, stableModrinthLoader) } }
        }

        // Gives ResultList a (hit, update-or-null) pair, which the row lambda destructures.
        fun modrinthSourceItem(hit: StoreHit) = hit to findUpdate(hit)
        Section(translated("oneconfig.page.hotwire.modrinth.title", "Modrinth"), translated("oneconfig.page.hotwire.modrinth.desc", "Discover and reinstall any mod directly from Modrinth"))
        val hits = browse.displayedHits
        when {
            // Checked first, so no fallback or list appears until results exist.
            browse.results == null -> {
                InlineLoading(message = translated("oneconfig.page.addon_store.loading", "Loading"))
            }

            // Falls back only when allowed and the browse found nothing or failed.
            browse.mayFallBack && (snapshot.foundIt == false || snapshot.browseError != null) -> ModrinthFallback(snapshot, onRetry = { restart(bridge) })
            else -> {
                ResultList(hits, ::modrinthSourceItem) { (hit, update) ->
                    val iconUrl = hit.iconUrl ?: hit.projectId
                    // Yields null when the hit has no icon URL. The row key then falls back to the
                    // project id.
                    val loadIcon = remember(hit) { { hit.iconUrl?.let { HotwireBridge.iconFor(it).toString() } } }
                    RowIcon(key = iconUrl, load = loadIcon)
                    Column(
                        Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(hit.title, color = theme.textColor, size = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // A blank author drops the byline, so the line below shows only the
                        // description, or nothing if that is null too.
                        val byline = hit.author.takeIf { it.isNotBlank() }?.let { translated("oneconfig.header.byline", "by %s", it) }
                        Text(listOfNotNull(byline, hit.description).joinToString(" · "), color = theme.textColorSecondary, size = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                    // "%,d" inserts the default locale's grouping separator, e.g. 1234567 becomes
                    // "1,234,567" in an English locale.
                    Text(translated("oneconfig.page.hotwire.modrinth.downloads", "%s downloads", String.format("%,d", hit.downloads)), color = theme.textColorSecondary, size = 12.sp)
                    val openLabel = translated("oneconfig.page.hotwire.modrinth.open_named", "Open %s on Modrinth", hit.title)
                    // Kept per hit. The link opens on a background thread and runCatching discards
                    // any failure, so a click never blocks or throws into the UI.
                    val openLinkName = remember(this, hit) { {
                        java.util.concurrent.CompletableFuture.runAsync {
                            runCatching { org.melmevik.oneconfig.utils.v1.NetworkUtils.browseLink("https://modrinth.com/project/${hit.projectId}") }
                        }
                        // Makes the lambda return Unit rather than the CompletableFuture, matching
                        // onClick.
                        Unit
                    } }
                    IconButton("external-link", contentDescription = openLabel, onClick = openLinkName)
                    // A found update replaces Install with Update for that row.
                    if (update != null) {
                        val name = remember(onUpdate, update, hit) { { onUpdate(update, hit) } }
                        TextButton(translated("oneconfig.page.hotwire.modrinth.update", "Update"), name, style = ControlStyle.Primary, contentDescription = translated("oneconfig.page.hotwire.modrinth.update_named", "Update %s", hit.title))
                    } else {
                        val name = remember(onInstall, hit) { { onInstall(hit) } }
                        TextButton(translated("oneconfig.page.hotwire.modrinth.install", "Install"), name, style = ControlStyle.Primary, contentDescription = translated("oneconfig.page.hotwire.modrinth.install_named", "Install %s", hit.title))
                    }
                }
            }
        }
    }
}

/** The one pulse a "Retry" gets: [HotwireBridge.bumpRestart]. */
private fun restart(bridge: HotwireBridge) = bridge.bumpRestart()
