package org.melmevik.oneconfig.internal.ui.api

/** One stamped section of the changelog. */
class ChangelogRelease(val version: String, val date: String?, val groups: List<ChangelogGroup>) {

    /** Flat search corpus built lazily on first use. */
    val searchText: String by lazy {
        buildString {
            // A null date appends nothing, leaving a trailing space after the version.
            append(version).append(' ').append(date ?: "")
            groups.forEach { group -> appendEntries(group.entries) }
        }
    }

    /**
     * Recurses depth-first so nested sub-bullets are searchable, each text preceded by a space.
     */
    private fun StringBuilder.appendEntries(entries: List<ChangelogEntry>) {
        for (entry in entries) {
            append(' ').append(entry.text)
            appendEntries(entry.children)
        }
    }
}
