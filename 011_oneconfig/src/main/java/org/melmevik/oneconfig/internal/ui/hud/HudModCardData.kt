/*
 * Adapts one HUD into the card data the config menu lists, taking its title, preview and icon from
 * the HUD and its metadata from the owning config. The toggle and the open action both work on the
 * HUDs returned by placed(): the toggle reads, flips and saves them, and opening the card
 * preselects the first one, or queues this HUD to be added when none are placed.
 */
package org.melmevik.oneconfig.internal.ui.hud

import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.Modifier
import org.melmevik.oneconfig.api.config.v1.Config
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.api.hud.v1.LegacyHudMarker
import org.melmevik.oneconfig.api.toggle.v1.ModToggle
import org.melmevik.oneconfig.internal.ui.api.ConfigData
import org.melmevik.oneconfig.internal.ui.api.ConfigSource
import org.melmevik.oneconfig.internal.ui.components.localizedValue
import org.melmevik.oneconfig.internal.ui.hud.components.HudPreview

class HudModCardData(
    val hud: Hud,
    private val ownerId: String,
    val owner: ConfigData?,
    override val id: String,
) : ConfigData {

    /**
     * Prefers the localized title and falls back to the raw one, so it throws if both are null.
     */
    override val title: Any get() = (hud.title.localizedValue() ?: hud.title)!!.withHudSuffix()

    override val description: String? = hud.description

    override val preview: (@Composable (Modifier) -> Unit)? =
        if (hud !is LegacyHudMarker && hud.previewsBehindMenu)
            ({ modifier -> HudPreview(hud, modifier) })
        else null

    /**
     * Legacy HUDs that are not compat HUDs get no icon; others try the manager, then the owner,
     * then a fixed fallback.
     */
    override val icon: String?
        get() = if (hud is LegacyHudMarker && !isCompatHud(hud)) null
        else HudManager.iconFor(ownerId)
            ?: owner?.icon
            ?: if (ownerId == "oneconfig.builtin") "/assets/oneconfig/brand/oneconfig-icon.svg" else "hud"

    override val authors = owner?.authors
    override val credits = owner?.credits
    override val version = owner?.version
    override val source = owner?.source ?: ConfigSource.OC
    override val category = Config.Category.HUD

    /**
     * Compat HUDs get no toggle at all.
     */
    override val toggle: ModToggle? =
        if (isCompatHud(hud)) null
        else object : ModToggle {
            override fun isEnabled(): Boolean {
                // Read the revisions so that observers are notified when HUDs change.
                @Suppress("UNUSED_VARIABLE")
                val rev = HudManager.revision
                @Suppress("UNUSED_VARIABLE")
                val instanceRev = HudManager.instancesRevision.intValue
                // Counts as enabled when at least one placed instance is enabled.
                return placed().any { it.hudEnabled }
            }

            override fun setEnabled(enabled: Boolean) {
                val all = placed()
                // Applies every change in one snapshot, so observers never see a half-toggled set.
                Snapshot.withMutableSnapshot {
                    all.forEach {
                        it.resetVisibilityKey()
                        it.hudEnabled = enabled
                    }
                }
                // Saves each HUD separately, so one failing save does not stop the others from
                // saving.
                all.forEach { runCatching { it.save() } }
                HudManager.invalidate()
            }

            override fun needsSetup(): Boolean = placed().isEmpty()
        }

    override val onOpen: () -> Unit = {
        val placed = placed()
        HudManager.pendingSelection = placed.firstOrNull()
        HudManager.pendingAdd = if (placed.isEmpty()) hud else null
        HudManager.openEditor()
    }

    private fun placed(): List<Hud> {
        // Matches by identity: an active instance stands alone, otherwise every HUD of the same
        // class counts.
        return if (activeInstancesSnapshot().any { it === hud }) listOf(hud)
        else HudManager.getHudsOfType(hud.javaClass)
    }
}
