package org.melmevik.oneconfig.api.hud.v1

import org.jetbrains.annotations.ApiStatus

/**
 * A folder of Huds selected by a shared [HudGroups] path prefix.
 *
 * A group is a view rather than a stored object: [contains], [huds], and [subGroups]
 * are computed fresh from the active Hud instances, so the only state a group keeps is the path
 * that identifies it. Two [HudGroup]s with the same path compare and hash equal.
 */
@ApiStatus.Experimental
public class HudGroup(
    /**
     * The full `/`-joined path, e.g. `INFO/PLAYER`. See [HudGroups] for the path rules.
     */
    public val path: String,
) {
    /**
     * The id of this group's own folder: the path's last segment. `PLAYER` for `INFO/PLAYER`, and
     * the whole path for a top-level folder.
     */
    public val id: String get() = path.substring(path.lastIndexOf('/') + 1)

    /** The folder directly containing this one, or `null` for a top-level folder. */
    public val parent: HudGroup? get() {
        val i = path.lastIndexOf('/')
        // No '/' gives -1 and a leading '/' gives 0, so both count as top-level with no parent.
        return if (i <= 0) null else HudGroup(path.substring(0, i))
    }

    /** How many folders deep this one sits; `0` for a top-level folder. */
    public val depth: Int get() = path.count { it == '/' }

    /**
     * The display name for this folder, as given by [HudGroups.nameOf] for its [id].
     */
    public val name: String? get() = HudGroups.nameOf(id)

    /**
     * The Huds in this group *subtree*, the folder's own members together with those of every folder
     * beneath it. Evaluated live. [directHuds] is the folder's own members alone.
     */
    public val huds: List<Hud> get() = HudManager.activeInstances.filter { contains(it) }

    /** The Huds sitting directly in this folder, excluding those in sub-folders. */
    public val directHuds: List<Hud> get() = HudManager.activeInstances.filter { it.groupPath == path }

    /**
     * Whether this group has members and every one of them is [Hud.locked].
     */
    public val locked: Boolean get() {
        // Reading the live filter once keeps the emptiness check and all() on the same list.
        val members = huds
        // all() is true on an empty list, so the isNotEmpty check keeps a group with no members
        // from counting as locked.
        return members.isNotEmpty() && members.all { it.locked }
    }

    /**
     * The scale of this group's members, as computed by [HudGroups.scaleOf].
     */
    public val scale: Float get() = HudGroups.scaleOf(huds)

    /**
     * Whether this group's members share a uniform scale, as computed by [HudGroups.hasUniformScale].
     */
    public val uniformScale: Boolean get() = HudGroups.hasUniformScale(huds)

    /**
     * The folders directly beneath this one that hold at least one Hud, each as its own [HudGroup].
     *
     * Deduped through a [LinkedHashSet] because many Huds share one descendant path: a Hud at
     * `INFO/PLAYER/POTION` surfaces `INFO/PLAYER` under `INFO` once, not once per Hud inside it.
     * Empty for a leaf group.
     */
    public val subGroups: List<HudGroup> get() {
        // The trailing '/' keeps group INFO from matching a Hud at INFOX/....
        val prefix = "$path/"
        val out = LinkedHashSet<HudGroup>()
        for (hud in HudManager.activeInstances) {
            val p = hud.groupPath
            if (p.startsWith(prefix)) {
                // The search starts after the prefix to find the next segment's end. With path
                // INFO and Hud INFO/PLAYER/POTION, end is 11 and the child is INFO/PLAYER. A
                // result below 0 means the Hud sits one level down.
                val end = p.indexOf('/', prefix.length)
                val s = (if (end < 0) p else p.substring(0, end))
                out.add(HudGroup(s))
            }
        }
        // The list keeps the order in which activeInstances first reaches each child.
        return out.toList()
    }

    /** Whether [hud] lives in this group's subtree. */
    public fun contains(hud: Hud): Boolean =
        HudGroups.isWithin(hud.groupPath, path)

    /** Whether [group] is a sub-folder within this group's subtree, other than this group itself. */
    public fun contains(group: HudGroup): Boolean =
        group.path != path && HudGroups.isWithin(group.path, path)

    /**
     * Equality rests on path alone, which is what lets the set in subGroups drop repeated
     * children.
     */
    override fun equals(other: Any?): Boolean =
        other is HudGroup && other.path == path

    override fun hashCode(): Int = path.hashCode()

    override fun toString(): String = "HudGroup($path)"
}
