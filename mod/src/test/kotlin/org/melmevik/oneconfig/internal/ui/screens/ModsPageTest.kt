/*
 * Tests how the mods page orders, filters and stores its cards, which favourite state a dragged
 * card takes, and what a click on a switched-off mod's card does. The helper shown keeps only
 * configs in one ModCategory whose ids start with mods-, so configs registered by other tests drop
 * out, and sorts them with modCardOrder. ModOrder, ModFavorites, ModHidden and ModSortStore are
 * process-wide and write files in the internal config folder. For that reason, the first test puts
 * the sort and the favourites back in finally.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.unit.Density
import java.nio.file.Files
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.melmevik.oneconfig.api.config.v1.ConfigManager
import org.melmevik.oneconfig.api.config.v1.TestConfig
import org.melmevik.oneconfig.api.toggle.v1.ModToggle
import org.melmevik.oneconfig.api.ui.v1.ModToggles
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.design.ui.theme.ProvidePolyTheme
import org.melmevik.oneconfig.internal.ui.api.ConfigRegistry
import org.melmevik.oneconfig.internal.ui.api.ModFavorites
import org.melmevik.oneconfig.internal.ui.api.ModGridEntry
import org.melmevik.oneconfig.internal.ui.api.ModHidden
import org.melmevik.oneconfig.internal.ui.api.ModOrder
import org.melmevik.oneconfig.internal.ui.api.ModSortStore
import org.melmevik.oneconfig.internal.ui.api.modCardOrder
import org.melmevik.oneconfig.internal.ui.api.modFavoriteAt

/** The mods page: a card per config, favourites first, hidden ones only under Hidden, sort and order kept in files. */
class ModsPageTest {
    /**
     * modCardOrder() reads the current sort choice and favourites, so the same call gives a new
     * order after the stores change.
     */
    private fun shown(category: ModCategory) =
        ConfigRegistry.modCardConfigs.filter { category.holds(it) && it.id.startsWith("mods-") }.sortedWith(modCardOrder()).map { it.id }

    @Test
    fun `cards follow the sort, favourites and hidden mods, and what the page keeps is saved`() {
        // Loaded in the order b, a, c, so neither the custom order nor the alphabetical sort can
        // come from load order.
        TestConfig.load("mods-b.json")
        TestConfig.load("mods-a.json")
        TestConfig.load("mods-c.json")
        val folder = ConfigManager.internal().folder
        try {
            ModOrder.replace(listOf("mods-c.json", "mods-a.json", "mods-b.json"))
            assertEquals(listOf("mods-c.json", "mods-a.json", "mods-b.json"), shown(ModCategory.All))

            ModFavorites.toggle("mods-b.json")
            ModHidden.toggle("mods-a.json")
            // Favourite b moves to the front, and hidden a drops out of All and shows only under
            // Hidden.
            assertEquals(listOf("mods-b.json", "mods-c.json"), shown(ModCategory.All))
            assertEquals(listOf("mods-b.json"), shown(ModCategory.Favorites))
            assertEquals(listOf("mods-a.json"), shown(ModCategory.Hidden))

            ModSortStore.select(ModSortStore.ALPHABETICAL)
            ModHidden.toggle("mods-a.json")
            ModFavorites.toggle("mods-b.json")
            // Alphabetical sort, a unhidden and b no longer a favourite give a, b, c.
            assertEquals(listOf("mods-a.json", "mods-b.json", "mods-c.json"), shown(ModCategory.All))

            ModFavorites.toggle("mods-c.json")
            // mod-sort holds the sort name, mod-favorites one id per line.
            assertEquals("alphabetical", Files.readString(folder.resolve("mod-sort")))
            assertEquals(listOf("mods-c.json"), Files.readAllLines(folder.resolve("mod-favorites")))
            // mod-order keeps the custom order set earlier, unchanged by the switch to
            // alphabetical.
            assertEquals(listOf("mods-c.json", "mods-a.json", "mods-b.json"), Files.readAllLines(folder.resolve("mod-order")))
        } finally {
            // Leaves custom sort selected and no favourite behind, for later tests.
            ModSortStore.select(ModSortStore.CUSTOM)
            if (ModFavorites.isFavorite("mods-c.json")) ModFavorites.toggle("mods-c.json")
        }
    }

    @Test
    fun `a dragged card takes the favourite state of the section it is dropped into`() {
        TestConfig.load("mods-d.json")
        TestConfig.load("mods-e.json")
        TestConfig.load("mods-f.json")
        // Cards from the registered configs; each list below stands for the grid after a drop.
        val (d, e, f) = listOf("mods-d.json", "mods-e.json", "mods-f.json").map { id ->
            ModGridEntry.Card(ConfigRegistry.findById(id)!!)
        }
        val favorites = setOf("mods-d.json")
        // f dropped right after the favourite d joins the favourites; dropped last it doesn't; dropped first it takes d's.
        assertTrue(listOf(d, f, e).modFavoriteAt(1, favorites::contains))
        assertFalse(listOf(d, e, f).modFavoriteAt(2, favorites::contains))
        assertTrue(listOf(f, d, e).modFavoriteAt(0, favorites::contains))

        // With f, d as the first argument and d, e, f as the second, the expected order is f, e,
        // d: f and d trade places while e keeps the middle.
        ModOrder.reorder(listOf("mods-f.json", "mods-d.json"), listOf("mods-d.json", "mods-e.json", "mods-f.json"))
        assertEquals(listOf("mods-f.json", "mods-e.json", "mods-d.json"), ModOrder.current())
    }

    @OptIn(InternalComposeUiApi::class)
    @Test
    fun `clicking the name band of a switched-off mod's card switches the mod on`() {
        TestConfig.load("mods-g.json")
        var on = false
        // The toggle's state lives in the local on, which starts false, so the card shows a
        // switched-off mod.
        ModToggles.register("mods-g", object : ModToggle {
            override fun isEnabled() = on

            override fun setEnabled(enabled: Boolean) {
                on = enabled
            }
        })
        val scene = ImageComposeScene(300, 140, Density(1f)) {
            ProvidePolyTheme(PolyTheme.builtIn().first()) { ModCard(ConfigRegistry.findById("mods-g.json")!!) }
        }
        try {
            // One render at time 0 lays out the card before the pointer events arrive.
            scene.render(0)
            // the name band is the card's bottom 36 px
            scene.sendPointerEvent(PointerEventType.Move, Offset(150f, 125f))
            scene.sendPointerEvent(PointerEventType.Press, Offset(150f, 125f))
            scene.sendPointerEvent(PointerEventType.Release, Offset(150f, 125f))
            // A render 50 ms later lets the click take effect before on is checked.
            scene.render(50_000_000L)
            assertTrue(on)
        } finally {
            scene.close()
        }
    }
}
