/*
 * The HUD settings panel's frame for one HUD (written from the callers in hud/screens/sections): the panel body, the
 * row that edits named options of the HUD, resetting options to the HUD's defaults, and the static-size repair the
 * sections run when a HUD is shown.
 */
package org.melmevik.oneconfig.internal.ui.hud

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudStyles

/** The body of the settings panel for [hud]: its sections, one under the other. */
@Composable
internal fun HudSettingsContent(hud: Hud, content: @Composable () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) { content() }
}

/**
 * One row of the panel that edits the option [settingId] of [hud] (and [virtualIds], options that the same control
 * writes).
 */
@Composable
internal fun HudSettingTarget(hud: Hud, settingId: String, vararg virtualIds: String, content: @Composable () -> Unit) {
    Box { content() }
}

/** The row of [hud]'s position fields; [modifier] takes the presses of a locked selection. */
@Composable
internal fun HudPositionTarget(hud: Hud, modifier: Modifier, content: @Composable () -> Unit) {
    Box(modifier) { content() }
}

/** A fresh HUD of [hud]'s class with its mod's default style: the values a reset puts back. Null without one. */
private fun defaultsOf(hud: Hud): Hud? = try {
    hud.javaClass.getDeclaredConstructor().also { it.isAccessible = true }.newInstance().also {
        it.configId = hud.configId
        HudStyles.applyDefaultTo(it)
        it.tree = it.makeTree("defaults")
    }
} catch (e: ReflectiveOperationException) {
    null
}

/** The option [name] of [hud]'s tree, or null when its tree has none of that name. */
internal fun Hud.hudProperty(name: String): Property<*>? = tree?.getProp(name)

/** The options of a HUD's place on screen, which a reset with `resetLocations` puts back too. */
private val LOCATION_OPTIONS = listOf("x", "y")

/** Puts the options [keys] of [hud] (and its place, with [resetLocations]) back to their defaults. */
internal fun resetHudOptions(hud: Hud, keys: List<String>, resetLocations: Boolean = false) {
    val defaults = defaultsOf(hud)?.tree ?: return
    val tree = hud.tree ?: return
    Snapshot.withMutableSnapshot {
        (if (resetLocations) keys + LOCATION_OPTIONS else keys).forEach { key -> defaults.getProp(key)?.let { tree.getProp(key)?.setAs(it.get()) } }
    }
    hud.updateAndRecalculate()
}

/** Whether one of the options [keys] of [hud] (or its place, with [resetLocations]) differs from its default. */
internal fun hudOptionsCanReset(hud: Hud, keys: List<String>, resetLocations: Boolean = false): Boolean {
    val defaults = defaultsOf(hud)?.tree ?: return false
    val tree = hud.tree ?: return false
    return (if (resetLocations) keys + LOCATION_OPTIONS else keys).any { key -> defaults.getProp(key)?.get() != tree.getProp(key)?.get() }
}

/** A HUD of static size with no size kept (0 wide or high) takes the size it is drawn at. */
internal fun repairHudStaticSize(hud: Hud) {
    if (!hud.staticWidth || (hud.staticW > 0f && hud.staticH > 0f)) return
    if (hud.renderedW <= 0f || hud.renderedH <= 0f) return
    Snapshot.withMutableSnapshot {
        hud.staticW = hud.renderedW
        hud.staticH = hud.renderedH
    }
}
