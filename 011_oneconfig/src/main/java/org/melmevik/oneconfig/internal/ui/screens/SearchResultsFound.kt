package org.melmevik.oneconfig.internal.ui.screens

import org.melmevik.oneconfig.internal.ui.search.GlobalSettingIndex
import org.melmevik.oneconfig.internal.ui.search.SearchCorpus
import org.melmevik.oneconfig.internal.ui.search.SearchDocument
import org.melmevik.oneconfig.internal.ui.search.SearchRow
import org.melmevik.oneconfig.internal.ui.search.SearchScope

/**
 * Mods + Options results grouped per row rather than as a flat list, so
 * callers can look up the matches of each row directly.
 */
internal fun searchFound(query: String): Map<SearchRow, List<SearchDocument<*>>> =
    SearchCorpus.searchGrouped(
        query,
        setOf(SearchScope.Mods, SearchScope.Options),
        GlobalSettingIndex::rowOf,
    )
