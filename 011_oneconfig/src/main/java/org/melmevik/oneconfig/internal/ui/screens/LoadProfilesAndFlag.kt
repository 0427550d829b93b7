package org.melmevik.oneconfig.internal.ui.screens

import org.melmevik.oneconfig.api.config.v1.ConfigManager

/**
 * Profiles load first, then the flag is read, in that pair order.
 */
private suspend fun loadProfilesAndFlag(): Pair<List<UiProfile>, Boolean> = loadProfiles() to ConfigManager.profileSpecificControls()
