/*
 * Ensures the profiles directory exists and opens it through the platform helper; a failure in
 * either step becomes an error notification instead of being thrown.
 */
package org.melmevik.oneconfig.internal.ui.screens

import java.nio.file.Files

import org.melmevik.oneconfig.api.config.v1.ConfigManager
import org.melmevik.oneconfig.api.notifications.v1.Notifications
import org.melmevik.oneconfig.api.platform.v1.DesktopHelper

/** Opens the on-disk profile folder in the platform file manager. */
internal fun openProfilesFolder() {
    runCatching {
        // Creating the directory first gives the open call a folder to show.
        Files.createDirectories(ConfigManager.PROFILES_DIR)
        DesktopHelper.open(ConfigManager.PROFILES_DIR.toFile())
    }.onFailure { e ->
        Notifications.error("Could not open the profiles folder", e.messageOrType())
    }
}
