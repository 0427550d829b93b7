package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.melmevik.oneconfig.api.notifications.v1.Notification
import org.melmevik.oneconfig.api.notifications.v1.Notifications
import org.melmevik.oneconfig.api.notifications.v1.NotificationsManager
import org.melmevik.oneconfig.api.ui.v1.a11y.A11y
import org.melmevik.oneconfig.api.ui.v1.components.Card
import org.melmevik.oneconfig.api.ui.v1.components.ModalDialog
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

/**
 * Confirms a switch that can only finish after reopening the world or leaving the server.
 */
@Composable
private fun ReopenDialog(
    plan: HotwireBridge.Plan,
    count: Int,
    leaves: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    val theme = LocalTheme.current

    val reopen = if (leaves) {
        translated("oneconfig.page.hotwire.switch.leave", "Leave and switch %s", count)
    } else {
        translated("oneconfig.page.hotwire.switch.reopen", "Save and switch %s", count)
    }

    val title = if (leaves) translated("oneconfig.page.hotwire.switch.leave.title", "Leave the server to finish this")
    else translated("oneconfig.page.hotwire.switch.reopen.title", "Reopen your world to finish this")

    ModalDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(title)
        },
        buttons = {
            OutlinedButton(onClick = onDismiss) { Text(translated("oneconfig.ui.form.cancel", "Cancel")) }

            PrimaryButton(onClick = onConfirm) { Text(reopen) }
        },
    ) {
        // Paragraphs are separated by a blank line; with no scaffolding and no note, the body is
        // empty.
        Text(
            buildList {
                if (plan.withScaffolding) add(translated(
                    "oneconfig.page.hotwire.switch.scaffolding_note",
                    "Hotwire gets a launch pad of its own while it works: it outlives the game, so this carries the switch out, then it pulls itself clean. The driver and its traces leave with it."
                ))
                plan.note?.let { add(it) }
            }.joinToString("\n\n"),
            color = theme.textColorSecondary,
        )
    }
}

/**
 * Toggles [id]: removes it when already picked, otherwise adds it while fewer than [most] are
 * picked. Returns whether the set changed.
 */
fun MutableSet<String>.pick(id: String, most: Int): Boolean =
    remove(id) || (size < most && add(id))

/**
 * The pick-limit toast last shown, so a held key doesn't stack one toast per repeat.
 */
private var pickLimitToast: Notification? = null

/** Announces the pick limit and shows a toast, unless the previous one is still on screen. */
internal fun notifyPickLimit() {
    // The 5 is only the number shown in the text; it must match the most passed to pick for the
    // message to be true.
    val text = translated(
        "oneconfig.page.hotwire.switch.pick_limit",
        "You can pick up to %s mods at once. Switch these first, then pick more.", 5,
    )

    // The announcement runs before the toast check, so every refused pick is spoken even while the
    // toast is suppressed.
    A11y.announce(text)

    // Copied to a local because a top-level var cannot be smart-cast after the null check.
    val current = pickLimitToast
    // A toast counts as on screen while NotificationsManager still holds it; once it is gone, the
    // next call shows a fresh one.
    if (current != null && NotificationsManager.contains(current)) return

    pickLimitToast = Notifications.info("Hotwire", text)
}

/**
 * A mod, as one tile on the page.
 *
 * The off state stays in the layout and goes quiet instead: a dimmed icon and a secondary name
 * colour, with "turned off" in the spoken label.
 */
@Composable
internal fun HotwireTile(
    bridge: HotwireBridge,
    mod: HotwireBridge.ModState,
    hasUpdate: Boolean,
    list: Boolean,
    selected: Boolean,
    onSelect: () -> Unit,
) {
    val theme = LocalTheme.current

    val iconAlpha = if (mod.on) 1f else 0.4f
    val nameColor = if (mod.on) theme.textColor else theme.textColorSecondary

    // Spoken label: the name, then whether the mod is off and whether an update is waiting.
    val spoken = listOfNotNull(
        mod.name,
        translated("oneconfig.page.hotwire.tile.off", "turned off").takeIf { !mod.on },
        translated("oneconfig.page.hotwire.update_available", "Update available").takeIf { hasUpdate },
    ).joinToString(", ")

    // Keeps a focused tile scrolled into view.
    val wholeTile = remember { BringIntoViewRequester() }
    // bringIntoView suspends, so it needs a coroutine; this scope is cancelled when the tile
    // leaves composition.
    val clock = rememberCoroutineScope()

    // The tile height leaves even margins around the icon: list 56 - 40 = 16 gives 8 dp each side,
    // grid 124 - 92 = 32 gives 16 dp each side.
    Card(
        Modifier
            .fillMaxWidth()
            .height(if (list) 56.dp else 124.dp)
            .bringIntoViewRequester(wholeTile)
            .onFocusChanged { if (it.hasFocus) clock.launch { wholeTile.bringIntoView() } },
        onSelect,
        spoken,
        selected,
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The alpha layer comes after the clip, so dimming applies to the already clipped
            // icon.
            ModIcon(
                bridge,
                mod,
                Modifier
                    .size(if (list) 40.dp else 92.dp)
                    .clip(theme.mediaShape)
                    .graphicsLayer { alpha = iconAlpha },
            )

            Spacer(Modifier.width(8.dp))

            // Weight gives the text whatever width remains after the icon, the 8 dp spacer and the
            // padding.
            Column(Modifier.weight(1f)) {
                // One line only, so long names cannot grow past the fixed tile height.
                Text(mod.name, color = nameColor, maxLines = 1)

                TileBadges(mod, hasUpdate)
            }
        }
    }
}
