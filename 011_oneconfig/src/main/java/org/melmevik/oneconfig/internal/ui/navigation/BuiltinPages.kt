/*
 * Builds the fixed list of built-in pages and puts them into the OneConfigPages registry once per
 * run. register() checks a volatile flag, then locks. For each page it skips an instance already
 * held, evicts any other page under the same id and registers the built-in one.
 */
package org.melmevik.oneconfig.internal.ui.navigation

import org.melmevik.oneconfig.api.ui.v1.page.OneConfigPages
import org.melmevik.oneconfig.api.ui.v1.page.PageGroup
import org.melmevik.oneconfig.internal.ui.navigation.graph.ChangeLogGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.CreditsGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.HotwireGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.KeybindsGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.ModsGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.PreferencesGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.ProfilesGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.ThemesGraph
import org.melmevik.oneconfig.internal.ui.screens.Credits
import org.melmevik.oneconfig.internal.ui.screens.Keybinds
import org.melmevik.oneconfig.internal.ui.screens.Preferences
import org.melmevik.oneconfig.internal.ui.screens.Themes
import org.melmevik.oneconfig.internal.ui.screens.Profiles
import org.apache.logging.log4j.LogManager
import org.melmevik.oneconfig.api.platform.v1.ModInfo

private val LOGGER = LogManager.getLogger("OneConfig/UI")

/**
 * The built-in pages. Their content is the page composable of each route (Mods(), Profiles(), ...); a page whose
 * composable is not in the build yet shows nothing here, as its route does.
 */
internal object BuiltinPages {
    // listOfNotNull drops the Hotwire entry when no loaded mod has id "hotwire"; that check runs
    // once, when this object is first initialised. Order values restart at 100 in each group.
    internal val all: List<BuiltinPage> = listOfNotNull(
        BuiltinPage("mods", "Mods", "settings", PageGroup.MODS_AND_OPTIONS, 100, ModsGraph) { },
        BuiltinPage("profiles", "Profiles", "profiles", PageGroup.MODS_AND_OPTIONS, 200, ProfilesGraph) { Profiles() },
        BuiltinPage("keybinds", "Keybinds", "keyboard", PageGroup.MODS_AND_OPTIONS, 300, KeybindsGraph) { Keybinds() },
        BuiltinPage("hotwire", "Hotwire", "lightning-01", PageGroup.MODS_AND_OPTIONS, 400, HotwireGraph) { }
            .takeIf { ModInfo.loadedMods.any { it.id == "hotwire" } },
        BuiltinPage("themes", "Themes", "paintbrush", PageGroup.PERSONALIZATION, 100, ThemesGraph) { Themes() },
        BuiltinPage("preferences", "Preferences", "cog", PageGroup.PERSONALIZATION, 200, PreferencesGraph) { Preferences() },
        BuiltinPage("changelog", "Changelog", "refresh", PageGroup.ONECONFIG, 100, ChangeLogGraph) { },
        BuiltinPage("credits", "Credits", "star", PageGroup.ONECONFIG, 200, CreditsGraph) { Credits() },
    )

    // Volatile so the unlocked check in register() sees a true written by another thread inside
    // the lock.
    @Volatile
    private var registered = false

    @JvmStatic
    fun register() {
        if (registered) return
        synchronized(this) {
            // Rechecked under the lock because another thread may have finished registering while
            // this one waited.
            if (registered) return
            all.forEach { page ->
                val previous = OneConfigPages.byId(page.id)
                // Identity comparison: this exact instance is left alone, while any other object
                // under the id is swapped out.
                if (previous !== page) {
                    // The oneconfig namespace is reserved, so foreign pages using it are replaced
                    if (previous != null) {
                        LOGGER.warn(
                            "Replacing page {} from {} with the built-in OneConfig page because the oneconfig namespace is reserved",
                            page.id,
                            previous::class.java.name,
                        )
                        // Removed first so the id is free before the built-in page is added.
                        OneConfigPages.unregister(page.id)
                    }
                    OneConfigPages.register(page)
                }
            }
            // Set only after the loop, so if a registry call throws the flag stays false and a
            // later call retries; pages already in place then pass the identity check.
            registered = true
        }
    }
}
