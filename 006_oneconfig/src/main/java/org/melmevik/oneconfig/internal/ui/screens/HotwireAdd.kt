package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.components.Chip
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.shell.pageGutter

@Composable
internal fun HotwireAdd() {
    val bridge = HotwireBridge.instance
    // Returning here comes before any other state is remembered, so nothing below runs without a
    // bridge.
    if (bridge == null) {
        HotwireUnavailable()
        return
    }

    // A pending opening prompt takes over the whole screen until it is dismissed.
    val revision = HotwireBridge.revision
    // Keyed on the revision, so a new bridge revision reads the opening prompt again even after it
    // was dismissed under the old one.
    val prompt = remember(revision) { mutableStateOf(bridge.openingPrompt()) }
    prompt.value?.let { text ->
        OpeningPromptCard(text, remember(prompt) { { prompt.value = null } })
        return
    }

    val scope = rememberCoroutineScope()
    val source = remember { mutableStateOf(AddSource.Modrinth) }
    // Hoisted so the catalog keeps its state while the plan card replaces the source view.
    val browse = remember { ModrinthBrowse() }
    val reading = remember { mutableStateOf(false) }
    val plan = remember { mutableStateOf<HotwireBridge.JarPlan?>(null) }
    val icon = remember { mutableStateOf<String?>(null) }
    val request = remember { mutableIntStateOf(0) }
    val tag = remember { mutableStateOf("") }
    val started = remember { mutableStateOf(false) }
    val currentRevision = HotwireBridge.revision
    val mounted = remember { mutableIntStateOf(currentRevision) }

    // Keyed on Unit, so the binding is made once for the screen's lifetime, using the bridge seen
    // on first composition.
    DisposableEffect(Unit) {
        bindBridgeEffect(bridge, reading, tag, plan, this)
    }

    // A bridge revision change drops a preview that has not been started yet.
    LaunchedEffect(currentRevision) {
        // mounted still holds the revision from the previous run, so the first run never drops
        // anything. Only a real revision change, while a read is in progress or an unstarted plan
        // is shown, leaves the preview.
        if (currentRevision != mounted.intValue && !started.value && (reading.value || plan.value != null)) {
            leavePreview(request, bridge, reading, tag, plan, started)
        }
        // This is recorded on every run, including the first, so the next change is compared
        // against the revision this screen last saw.
        mounted.intValue = currentRevision
    }

    Column(verticalArrangement = Arrangement.spacedBy(19.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = pageGutter),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Chip(
                text = translated("oneconfig.page.hotwire.source.modrinth", "Modrinth"),
                selected = source.value == AddSource.Modrinth,
                onClick = remember(bridge) { { show(request, bridge, reading, tag, plan, started, source, AddSource.Modrinth) } },
                icon = "search",
            )
            Chip(
                text = translated("oneconfig.page.hotwire.source.updates", "Updates"),
                selected = source.value == AddSource.Updates,
                onClick = remember(bridge) { { show(request, bridge, reading, tag, plan, started, source, AddSource.Updates) } },
                icon = "refresh",
            )
            Chip(
                text = translated("oneconfig.page.hotwire.source.file", "From file"),
                selected = source.value == AddSource.File,
                onClick = remember(bridge) { { show(request, bridge, reading, tag, plan, started, source, AddSource.File) } },
                icon = "folder",
            )
            // Pushes the downloads chip to the end of the row.
            Spacer(Modifier.weight(1f))
            Chip(
                text = translated("oneconfig.page.hotwire.downloads_folder", "Downloads folder"),
                selected = false,
                onClick = remember(bridge) { bridge::openDownloads },
                icon = "external-link",
            )
        }
        // Either a read in progress or a finished plan keeps the preview up. The chip row stays
        // visible above it.
        if (reading.value || plan.value != null) {
            // Marks the plan as started and reports whether this was the first start.
            val confirm = remember { { val first = !started.value; started.value = true; first } }
            val back = remember(bridge) { { leavePreview(request, bridge, reading, tag, plan, started) } }
            PlanCard(bridge, reading.value, plan.value, icon.value, tag.value, started.value, confirm, back)
        } else {
            when (source.value) {
                AddSource.Modrinth -> {
                    val onHit = remember(bridge, scope) {
                        { hit: HotwireBridge.StoreHit -> storeHitCallback(bridge, scope, reading, plan, request, tag, started, mounted, icon, hit) }
                    }
                    val onUpdate = remember(bridge, scope) {
                        { update: HotwireBridge.StoreUpdate, hit: HotwireBridge.StoreHit -> storeUpdateCallback(bridge, scope, reading, plan, request, tag, started, mounted, icon, update, hit) }
                    }
                    ModrinthSource(bridge, browse, onHit, onUpdate)
                }
                AddSource.Updates -> {
                    val onUpdate = remember(bridge, scope) {
                        { update: HotwireBridge.StoreUpdate -> updatesCallback(bridge, scope, reading, plan, request, tag, started, mounted, icon, update) }
                    }
                    UpdatesSource(bridge, onUpdate)
                }
                AddSource.File -> {
                    val onPick = remember(bridge, scope) {
                        { pick: () -> Unit -> filePickCallback(bridge, scope, reading, plan, request, tag, started, mounted, icon, pick) }
                    }
                    FileSource(onPick)
                }
            }
        }
    }
}
