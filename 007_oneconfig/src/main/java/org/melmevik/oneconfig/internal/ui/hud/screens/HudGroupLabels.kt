package org.melmevik.oneconfig.internal.ui.hud.screens

import org.melmevik.oneconfig.api.hud.v1.HudGroup
import org.melmevik.oneconfig.internal.ui.components.localizedLabel

/** Resolved titles of the group's member HUDs. */
private fun memberTitles(group: HudGroup): List<String> =
    group.huds.map { it.title.localizedLabel() ?: it.title }

/**
 * An explicit name wins. Otherwise at most two titles are shown: ["A", "B", "C", "D"] gives "A, B
 * +2". An empty group gives "".
 */
fun hudGroupLabel(group: HudGroup): String {
    group.name?.let { return it }
    val titles = memberTitles(group)
    return when {
        titles.size <= 2 -> titles.joinToString(", ")
        else -> "${titles[0]}, ${titles[1]} +${titles.size - 2}"
    }
}

/**
 * Unlike hudGroupLabel, this lists every member, collapsing only duplicates.
 */
fun hudGroupMembers(group: HudGroup): String = joinMemberTitles(memberTitles(group))

/**
 * Joins member titles, collapsing duplicates into a count: ["All", "All", "All", "All"] reads as "All ×4"
 * instead of four identical comma-separated entries.
 */
fun joinMemberTitles(titles: List<String>): String =
    titles.groupingBy { it }.eachCount().entries.joinToString(", ") { (title, count) ->
        if (count > 1) "$title ×$count" else title
    }
