package org.melmevik.oneconfig.internal.ui.screens

import org.melmevik.oneconfig.internal.ui.search.SearchDocument
import org.melmevik.oneconfig.internal.ui.search.SearchRow

/** A filtered set of grouped [results] alongside the [query] that produced them. */
internal class LocalSearchResults(val results: Map<SearchRow, List<SearchDocument<*>>>?, val query: String?)
