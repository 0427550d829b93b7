package org.melmevik.oneconfig.api.config.v1

/**
 * Snapshots of the configs OneConfig extracted from other mods' own config files, kept with the profile they belong
 * to. This build extracts no other mod's original config (see `CompatLoader`), so a profile has none to keep.
 */
object CompatSnapshots {
    /** Called as [profile] is saved (before Hotwire turns mods off): keeps the extracted configs' snapshots. */
    fun onProfileSaving(@Suppress("UNUSED_PARAMETER") profile: String) {
    }
}
