package org.melmevik.oneconfig.api.hud.v1

import androidx.compose.runtime.internal.StabilityInferred
import org.jetbrains.annotations.ApiStatus

/**
 * A view over a HUD group, identified by its '/'-separated [path].
 */
@ApiStatus.Experimental
@StabilityInferred(parameters = 1)
class HudGroup internal constructor(val path: String) {

    /** The leaf group id — the path segment after the last `/`. */
    val id: String get() = path.substring(path.lastIndexOf('/') + 1)

    /** The enclosing group's [HudGroup], or `null` for a top-level group (depth 0). */
    val parent: HudGroup? get() {
        // A slash at index 0 would leave an empty parent path, so it counts as top-level, the same
        // as no slash.
        val slash = path.lastIndexOf('/')
        return if (slash <= 0) null else HudGroup(path.substring(0, slash))
    }

    /** Nesting depth: `0` for a top-level group, `1` for its first sub-group, … */
    val depth: Int get() = path.count { it == '/' }

    /** The display name for this group id ([HudGroups.nameOf]), or `null`. */
    val name: String? get() = HudGroups.nameOf(id)

    /** The HUDs directly in this exact group (not its sub-groups) — a filter over [HudManager.activeInstances]. */
    val directHuds: List<Hud> get() = HudManager.activeInstances.filter { it.groupPath == path }

    /** Every HUD in this group or any of its sub-groups. */
    val huds: List<Hud> get() = HudManager.activeInstances.filter { contains(it) }

    /** `true` if the group has HUDs and every one of them is locked. */
    val locked: Boolean get() = huds.let { it.isNotEmpty() && it.all(Hud::locked) }

    /** The group's representative scale, [HudGroups.scaleOf] over [huds]. */
    val scale: Float get() = HudGroups.scaleOf(huds)

    /** Whether every HUD in [huds] shares one scale ([HudGroups.hasUniformScale]). */
    val uniformScale: Boolean get() = HudGroups.hasUniformScale(huds)

    /** The distinct direct sub-groups of this group that contain at least one active HUD. */
    val subGroups: List<HudGroup> get() {
        // The trailing '/' keeps a sibling such as "a/bc" from matching group "a/b".
        val prefix = "$path/"
        // Deduplicates by path (see equals) and keeps the order in which HUDs appear in
        // activeInstances.
        val out = LinkedHashSet<HudGroup>()
        for (hud in HudManager.activeInstances) {
            val p = hud.groupPath
            if (p.startsWith(prefix)) {
                // Cut the HUD's path after the first segment below this group.
                val end = p.indexOf('/', prefix.length)
                // For group "a", a HUD in "a/b/c" yields "a/b", and one in "a/b" yields "a/b"
                // unchanged.
                out.add(HudGroup(if (end < 0) p else p.substring(0, end)))
            }
        }
        return out.toList()
    }

    /**
     * True iff [hud] is a HUD in this group or any of its sub-groups ([HudGroups.isWithin]).
     */
    operator fun contains(hud: Hud): Boolean = HudGroups.isWithin(hud.groupPath, path)

    /**
     * True iff [group] is a strict sub-group of this group — a descendant, never `this` itself.
     */
    operator fun contains(group: HudGroup): Boolean = group.path != path && HudGroups.isWithin(group.path, path)

    /**
     * Identity is the path alone, so fresh instances from parent or subGroups compare equal and
     * deduplicate in sets.
     */
    override fun equals(other: Any?): Boolean = other is HudGroup && other.path == path
    override fun hashCode(): Int = path.hashCode()
    override fun toString(): String = "HudGroup($path)"
}
