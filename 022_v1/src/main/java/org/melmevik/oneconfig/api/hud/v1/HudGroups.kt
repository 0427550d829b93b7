package org.melmevik.oneconfig.api.hud.v1

import androidx.compose.runtime.snapshots.Snapshot

/** The allowed range of a HUD's scale. */
private val HUD_SCALE_RANGE: ClosedFloatingPointRange<Float> = 0.25f..4f

/**
 * Groups (folders) of HUDs: a HUD's [Hud.groupPath] names its folder, `/`-joined from the top (`INFO/PLAYER`), and
 * `""` means no group. Group-wide operations (scale, lock, one shared background, presets) live here.
 */
object HudGroups {
    private val names = java.util.concurrent.ConcurrentHashMap<String, String>()
    private val presetList = java.util.concurrent.CopyOnWriteArrayList<HudPreset>()

    /** The display name of the group [id], or null when none was set. */
    fun nameOf(id: String): String? = names[id]

    /** Sets the display name of the group [id]; null clears it. */
    fun setName(id: String, name: String?) {
        if (name == null) names.remove(id) else names[id] = name
    }

    /** Whether [path] is [groupPath] or lies beneath it. */
    fun isWithin(path: String, groupPath: String): Boolean =
        path == groupPath || path.startsWith("$groupPath/")

    /** The HUDs of [huds] that can be scaled. */
    fun scalable(huds: Collection<Hud>): List<Hud> = huds.filter { it.supportsScale }

    /** The scale of the scalable [huds]: their common one, or the first one's; 1 when none is scalable. */
    fun scaleOf(huds: Collection<Hud>): Float = scalable(huds).firstOrNull()?.customScale ?: 1f

    /** Whether all scalable [huds] have the same scale. */
    fun hasUniformScale(huds: Collection<Hud>): Boolean = scalable(huds).map { it.customScale }.distinct().size <= 1

    /**
     * The scales [scaleOf] of [huds] can be set to by [setScale], which multiplies each HUD's scale, so that every
     * HUD stays within the allowed range.
     */
    fun scaleRange(huds: Collection<Hud>): ClosedFloatingPointRange<Float> {
        val scales = scalable(huds).map { it.customScale }
        if (scales.isEmpty()) return HUD_SCALE_RANGE
        val base = scaleOf(huds)
        val low = scales.maxOf { base * HUD_SCALE_RANGE.start / it }
        val high = scales.minOf { base * HUD_SCALE_RANGE.endInclusive / it }
        return low.coerceAtMost(base)..high.coerceAtLeast(base)
    }

    /** Scales the group so its scale becomes [scale], keeping the HUDs' scales in proportion. */
    fun setScale(huds: Collection<Hud>, scale: Float) {
        val base = scaleOf(huds)
        if (base <= 0f) return
        val factor = scale.coerceIn(scaleRange(huds)) / base
        Snapshot.withMutableSnapshot {
            for (hud in scalable(huds)) hud.customScale = (hud.customScale * factor).coerceIn(HUD_SCALE_RANGE)
        }
    }

    /** Gives every scalable HUD of [huds] the same [scale]. */
    fun matchScale(huds: Collection<Hud>, scale: Float) {
        val s = scale.coerceIn(HUD_SCALE_RANGE)
        Snapshot.withMutableSnapshot { for (hud in scalable(huds)) hud.customScale = s }
    }

    fun setLocked(group: HudGroup, locked: Boolean) = setLocked(group.huds, locked)

    fun setLocked(huds: Collection<Hud>, locked: Boolean) {
        Snapshot.withMutableSnapshot { for (hud in huds) hud.locked = locked }
    }

    /** The HUDs of [huds] that are not inside the group of another one of them (the tops of a selection). */
    fun roots(huds: Collection<Hud>): List<Hud> = huds.filter { hud ->
        huds.none { other -> other !== hud && other.groupPath.isNotEmpty() && other.groupPath != hud.groupPath && isWithin(hud.groupPath, other.groupPath) }
    }

    /** Whether [group] draws one background behind all its members. */
    fun hasSingleBackground(group: HudGroup): Boolean {
        val huds = group.huds
        return huds.isNotEmpty() && huds.all { it.groupBackground == group.path }
    }

    /** Turns [group]'s shared background on or off for all its members. */
    fun setSingleBackground(group: HudGroup, on: Boolean) {
        Snapshot.withMutableSnapshot {
            for (hud in group.huds) {
                if (on) hud.groupBackground = group.path
                else if (hud.groupBackground == group.path) hud.groupBackground = ""
            }
        }
    }

    /** Whether a group containing [group] draws the background of [group]'s members. */
    fun isBackgroundTakenOver(group: HudGroup): Boolean =
        group.huds.any { it.groupBackground.isNotEmpty() && it.groupBackground != group.path && isWithin(group.path, it.groupBackground) }

    /** Whether [group]'s members merge their backgrounds. */
    fun isMergedBackground(group: HudGroup): Boolean {
        val huds = group.huds
        return huds.isNotEmpty() && huds.all { it.mergeBackground }
    }

    /** The registered group templates. */
    fun presets(): List<HudPreset> = presetList.toList()

    /** Registers a group template. */
    fun addPreset(preset: HudPreset) {
        presetList.add(preset)
    }

    /** Whether every member class of [preset] has a registered HUD to make it from. */
    fun canAdd(preset: HudPreset): Boolean = preset.members.all { HudManager.getProvider(it) != null }

    /** The preset [group] was made from: of those whose member classes are all in the group, the largest. */
    fun presetOf(group: HudGroup): HudPreset? {
        val huds = group.huds
        return presetList.filter { p -> p.members.isNotEmpty() && p.members.all { c -> huds.any { c.isInstance(it) } } }
            .maxByOrNull { it.members.size }
    }

    /** The HUDs of [group] that belong to [preset]. */
    fun presetMembers(group: HudGroup, preset: HudPreset): List<Hud> =
        group.huds.filter { hud -> preset.members.any { it.isInstance(hud) } }

    /** Runs [action] on the members of [group] that belong to the preset that has it. */
    fun runPresetAction(group: HudGroup, action: HudPreset.Action) {
        val preset = presetList.firstOrNull { action in it.actions } ?: return
        action.run(presetMembers(group, preset))
    }
}
