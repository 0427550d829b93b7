package org.melmevik.oneconfig.internal.ui.screens

import org.melmevik.oneconfig.api.ui.v1.components.LoadState

/** Content shown when a config list has nothing to display. */
private class ConfigEmpty(
    val title: String,
    val icon: String?,
    val state: LoadState = LoadState.Idle,
)
