package org.melmevik.oneconfig.internal.ui.screens

import org.melmevik.oneconfig.api.config.v1.ConfigManager

/** Loads the profiles together with whether profile-specific controls are enabled. */
internal fun loadProfilesWithControls(): Pair<List<UiProfile>, Boolean> =
    loadProfiles() to ConfigManager.profileSpecificControls()
