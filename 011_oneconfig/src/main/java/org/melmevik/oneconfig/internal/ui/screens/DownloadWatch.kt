/*
 * Holds download state in Compose snapshot state, so composables reading progress or fraction
 * recompose whenever either is assigned.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge

class DownloadWatch {
    var progress: HotwireBridge.DownloadProgress? by mutableStateOf(null)
    var fraction: Float by mutableFloatStateOf(0f)
}
