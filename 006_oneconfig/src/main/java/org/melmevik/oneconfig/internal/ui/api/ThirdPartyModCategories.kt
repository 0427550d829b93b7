package org.melmevik.oneconfig.internal.ui.api

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

/** The categories of the mods page; [revision] changes when they change, so the tab counts are redone. */
internal object ThirdPartyModCategories {
    var revision by mutableIntStateOf(0)
        private set
}
