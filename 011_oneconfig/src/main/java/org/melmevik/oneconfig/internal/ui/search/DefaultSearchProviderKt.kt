@file:JvmName("DefaultSearchProviderKt")

package org.melmevik.oneconfig.internal.ui.search

import org.melmevik.oneconfig.internal.OneConfigConfig

/**
 * Fuzzy match of [query] against [text], using the configured search distance.
 */
fun searchMatches(text: String, query: String): Boolean =
    searchMatches(text, query, OneConfigConfig.searchDistance)

fun searchMatches(text: String, query: String, dist: Int): Boolean {
    val q = query.lowercase()
    val t = text.lowercase()
    // A case-insensitive substring hit matches before any fuzzy comparison.
    if (t.contains(q)) return true
    // A distance of zero or less disables fuzzy matching.
    if (dist <= 0) return false
    levenshtein(t, q, dist).let { if (it <= dist) return true }

    // Compare the query against each word of the original text, and then
    // against the camelCase parts of each word.
    return text.splitToSequence(' ', '.', '_', '-', '/').any { word ->
        if (word.isEmpty()) return@any false
        // Words come from the original text so camelCase capitals survive for splitting.
        levenshtein(word.lowercase(), q, dist) <= dist ||
        // Each camelCase part gets a budget scaled by its own length, capped at dist.
        camelCaseBoundary.split(word).let { parts ->
            parts.size > 1 && parts.any { part ->
                val partDist = minOf(dist, part.length / 4)
                // Example: "Critical" has length 8, so its budget is 2. Parts under 4 characters
                // get 0 and never fuzzy-match.
                partDist > 0 && levenshtein(part.lowercase(), q, partDist) <= partDist
            }
        }
    }
}

// Splits between a lowercase and an uppercase letter (`toggleMaxFps` →
// `toggle`/`Max`/`Fps`), and before the last capital of an uppercase run
// followed by a lowercase letter (`HIGHToCritical` → `HIGH`/`To`/`Critical`).
private val camelCaseBoundary =
    Regex("(?<=\\p{Ll})(?=\\p{Lu})|(?<=\\p{Lu})(?=\\p{Lu}\\p{Ll})")

// Levenshtein distance, giving up with maxDist + 1 once it must exceed maxDist.
private fun levenshtein(s1: String, s2: String, maxDist: Int): Int {
    val len1 = s1.length
    val len2 = s2.length

    if (s1 == s2) return 0
    if (len1 == 0) return len2
    if (len2 == 0) return len1
    // The length difference is a lower bound on the distance.
    if (kotlin.math.abs(len1 - len2) > maxDist) return maxDist + 1

    var prev = IntArray(len2 + 1) { it }
    var curr = IntArray(len2 + 1)

    for (i in 1..len1) {
        curr[0] = i
        var minRow = curr[0]
        for (j in 1..len2) {
            val cost = if (s1[i - 1] == s2[j - 1]) 0 else 1
            curr[j] = minOf(
                prev[j] + 1,       // deletion
                curr[j - 1] + 1,    // insertion
                prev[j - 1] + cost  // substitution
            )
            if (curr[j] < minRow) {
                minRow = curr[j]
            }
        }
        // Row minima never decrease, so once one exceeds maxDist the final distance must too.
        if (minRow > maxDist) return maxDist + 1
        val tmp = prev
        prev = curr
        curr = tmp
    }

    // After the last swap, prev holds the final row.
    return prev[len2]
}
