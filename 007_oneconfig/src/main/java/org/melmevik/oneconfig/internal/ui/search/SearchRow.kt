package org.melmevik.oneconfig.internal.ui.search

import org.melmevik.oneconfig.internal.ui.api.ConfigData

/**
 * One ranked setting row; the hit carries all of this: the owning mod title, the
 * [category]/[subcategory]/[groupLabel] it sits under, and the setting [node] itself.
 */
class SearchRow(
    val modTitle: String?,
    val category: String,
    val subcategory: String,
    val groupLabel: String?,
    val node: SettingNode,
    /** The owning config UI data (null = passive hit). */
    val mod: ConfigData? = null,
    /** The containing submenu title, if any. */
    val submenu: String? = null,
)
