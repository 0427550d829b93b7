package org.melmevik.oneconfig.internal.ui.api

import org.commonmark.node.Paragraph

/**
 * One changelog line plus any nested sub-bullets.
 *
 * @param paragraph the CommonMark node the entry was built from, if any.
 */
class ChangelogEntry(
    val paragraph: Paragraph?,
    val text: String,
    val forDevelopers: Boolean,
    val children: List<ChangelogEntry>,
)
