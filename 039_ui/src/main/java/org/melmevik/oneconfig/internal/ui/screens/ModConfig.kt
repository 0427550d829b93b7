/*
 * Renders the settings screen for one registered mod id, showing one of three empty states or the
 * real settings depending on what ConfigRegistry returns for that id. For a mod with a config
 * tree, it tracks whether the mod's toggle is disabled, through both polling and a property
 * callback, and passes that to ConfigScreen as the lock state. An optional submenu path is
 * resolved into steps, and the last step's tree is the one shown. FollowEntries replaces the route
 * when the lists along that path change how it resolves.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import kotlinx.coroutines.delay
import org.apache.logging.log4j.LogManager
import org.melmevik.design.ui.components.ControlStyle
import org.melmevik.design.ui.components.EmptyState
import org.melmevik.design.ui.components.TextButton
import org.melmevik.oneconfig.api.ui.v1.ModToggles
import org.melmevik.oneconfig.internal.ui.api.ConfigRegistry
import org.melmevik.oneconfig.internal.ui.api.PropertyModToggle
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.components.settings.rememberTreeListChanges
import org.melmevik.oneconfig.internal.ui.navigation.graph.ModConfigRoute
import org.melmevik.oneconfig.internal.ui.search.SubmenuStep
import org.melmevik.oneconfig.internal.ui.search.followEntries
import org.melmevik.oneconfig.internal.ui.search.submenuSteps
import org.melmevik.oneconfig.internal.ui.shell.LocalShell
import java.util.function.Predicate

/**
 * Used only to warn about a submenu path that does not resolve.
 */
private val LOGGER = LogManager.getLogger("OneConfig/UI")

/**
 * The settings screen for a registered mod.
 *
 * Unknown ids, mods that only open their own screen and mods without a config tree each get
 * an empty state instead of the settings.
 *
 * @param id the registered config to render
 * @param initialCategory the category to open directly, or null
 * @param submenu a path of nested submenus to descend into, or null for the screen's root
 */
