/*
 * Shows the settings screen for one mod id, or a message when no config is found, when the mod
 * opens its own screen, or when it has no config tree. In the full case, it works out a lock flag
 * from the mod's toggle. It updates this flag when the toggle's own property flips and also checks
 * it every 250 ms. It then resolves an optional submenu against the config tree and passes that
 * subtree and a matching page key to ConfigScreen. Reading the registry revision rebuilds the
 * screen when registered configs change.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.delay
import org.apache.logging.log4j.LogManager
import java.util.function.Predicate
import org.melmevik.design.ui.components.ControlStyle
import org.melmevik.design.ui.components.EmptyState
import org.melmevik.design.ui.components.TextButton
import org.melmevik.oneconfig.api.ui.v1.ModToggles
import org.melmevik.oneconfig.internal.ui.api.ConfigRegistry
import org.melmevik.oneconfig.internal.ui.api.PropertyModToggle
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.navigation.graph.ModConfigRoute
import org.melmevik.oneconfig.internal.ui.search.submenuTrail

/**
 * Used here only to warn about submenu links that do not resolve.
 */
private val LOGGER = LogManager.getLogger("OneConfig/UI")

@Composable
fun ModConfig(id: String, initialCategory: String? = null, submenu: String? = null) {
    // Re-key on registry mutations so the screen is rebuilt with the current tree.
    val revision = ConfigRegistry.revision
    // The config and its tree are looked up separately, so a config can exist with no tree; that
    // case takes the third branch.
    val config = ConfigRegistry.findById(id)
    val tree = ConfigRegistry.findTree(id)
    val externalOpen = config?.onOpen
    when {
        config == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            EmptyState(
                translated("oneconfig.modconfig.unknown", "Mod not found"),
                icon = "alert-circle",
                text = translated("oneconfig.modconfig.unknown.text", "No mod with the id %s is loaded.", id),
            )
        }
        // This branch is checked before the null-tree branch, but the metadata test is only true
        // for a non-null tree. A ui_only tree whose config has no onOpen falls through to the else
        // branch and is shown normally.
        tree?.getMetadata<Any?>("ui_only") == true && externalOpen != null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            EmptyState(
                translated("oneconfig.modconfig.external", "This mod opens its own settings screen."),
                icon = "external-link",
            ) {
                TextButton(
                    text = translated("oneconfig.modconfig.external.open", "Open settings"),
                    icon = "external-link",
                    onClick = externalOpen,
                    style = ControlStyle.Primary,
                )
            }
        }
        tree == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            EmptyState(
                translated("oneconfig.modconfig.own", "This mod manages its own configuration."),
                icon = "settings",
            )
        }
        else -> {
            // The mod's toggle, re-read whenever the ModToggles revision changes.
            val toggleRevision = ModToggles.revision
            // Reading config.toggle inside remember means it is read again only when the id or the
            // ModToggles revision changes.
            val toggle = remember(id, toggleRevision) { config.toggle }
            val ownSwitch = (toggle as? PropertyModToggle)?.property
            // Counts flips of the toggle's own property via a callback, so each flip recomposes once.
            var ownSwitchFlips by remember(System.identityHashCode(ownSwitch)) { mutableIntStateOf(0) }
            // The listener is registered once per property object, and onDispose removes that same
            // instance, so callbacks never pile up across recompositions.
            DisposableEffect(System.identityHashCode(ownSwitch)) {
                val listener = Predicate<Boolean> { ownSwitchFlips++; false }
                ownSwitch?.addCallback(listener)
                onDispose { ownSwitch?.removeCallback(listener) }
            }
            // Initial lock state comes from the toggle; the poll below keeps it current.
            var locked by remember(toggle, ownSwitchFlips) { mutableStateOf(toggle != null && !toggle.isEnabled) }
            // The effect restarts when the toggle or the flip count changes. With a null toggle
            // the loop never runs, so locked stays false.
            LaunchedEffect(toggle, ownSwitchFlips) {
                // Poll the toggle's state every 250 ms.
                while (toggle != null) {
                    locked = !toggle.isEnabled
                    delay(250)
                }
            }
            androidx.compose.runtime.key(revision, tree) {
                // A stale submenu link falls back to the flat tree with a warning; the screen
                // and the page key get the same validated path.
                val trail = remember(tree, submenu) {
                    submenu?.let { submenuTrail(tree, it) }.also {
                        if (submenu != null && it == null) {
                            LOGGER.warn("Config {} has no submenu {}", id, submenu)
                        }
                    }
                }
                // If no submenu was asked for, or it did not resolve, this is null. The page key
                // and ConfigScreen then both describe the root tree that is actually shown.
                val validSubmenu = submenu.takeIf { trail != null }
                // The screen shows the last node of the resolved trail, or the whole tree when
                // there is no trail.
                ConfigScreen(
                    tree = trail?.last() ?: tree,
                    initialCategory = initialCategory,
                    pageKey = ModConfigRoute(id, submenu = validSubmenu).pageKey,
                    locked = locked,
                    toggle = ownSwitch,
                    id = id,
                    submenu = validSubmenu,
                )
            }
        }
    }
}
