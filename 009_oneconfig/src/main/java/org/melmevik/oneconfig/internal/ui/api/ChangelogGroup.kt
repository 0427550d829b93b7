package org.melmevik.oneconfig.internal.ui.api

/** One kind and the entries recorded under it in this release. */
class ChangelogGroup(val kind: ChangeKind, val entries: List<ChangelogEntry>)
