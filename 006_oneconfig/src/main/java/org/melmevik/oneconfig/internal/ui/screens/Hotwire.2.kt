package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import org.melmevik.oneconfig.api.ui.v1.components.EmptyState
import org.melmevik.oneconfig.api.ui.v1.components.LoadState
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.shell.pageGutter
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

@Composable
internal fun IconOrPlaceholder(path: String) {
    val theme = LocalTheme.current
    // An empty path falls back to the default mod icon in the secondary text colour.
    if (path.isEmpty()) {
        Icon(
            "default_mod",
            theme.textColorSecondary,
            modifier = Modifier.fillMaxSize(),
        )
    } else {
        Icon(
            path,
            theme.textColor,
            modifier = Modifier.fillMaxSize(),
        )
    }
}

@Composable
internal fun UnknownUpdates(modifier: Modifier = Modifier) {
    // Null both while no result exists yet and when the last check succeeded.
    val error = HotwireUpdates.found?.exceptionOrNull()
    // Still checking, or checks are on (or the bridge is missing) and no failure was recorded
    if (HotwireUpdates.checking || (error == null && HotwireBridge.instance?.updateCheckOn != false)) {
        EmptyState(
            translated("oneconfig.page.hotwire.updates.checking", "Checking for updates…"),
            modifier = modifier,
            state = LoadState.Loading,
        )
        return
    }
    val err = error
    if (err != null) {
        EmptyState(
            translated("oneconfig.page.hotwire.updates.failed", "Couldn't check for updates"),
            modifier = modifier,
            state = LoadState.Error(err.message ?: ""),
            action = remember { HotwireUpdates::check },
        )
        return
    }
    // Reached only when no check is running, no failure is recorded and the bridge reports update
    // checks as off; a missing bridge counts as on and keeps the loading state above.
    EmptyState(
        title = translated("oneconfig.page.hotwire.updates.off", "Update checks are off"),
        modifier = modifier,
        icon = "refresh",
        subtitle = translated(
            "oneconfig.page.hotwire.updates.off.text",
            "Hotwire's settings have it check only when you ask.",
        ),
        content = { },
    )
}

@Composable
internal fun HotwireUnavailable(
    text: String? = translated("oneconfig.page.hotwire.unavailable", "Hotwire is not available."),
) {
    Box(
        modifier = Modifier.fillMaxSize().padding(horizontal = pageGutter),
        contentAlignment = Alignment.Center,
    ) {
        EmptyState(text, icon = "lightning-01")
    }
}
