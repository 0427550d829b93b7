/*
 * Private holder for a title, an optional icon and a load state that defaults to Idle.
 */
package org.melmevik.oneconfig.internal.ui.screens

import org.melmevik.design.ui.components.LoadState

private class ConfigEmpty(
    val title: String,
    val icon: String?,
    val state: LoadState = LoadState.Idle,
)
