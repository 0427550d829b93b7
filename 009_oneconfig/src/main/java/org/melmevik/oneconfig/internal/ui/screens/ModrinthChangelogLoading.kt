package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.ProduceStateScope
import org.melmevik.oneconfig.internal.ui.api.ModrinthChangelogs
import org.melmevik.oneconfig.internal.ui.api.ModrinthVersionLink

/**
 * Resolves a changelog for [link]. A cached changelog is shown directly.
 * Otherwise [DialogState.Loading] is produced while it is loaded, followed by
 * [DialogState.Loaded] or, if nothing could be loaded, [DialogState.Failed].
 */
suspend fun ProduceStateScope<DialogState>.loadModrinthChangelog(link: ModrinthVersionLink) {
    // A cached changelog is shown straight away and returns before Loading is set, so cached
    // entries never pass through the loading state.
    ModrinthChangelogs.cached(link)?.let {
        value = DialogState.Loaded(it)
        return
    }

    value = DialogState.Loading
    val changelog = ModrinthChangelogs.load(link)
    // A null result from load counts as failure.
    value = if (changelog != null) DialogState.Loaded(changelog) else DialogState.Failed
}
