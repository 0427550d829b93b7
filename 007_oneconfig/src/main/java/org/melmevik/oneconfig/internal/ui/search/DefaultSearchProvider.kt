package org.melmevik.oneconfig.internal.ui.search

import org.melmevik.oneconfig.internal.OneConfigConfig

/**
 * Iterative Levenshtein distance with a rolling row and an early-out (returning `max + 1`)
 * once the whole row exceeds [max].
 */
private fun levenshtein(a: String, b: String, max: Int): Int {
    if (a == b) return 0
    if (a.isEmpty()) return b.length
    if (b.isEmpty()) return a.length
    // The length difference is a lower bound on the distance, so a gap above max returns max + 1
    // without filling any rows.
    if (kotlin.math.abs(a.length - b.length) > max) return max + 1

    var prev = IntArray(b.length + 1) { it }
    var curr = IntArray(b.length + 1)
    for (i in 1..a.length) {
        curr[0] = i
        var rowMin = curr[0]
        for (j in 1..b.length) {
            val cost = if (a[i - 1] == b[j - 1]) 0 else 1
            curr[j] = minOf(
                prev[j] + 1,            // deletion
                curr[j - 1] + 1,        // insertion
                prev[j - 1] + cost,     // substitution
            )
            if (curr[j] < rowMin) rowMin = curr[j]
        }
        // Lower bounds for the remainder of the row already exceed the budget: bail.
        if (rowMin > max) return max + 1
        // Swapping reuses both arrays; after the last swap the final row sits in prev, hence
        // prev[b.length] below.
        val tmp = prev; prev = curr; curr = tmp
    }
    return prev[b.length]
}

/**
 * True when [query] matches [text]. Exact substring always wins (so search can never miss a
 * literal term); when [dist] > 0 it then falls back to fuzzy matching: the whole string,
 * each whitespace/punctuation-separated word, and each camelCase segment get a Levenshtein
 * budget tunable via [dist].
 */
fun searchMatches(text: String, query: String): Boolean =
    searchMatches(text, query, OneConfigConfig.searchDistance)

fun searchMatches(text: String, query: String, dist: Int): Boolean {
    val needle = query.lowercase()
    val target = text.lowercase()
    if (target.contains(needle)) return true
    // A zero or negative dist means only exact substrings match.
    if (dist <= 0) return false

    // The whole string vs the whole query
    if (levenshtein(target, needle, dist) <= dist) return true

    for (word in text.splitToSequence(' ', '.', '_', '-', '/')) {
        if (word.isEmpty()) continue
        val w = word.lowercase()
        if (levenshtein(w, needle, dist) <= dist) return true

        // Per camelCase segment, with a budget scaled down to the segment length so short
        // segments need a much closer match.
        val parts = word.split(camelCaseBoundary)
        if (parts.size > 1) {
            for (part in parts) {
                // The budget is a quarter of the segment length, capped at dist: a 7-letter
                // segment gets 1, and segments under 4 letters get 0 and are skipped.
                val segDist = minOf(dist, part.length / 4)
                if (segDist > 0 && levenshtein(part.lowercase(), needle, segDist) <= segDist) return true
            }
        }
    }
    return false
}

/**
 * Splits at lowercase-to-uppercase and before the last capital of an acronym, so "HUDScale" gives
 * "HUD" and "Scale".
 */
private val camelCaseBoundary = Regex("(?<=\\p{Ll})(?=\\p{Lu})|(?<=\\p{Lu})(?=\\p{Lu}\\p{Ll})")
