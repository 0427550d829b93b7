package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudPreset
import org.melmevik.oneconfig.api.ui.v1.HudEditorLauncherButton
import org.melmevik.oneconfig.api.ui.v1.components.ControlStyle
import org.melmevik.oneconfig.internal.ui.components.translated

/** Width of the known-HUD side buttons. */
private val LAUNCHER_CONTROL = 46.dp

/** Opens a search hit, but only while the shown hits still belong to the current query. */
private fun islandSearchResultsActivate(
    query: String,
    onHud: (Hud) -> Unit,
    onHudMod: (Hud) -> Unit,
    onPreset: (HudPreset) -> Unit,
    hitsQuery: MutableState<String>,
    hit: IslandHit,
) {
    // Hits computed for an earlier query are ignored, so a click that lands while results are
    // still catching up to new typing opens nothing.
    if (hitsQuery.value != query) return
    // The first non-null target wins, in the order hud, HUD mod, preset; only a hit with none of
    // them falls back to its own open().
    if (hit.hud != null) {
        onHud(hit.hud)
    } else if (hit.hudMod != null) {
        onHudMod(hit.hudMod)
    } else if (hit.preset != null) {
        onPreset(hit.preset)
    } else {
        hit.open()
    }
}

private fun launcherButtonHovered(hovered: State<Boolean>): Boolean {
    return hovered.value
}

private fun launcherButtonPressed(pressed: State<Boolean>): Boolean {
    return pressed.value
}

private fun launcherButtonHover(hover: State<Float>): Float {
    return hover.value
}

private fun launcherButtonPress(press: State<Float>): Float {
    return press.value
}

/** A known-HUD side button of the launcher. */
@Composable
private fun HudLauncherSideButton(
    interactive: Boolean,
    rim: () -> Float,
    intro: () -> Float,
    slide: Float,
    button: HudEditorLauncherButton,
    direction: Float,
) {
    LauncherButton(
        label = button.label,
        onClick = button.onClick,
        enabled = interactive,
        rim = rim,
        modifier = Modifier
            .width(LAUNCHER_CONTROL)
            .graphicsLayer { HudLauncherSideButtonLayer(intro, slide, direction, this) },
    ) {
        HudLauncherSideButtonContent(button)
    }
}

/** Alpha of the island surface's first layer: it fades out over the first half of the progress. */
private fun hudIslandSurfaceFadeOut(progress: State<Float>, layer: GraphicsLayerScope) {
    // With progress 0.25 the alpha is 0.5, and from 0.5 on it stays 0. The clamp keeps alpha
    // within 0 to 1 for progress outside that range.
    layer.alpha = (1f - progress.value * 2f).coerceIn(0f, 1f)
}

/** Alpha of the island surface's second layer: it fades in over the second half of the progress. */
private fun hudIslandSurfaceFadeIn(progress: State<Float>, layer: GraphicsLayerScope) {
    // With progress 0.75 the alpha is 0.5, and up to 0.5 it stays 0. Both layers are fully
    // transparent at 0.5, so the two surfaces are never visible together.
    layer.alpha = (progress.value * 2f - 1f).coerceIn(0f, 1f)
}

@Composable
private fun IslandIdleRow(
    onAdd: () -> Unit,
    onSearch: () -> Unit,
    onPreferences: () -> Unit,
    onCollapse: () -> Unit,
) {
    IslandScaffold(
        leading = {
            IslandBrand()
        },
        trailing = {
            IslandIconButton(
                icon = "up",
                label = translated("oneconfig.hud.island.collapse", "Hide the bar"),
                onClick = onCollapse,
            )
        },
    ) {
        // The three buttons share weight 1 each, so they split the row's remaining width equally.
        IslandButton(
            text = translated("oneconfig.hud.island.add", "Add HUD"),
            icon = "plus",
            onClick = onAdd,
            modifier = Modifier.weight(1f),
            style = ControlStyle.Primary,
        )
        IslandButton(
            text = translated("oneconfig.hud.island.search", "Search"),
            icon = "search",
            onClick = onSearch,
            modifier = Modifier.weight(1f),
            style = ControlStyle.Ghost,
        )
        IslandButton(
            text = translated("oneconfig.hud.island.preferences", "Preferences"),
            icon = "cog",
            onClick = onPreferences,
            modifier = Modifier.weight(1f),
            style = ControlStyle.Ghost,
        )
    }
}

/** Title slot of the HUD row. */
@Composable
private fun IslandHudRowTitle(info: IslandHudInfo) {
    IslandTitle(info.title, info.subtitle, Modifier.fillMaxWidth())
}

/** Collapse button of the HUD row. */
@Composable
private fun IslandHudRowCollapse(onCollapse: () -> Unit) {
    IslandIconButton(
        icon = "up",
        label = translated("oneconfig.hud.island.collapse", "Hide the bar"),
        onClick = onCollapse,
    )
}
