/*
 * Carries one setting node plus the mod and category labels that place it in search results.
 */
package org.melmevik.oneconfig.internal.ui.search

import org.melmevik.oneconfig.internal.ui.api.ConfigData

internal class SearchRow(
    val modTitle: String?,
    val category: String,
    val subcategory: String,
    val groupLabel: String?,
    val node: SettingNode,
    val mod: ConfigData? = null,
)
