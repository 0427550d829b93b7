package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge

// Drops the read and plan started for this screen once it leaves composition.
private fun DisposableEffectScope.clearReview(
    reading: MutableState<Long?>,
    tag: MutableState<Long>,
    plan: MutableState<ModResolve.Plan?>,
): DisposableEffectResult = onDispose {
    // Clear only if the read still carries this screen's tag, so a newer screen's read is left
    // alone.
    if (reading.value == tag.value) reading.value = null
    // A plan from another request, or no plan, stays as it is.
    if (plan.value?.request == tag.value) plan.value = null
}

// An imported jar has no title or icon of its own; its plan is built from the file.
private fun reviewJar(
    bridge: HotwireBridge,
    review: (String, () -> String?, (String) -> CompletableFuture<*>?) -> Unit,
    jar: () -> Path?,
) {
    // The string handed to the plan callback is ignored here, and no plan starts when the jar path
    // is null.
    review("", { null }) { jar()?.let { p -> bridge.planFor(p) } }
}

private fun reviewHit(
    bridge: HotwireBridge,
    review: (String, () -> String?, (String) -> CompletableFuture<*>?) -> Unit,
    hit: HotwireBridge.StoreHit,
) {
    // The icon is looked up only when asked for, and is null when the hit has no icon URL.
    review(hit.title, { hit.iconUrl?.let { HotwireBridge.iconFor(it).toString() } }) { bridge.storePlan(hit, it) }
}

// Update found through a store search: the icon comes from the store hit.
private fun reviewUpdate(
    review: (HotwireBridge.StoreUpdate, () -> String?) -> Unit,
    update: HotwireBridge.StoreUpdate,
    hit: HotwireBridge.StoreHit,
) {
    review(update) { hit.iconUrl?.let { HotwireBridge.iconFor(it).toString() } }
}

// Update of an installed mod: the icon comes from the installed version.
private fun reviewUpdate(
    bridge: HotwireBridge,
    review: (HotwireBridge.StoreUpdate, () -> String?) -> Unit,
    update: HotwireBridge.StoreUpdate,
) {
    review(update) { modIconPath(bridge, update.modId, update.installedVersion) }
}

@Composable
private fun BoxScope.AddCardContent(content: @Composable ColumnScope.() -> Unit) {
    // Keeps 14 dp between the card's rows.
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) { content() }
}
