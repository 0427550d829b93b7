package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudGroup
import org.melmevik.oneconfig.internal.ui.hud.HudSettingsContent
import org.melmevik.oneconfig.internal.ui.hud.repairHudStaticSize
import org.melmevik.oneconfig.internal.ui.themes.UiFonts

private val SINGLE_BACKGROUND_HIDDEN = setOf("merge")

/**
 * tick is part of equality, so each edit yields an unequal SharedEdits and composables taking it
 * cannot skip recomposition.
 */
private data class SharedEdits(
    private val huds: List<Hud>,
    private val tick: Int,
    private val bump: () -> Unit,
) {
    inline fun setting(name: String): Setting? = huds.firstNotNullOfOrNull { hud ->
        contentSettingsFor(hud).firstOrNull { nested -> nested.property.name == name }
    }
    inline fun <T> get(name: String): SharedValue<T?> {
        tick
        @Suppress("UNCHECKED_CAST")
        val typed = setting(name) as HudProperty<T?>?
        return consensus(huds) { typed?.get(it) }
    }
    inline fun <T> set(name: String, value: T?) {
        @Suppress("UNCHECKED_CAST")
        val typed = setting(name) as HudProperty<T?>?
        if (typed == null) return
        // Each hud is set separately, so one throwing hud does not stop the rest, and bump still
        // runs afterwards.
        huds.forEach { runCatching { typed.set(it, value) } }
        bump()
    }
}

/**
 * A mixed value reads as off, the same as a single false.
 */
private fun SharedValue<Boolean>.isOn(): Boolean = (this as? SharedValue.Single)?.value == true
private fun SharedValue<*>.isMixed(): Boolean = this is SharedValue.Mixed

@Composable
private fun SharedContent(huds: Collection<Hud>, content: @Composable (List<Hud>, SharedEdits) -> Unit) {
    val list = huds.toList()
    // Nothing renders and no static sizes are repaired when there are no huds.
    if (list.isEmpty()) return
    // Keyed on the list, so the repair reruns whenever the selection changes.
    LaunchedEffect(list) { list.forEach(::repairHudStaticSize) }
    HudSettingsContent(list) {
        // bumping the tick makes readers of the shared values recompose after an edit
        var tick by remember { mutableIntStateOf(0) }
        content(list, SharedEdits(list, tick) { tick++ })
    }
}

@Composable
fun SharedLayout(huds: Collection<Hud>, query: String, group: HudGroup? = null) {
    SharedContent(huds) { list, _ -> SharedLayoutContent(query, group, list) }
}

@Composable
fun SharedStyle(huds: Collection<Hud>, query: String, group: HudGroup? = null) {
    LaunchedEffect(Unit) { UiFonts.rescan() }
    SharedContent(huds) { list, edits -> SharedStyleContent(query, group, list, edits) }
}

@Composable
fun SharedSettings(huds: Collection<Hud>, query: String) {
    SharedContent(huds) { list, edits -> SharedSettingsContent(query, list, edits) }
}
