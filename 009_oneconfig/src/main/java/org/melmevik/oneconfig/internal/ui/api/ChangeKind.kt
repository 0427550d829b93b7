/*
 * Lists changelog categories, each pairing a display heading with a translation key derived from
 * its constant name.
 */
package org.melmevik.oneconfig.internal.ui.api

/** Keep-a-Changelog change categories. */
enum class ChangeKind(val heading: String) {
    ADDED("Added"),
    CHANGED("Changed"),
    DEPRECATED("Deprecated"),
    REMOVED("Removed"),
    FIXED("Fixed"),
    SECURITY("Security");

    /**
     * For example, SECURITY gives oneconfig.changelog.kind.security.
     */
    val key: String get() = "oneconfig.changelog.kind.${name.lowercase()}"
}
