@file:Suppress("DEPRECATION")

package com.example.examplemod

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.components.MenuAction
import org.melmevik.oneconfig.api.notifications.v1.Notifications
import org.melmevik.oneconfig.api.ui.v1.ChangelogSource
import org.melmevik.oneconfig.api.ui.v1.ChangelogSources
import org.melmevik.oneconfig.api.ui.v1.HudEditorLauncherButton
import org.melmevik.oneconfig.api.ui.v1.HudEditorLauncherButtons
import org.melmevik.oneconfig.api.ui.v1.HudEditorLauncherSlot
import org.melmevik.oneconfig.api.ui.v1.ModCardIcons
import org.melmevik.oneconfig.api.ui.v1.ModCardType
import org.melmevik.oneconfig.api.ui.v1.ModCardTypes
import org.melmevik.oneconfig.api.ui.v1.ModSortMode
import org.melmevik.oneconfig.api.ui.v1.ModSortModes
import org.melmevik.oneconfig.api.ui.v1.ModsPageDecorator
import org.melmevik.oneconfig.api.ui.v1.ModsPageDecorators
import org.melmevik.oneconfig.api.ui.v1.OneConfigUI
import org.melmevik.oneconfig.api.ui.v1.components.PlayerHead
import org.melmevik.oneconfig.api.ui.v1.components.PlayerHeads
import org.melmevik.oneconfig.api.ui.v1.components.Switch
import org.melmevik.oneconfig.api.ui.v1.components.Text
import org.melmevik.oneconfig.api.ui.v1.components.TextButton
import org.melmevik.oneconfig.api.ui.v1.components.TextField
import org.melmevik.oneconfig.api.ui.v1.internal.searchBridge
import org.melmevik.oneconfig.api.ui.v1.keybind.KeybindManager
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind
import org.melmevik.oneconfig.api.ui.v1.menu.ModCardMenuContributors
import org.melmevik.oneconfig.api.ui.v1.menu.OptionMenuContributors
import org.melmevik.oneconfig.api.ui.v1.page.ModConfigTarget
import org.melmevik.oneconfig.api.ui.v1.page.OneConfigDestination
import org.melmevik.oneconfig.api.ui.v1.page.OneConfigPage
import org.melmevik.oneconfig.api.ui.v1.page.OneConfigPages
import org.melmevik.oneconfig.api.ui.v1.page.PageGroup
import org.melmevik.oneconfig.api.ui.v1.page.PageText
import org.melmevik.oneconfig.api.ui.v1.search.SearchDocument
import org.melmevik.oneconfig.api.ui.v1.search.SearchProvider
import org.melmevik.oneconfig.api.ui.v1.search.SearchScope
import org.slf4j.LoggerFactory
import java.util.concurrent.CompletableFuture

/** The example's page in OneConfig's sidebar: a counter button, a switch, a text field and the player's head. */
object ExamplePage : OneConfigPage("examplemod:page", PageText.literal("Example page"), "info", PageGroup.MODS_AND_OPTIONS) {
    @Composable
    override fun Content() {
        var clicks by rememberSaveable { mutableIntStateOf(0) }
        var enabled by rememberSaveable { mutableStateOf(true) }
        var name by rememberSaveable { mutableStateOf("") }
        Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Hello${if (name.isBlank()) "" else ", $name"}! The button was clicked $clicks times.")
            TextButton("Click me", { clicks++ })
            Switch(enabled, { enabled = it }, label = if (enabled) "Enabled" else "Disabled")
            TextField(name, { name = it }, Modifier.width(240.dp), placeholder = "Your name")
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                val player = PlayerHeads.localPlayerName()
                PlayerHead(null, 32.dp, name = player)
                Text("Playing as ${player ?: "nobody"}")
            }
        }
    }
}

/** The id of the example's config, which its mod card carries. */
const val ExampleConfigId = "example.json"

/** A line over the mods page, above what it shows. */
object ExampleBanner : ModsPageDecorator() {
    @Composable
    override fun Decorate(content: @Composable () -> Unit) {
        Column {
            Text("The example mod decorates this page.", Modifier.padding(start = 16.dp, top = 8.dp))
            content()
        }
    }
}

/** The example's uses of the UI API: its page, an entry in its mod card's menu, a search entry and a key (J) opening the page. */
object ExampleUi {
    /** The J key's code. */
    const val KEY_J = 74
    const val KEY_K = 75

    private val logger = LoggerFactory.getLogger("Example mod")

    val openKey = OneConfigKeybind(intArrayOf(KEY_J), null) { down -> if (down) OneConfigUI.open(ExamplePage.id); true }

    /** K opens the main screen on the example's settings. */
    val settingsKey = OneConfigKeybind(intArrayOf(KEY_K), null) { down ->
        if (down) OneConfigUI.open(OneConfigDestination.ModConfig(ModConfigTarget(ExampleConfigId, null)))
        true
    }

    fun register() {
        OneConfigPages.register(ExamplePage)
        if (!OneConfigPages.registerIfAbsent(ExamplePage)) logger.info("Page {} is registered already", ExamplePage.id)
        ModCardMenuContributors.register { modId ->
            if (modId != ExampleConfigId) emptyList()
            else listOf(MenuAction("Say hello", { Notifications.info("Example mod", "Hello from the mod card!") }))
        }
        // the greeting options' menus, the mods page's sort control, its card's group and icon, and a banner over the page
        OptionMenuContributors.register { property ->
            if (property.id != "greeting" && property.id != "greetKey") emptyList()
            else listOf(MenuAction("Say it", { Notifications.info("Example mod", "Hello from the option's menu!") }))
        }
        ModSortModes.register(ModSortMode("examplemod:shout", "star", "Example order", "Sort the example way?", "Sort") {
            Notifications.info("Example mod", "Sorted the example way")
        })
        ModCardTypes.register(ExampleConfigId, ModCardType("examplemod:examples", "Examples", "info"))
        ModCardIcons.register { modId, icon -> if (modId == ExampleConfigId) "star" else icon }
        ModsPageDecorators.register(ExampleBanner)
        // a button beside the HUD editor's launcher
        HudEditorLauncherButtons.register(HudEditorLauncherButton(HudEditorLauncherSlot.End, "star", "Wave") {
            Notifications.info("Example mod", "Hello from the HUD editor!")
        })
        // the changelog page shows the example's releases (its CHANGELOG.md) in place of OneConfig's own
        ChangelogSources.register(object : ChangelogSource() {
            override fun load() = CompletableFuture.supplyAsync { ExampleUi::class.java.getResource("/assets/examplemod/CHANGELOG.md")!!.readText() }
        })
        searchBridge()?.register(ExampleSearch)
        KeybindManager.register(openKey)
        KeybindManager.register(settingsKey)
    }
}

/**
 * The example's search provider: it ranks ahead of the built-in one and finds what it finds by title, description or
 * tag, and the example mod's card also by the word "hello".
 */
object ExampleSearch : SearchProvider {
    override val priority: Int get() = 1

    override fun search(query: String, scopes: Set<SearchScope>): List<SearchDocument> {
        val bridge = searchBridge() ?: return emptyList()
        val q = query.trim().lowercase()
        if (q.isEmpty()) return emptyList()
        return bridge.documentIds().mapNotNull(bridge::document).filter { doc ->
            val meta = doc.metadata
            doc.scopes.any(scopes::contains) &&
                (listOfNotNull(meta.title, meta.description).plus(meta.tags).any { q in it.lowercase() } ||
                    q == "hello" && SearchScope.MODS in doc.scopes && meta.title == "Example Mod")
        }
    }
}