@Composable
public fun ModConfig(id: String, initialCategory: String? = null, submenu: String? = null) {
    // Keys the settings below, so they are rebuilt when the registry changes.
    val revision = ConfigRegistry.revision
    val config = ConfigRegistry.findById(id)
    // Looked up by the same id as the config, and may be null even when the config exists.
    val tree = ConfigRegistry.findTree(id)
    val external = config?.onOpen

    if (config == null) {
        Box(Modifier.fillMaxSize(), Alignment.Center) {
            EmptyState(
                title = translated("oneconfig.modconfig.unknown", "Mod not found"),
                icon = "alert-circle",
                text = translated(
                    "oneconfig.modconfig.unknown.text",
                    "No mod with the id %s is loaded.",
                    id,
                ),
            )
        }
        return
    }

    // Checked before the null-tree case, and a null tree never matches. A ui_only tree without an
    // onOpen action falls through to the normal settings.
    if (tree?.getMetadata<Any?>("ui_only") == true && external != null) {
        Box(Modifier.fillMaxSize(), Alignment.Center) {
            EmptyState(
                title = translated(
                    "oneconfig.modconfig.external",
                    "This mod opens its own settings screen.",
                ),
                icon = "external-link",
                action = {
                    TextButton(
                        text = translated(
                            "oneconfig.modconfig.external.open",
                            "Open settings",
                        ),
                        icon = "external-link",
                        onClick = external,
                        style = ControlStyle.Primary,
                    )
                },
            )
        }
        return
    }

    // Reached only for a known config that has no tree.
    if (tree == null) {
        Box(Modifier.fillMaxSize(), Alignment.Center) {
            EmptyState(
                title = translated(
                    "oneconfig.modconfig.own",
                    "This mod manages its own configuration.",
                ),
                icon = "settings",
            )
        }
        return
    }

    // [ModToggle.isEnabled] has no change callback, so it is polled; a property-backed switch
    // is also listened to, so flipping it shows up at once. The listener is removed again
    // when the effect is disposed.
    val toggleRevision = ModToggles.revision
    // Read again whenever the id or ModToggles.revision changes.
    val toggle = remember(id, toggleRevision) { config.toggle }
    val ownSwitch = (toggle as? PropertyModToggle)?.property
    // Keyed by the property's identity.
    val switchToken = System.identityHashCode(ownSwitch)
    // A mod with no property-backed switch gets a token of 0, since identityHashCode(null) is 0,
    // so all such mods share the same key.
    var switchFlips by remember(switchToken) { mutableIntStateOf(0) }
    DisposableEffect(switchToken) {
        // Each flip bumps the counter, which re-keys locked and restarts the poll so the new state
        // is read at once. The predicate always returns false.
        val onFlip = Predicate<Boolean> { switchFlips++; false }
        ownSwitch?.addCallback(onFlip)
        onDispose { ownSwitch?.removeCallback(onFlip) }
    }
    // Whether the mod is disabled, refreshed by the poll below.
    var locked by remember(toggle, switchFlips) {
        // A null toggle means the screen is never locked.
        mutableStateOf(toggle?.let { !it.isEnabled } ?: false)
    }
    LaunchedEffect(toggle, switchFlips) {
        // The loop ends only when the effect is cancelled, either by a key change or by leaving
        // composition. With a null toggle it never runs and locked stays false.
        while (toggle != null) {
            locked = !toggle.isEnabled
            delay(250)
        }
    }

    Box(Modifier.fillMaxSize(), Alignment.TopStart) {
        // Rebuilt when the registry revision or the tree changes.
        key(revision, tree) {
            // Resolves the submenu path into the steps leading to it; a path that does not
            // resolve is logged and the screen's root is shown.
            val steps = remember(tree, submenu) {
                // A null submenu resolves to null without a warning.
                val resolved = submenu?.let { tree.submenuSteps(it) }
                if (submenu != null && resolved == null) {
                    LOGGER.warn("Config {} has no submenu {}", id, submenu)
                }
                resolved
            }
            // For submenu "a/b", this is "a/b" only if it resolved. Otherwise it is null, so the
            // route, page key and ConfigScreen all fall back to the root.
            val shownSteps = submenu.takeIf { steps != null }
            // Following is needed only when at least one step carries a list whose changes could
            // alter the path.
            if (shownSteps != null && steps != null && steps.any { it.list != null }) {
                FollowEntries(ModConfigRoute(id, initialCategory, shownSteps), steps)
            }
            // For steps [a, b], this shows b's tree. With no steps, it shows the root tree.
            val shown = steps?.last()?.tree ?: tree
            ConfigScreen(
                tree = shown,
                initialCategory = initialCategory,
                pageKey = ModConfigRoute(id, submenu = shownSteps).pageKey,
                locked = locked,
                toggle = ownSwitch,
                id = id,
                submenu = shownSteps,
            )
        }
        // Shows a preview panel when the tree carries preview metadata.
        tree.getMetadata<Any?>("preview")?.let {
            CompositionLocalProvider(LocalPopupMeasured provides popupMeasured(tree, LocalDensity.current)) {
                PreviewPanel(it, tree, id)
            }
        }
    }
}

/**
 * Keeps the route's submenu path in line with the nested lists along [trail]: when their
 * changes make the path resolve differently, the route is replaced with the resolved one.
 */
@Composable
private fun FollowEntries(route: ModConfigRoute, trail: List<SubmenuStep>) {
    val navigation = LocalShell.current.navigation
    // Steps without a list are dropped. The result is recomputed only when the trail changes.
    val lists = remember(trail) { trail.mapNotNull { step -> step.list } }
    // Changes here re-key the effect below, so the path is checked again after each list change.
    val expanded = rememberTreeListChanges(lists)
    LaunchedEffect(route, trail, expanded) {
        // A route without a submenu has nothing to follow.
        val named = route.submenu ?: return@LaunchedEffect
        val reported = trail.followEntries(named)
        if (reported != named) {
            // The replacement keeps the id and the newly resolved path but drops initialCategory.
            navigation.discard(route, ModConfigRoute(route.id, submenu = reported))
        }
    }
}
