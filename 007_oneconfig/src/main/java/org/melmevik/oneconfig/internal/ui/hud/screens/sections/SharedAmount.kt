package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import org.melmevik.oneconfig.api.hud.v1.Hud

/**
 * A numeric option shared across a multi-selection. [unit] (null for unitless amounts) defaults to "px".
 */
internal class SharedAmount(
    id: String,
    label: String,
    section: SharedSection,
    val min: Float,
    val max: Float,
    val step: Float,
    val read: (Hud) -> Float,
    val write: (Hud, Float) -> Unit,
    val unit: String? = "px",
    appliesTo: (Hud) -> Boolean = ::drawsAppearance,
    shownWhen: (Hud) -> Boolean = { true }
) : SharedOption(id, label, section, appliesTo, shownWhen) {
    // Combines read across every HUD in the selection through resolveShared.
    fun resolve(huds: Collection<Hud>) = resolveShared(huds, read)
    // Hands the single value and write to setShared for the whole selection.
    fun apply(huds: Collection<Hud>, value: Float) = setShared(huds, value, write)
}
