package org.melmevik.oneconfig.internal.ui.api

/**
 * Read-model handed to renderers: every stamped release plus the installed version, if known.
 */
class ChangelogView(val releases: List<ChangelogRelease>, val installedVersion: String?)
