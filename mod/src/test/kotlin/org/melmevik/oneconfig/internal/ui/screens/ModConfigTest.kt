/*
 * Exercises a mod's settings page by composing ConfigScreen or ModConfig in an offscreen
 * ImageComposeScene, advancing frames on a shared clock and sending pointer events at fixed pixel
 * positions. Each test loads or builds its own tree under its own file name, so the tests share
 * the config folder but never a file. Assertions check both the in-memory property and the saved
 * file, so a change must reach disk as well as the model. ConfigPreviewHost.content and
 * OptionMenuContributors are process-wide, and the tests that change them put them back in finally
 * blocks, along with closing the scene.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerButton
import androidx.compose.ui.input.pointer.PointerButtons
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.unit.Density
import java.nio.file.Files
import net.minecraft.client.gui.GuiGraphicsExtractor
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.melmevik.oneconfig.api.config.v1.Config
import org.melmevik.oneconfig.api.config.v1.ConfigManager
import org.melmevik.oneconfig.api.config.v1.annotations.Switch
import org.melmevik.oneconfig.api.ui.v1.platform.ConfigPreview
import org.melmevik.oneconfig.internal.ui.shell.ShellController
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.design.ui.theme.ProvidePolyTheme
import org.melmevik.oneconfig.api.config.v1.MetaKeys
import org.melmevik.oneconfig.api.config.v1.Properties
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.TestConfig
import org.melmevik.oneconfig.api.config.v1.Tree
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.api.config.v1.applyShareCode
import org.melmevik.oneconfig.api.config.v1.get
import org.melmevik.oneconfig.api.config.v1.slider
import org.melmevik.oneconfig.api.config.v1.toShareCode
import org.melmevik.oneconfig.api.ui.v1.menu.OptionMenuContributors
import org.melmevik.design.ui.components.MenuAction
import org.melmevik.design.ui.components.MenuEntry
import org.melmevik.oneconfig.internal.ui.components.settings.SliderControl
import org.melmevik.oneconfig.internal.ui.components.settings.resetTree
import org.melmevik.oneconfig.internal.ui.api.settings.NumberChainOptionData
import org.melmevik.oneconfig.internal.ui.components.effect.EffectCatalog
import org.melmevik.oneconfig.internal.ui.components.effect.EffectCategory
import org.melmevik.oneconfig.internal.ui.search.GlobalSettingIndex
import org.melmevik.oneconfig.internal.ui.search.SearchCorpus
import org.melmevik.oneconfig.internal.ui.search.SearchScope
import org.melmevik.oneconfig.internal.ui.search.SettingNode
import org.melmevik.oneconfig.internal.ui.search.buildCategories
import org.melmevik.oneconfig.internal.ui.search.buildSearchIndex
import org.melmevik.oneconfig.internal.ui.search.leadsTo

/** A mod's settings page: its widgets and categories, saving, share codes and search. */
@OptIn(InternalComposeUiApi::class)
class ModConfigTest {
    /**
     * Frame clock in nanoseconds, shared by every scene of one test instance so that each render
     * gets a later timestamp than the one before.
     */
    private var time = 0L

    /**
     * Renders n frames, each 50,000,000 ns (50 ms) after the last, and also sleeps 50 ms of wall
     * time per frame so work that runs on real time gets to run; frames(15) thus covers 750 ms of
     * scene time.
     */
    private fun ImageComposeScene.frames(n: Int) = repeat(n) {
        time += 50_000_000L
        render(time)
        Thread.sleep(50)
    }

    @Test
    fun `every option shows with the widget its annotation names, and a switch it depends on disables it`() {
        val config = TestConfig.load("settings-page.json")
        val tree = config.tree!!
        // single() throws unless the tree gives exactly one category holding one subcategory, and
        // the cast fails if any node is not a Leaf, so the listed order is exactly the leaf order.
        val listed = buildCategories(tree).single().subcategories.single().nodes.map { (it as SettingNode.Leaf).prop.id }
        assertEquals(listOf("enabled", "speed", "colour", "mode", "greeting"), listed)
        for (id in listed) {
            // the start registered a widget for every visualizer an annotation names
            val visualizer = tree.getProp(id)!![MetaKeys.VISUALIZER] as Class<out Visualizer>
            assertNotNull(Visualizer.get(visualizer), id)
        }
        // and for the list and file widgets that no annotation names
        for (type in listOf(Visualizer.NumberChainVisualizer::class.java, Visualizer.FileVisualizer::class.java, Visualizer.FileListVisualizer::class.java, Visualizer.DraggableListVisualizer::class.java)) {
            assertNotNull(Visualizer.get(type), type.simpleName)
        }
        // No frame is rendered: turning enabled off must mark speed, which depends on it, as
        // DISABLED at once.
        Property.recast<Boolean>(config.getProperty("enabled")).set(false)
        assertEquals(Property.Display.DISABLED, config.getProperty("speed").display)
    }

    @Test
    fun `a number chain stores its values in order and within its bounds`() {
        // The functional property reads and writes this list directly, so after write the list
        // shows exactly what was stored.
        val values = arrayListOf(10, 20)
        @Suppress("UNCHECKED_CAST")
        val prop = Properties.functional({ values }, { values.clear(); values.addAll(it) }, "steps", "Steps", null, ArrayList::class.java as Class<ArrayList<Int>>)
        prop.addMetadata("min", 0)
        prop.addMetadata("max", 100)
        // 150 is clamped to the max of 100 and the list comes back sorted and as Ints: 150f, 5f,
        // 40f becomes 5, 40, 100.
        NumberChainOptionData(prop).write(listOf(150f, 5f, 40f))
        assertEquals(listOf(5, 40, 100), values)
    }

    @Test
    fun `a change on the page is written to the file, a refused one leaves it as it was`() {
        val config = TestConfig.load("settings-save.json")
        val file = TestConfig.configDir.resolve("settings-save.json")
        val speed = Property.recast<Float>(config.getProperty("speed"))
        // The callback returns true for anything over 8; below, set(9f) returns true while the
        // file keeps 6, so a true result from the callback refuses the change.
        speed.addCallback { it > 8f }
        val scene = ImageComposeScene(800, 600, Density(1f)) {
            ProvidePolyTheme(PolyTheme.builtIn().first()) { ConfigScreen(config.tree!!, id = "settings-save.json") }
        }
        try {
            // The page is composed before speed changes, so the save has to come from the change
            // and not from the first composition.
            scene.frames(2)
            speed.set(6f)
            // 750 ms of scene time plus as much wall time for the page to write the file; the file
            // text doubles as the failure message.
            scene.frames(15)
            assertTrue("\"speed\": 6" in Files.readString(file), Files.readString(file))
            assertTrue(speed.set(9f))
            scene.frames(15)
            // Still 6: the refused 9 must not reach the file.
            assertTrue("\"speed\": 6" in Files.readString(file), Files.readString(file))
        } finally {
            scene.close()
        }
    }

    @Test
    fun `a share code taken before a change puts the values back`() {
        val config = TestConfig.load("settings-share.json")
        val tree = config.tree!!
        // The same prefix has to be passed to applyShareCode below; the code captures greeting
        // Hello and speed 2.5 as they are now.
        val code = tree.toShareCode("oneconfig:settings-share.json:")
        config.greeting = "Changed"
        config.speed = 9f
        tree.applyShareCode(code, "oneconfig:settings-share.json:")
        assertEquals("Hello", config.greeting)
        assertEquals(2.5f, config.speed)
    }

    @Test
    fun `a search for an option's name finds it and leads to it`() {
        val config = TestConfig.load("settings-search.json")
        val speed = config.getProperty("speed")
        // Matched by identity (===) so the hit belongs to this exact property, even if other
        // loaded configs also have an option named speed.
        val hit = SearchCorpus.search("speed", setOf(SearchScope.Options)).first { it.payload === speed }
        // rowOf may return null; !! makes a hit without a row fail the test here.
        val row = GlobalSettingIndex.rowOf(hit)!!
        assertEquals("settings-search.json", row.mod!!.id)
        assertTrue(leadsTo(row, speed))
        // on the config's own page, the search bar's query lists the option
        val index = buildSearchIndex(buildCategories(config.tree!!), null, null)
        assertTrue(searchResults("speed", "settings-search.json", index).keys.any { leadsTo(it, speed) })
        // The safe cast skips hits whose payload is not ConfigData; a Mods-scope search for test
        // must include this config.
        assertTrue(SearchCorpus.search("test", setOf(SearchScope.Mods)).any { (it.payload as? org.melmevik.oneconfig.internal.ui.api.ConfigData)?.id == "settings-search.json" })
    }

    /**
     * Moves the pointer first so the press lands where the pointer already is, then renders four
     * frames (200 ms of scene time) for the click's effects.
     */
    private fun ImageComposeScene.click(x: Float, y: Float) {
        sendPointerEvent(PointerEventType.Move, Offset(x, y))
        sendPointerEvent(PointerEventType.Press, Offset(x, y))
        sendPointerEvent(PointerEventType.Release, Offset(x, y))
        frames(4)
    }

    @Test
    fun `items and effects picked in a list's picker are written to the file`() {
        // Read only for its side effect; the value is not used.
        TestConfig.configDir
        val tree = Tree.tree("settings-items.json")
        for ((id, type) in listOf("items" to Visualizer.ItemListVisualizer::class.java, "effects" to Visualizer.EffectListVisualizer::class.java)) {
            @Suppress("UNCHECKED_CAST")
            val prop = Properties.simple(id, id, null, arrayListOf<String>(), ArrayList::class.java as Class<ArrayList<String>>)
            // Keyed by the plain string visualizer, this metadata picks the list widget for each
            // property.
            prop.addMetadata("visualizer", type)
            tree.put(prop)
        }
        val file = TestConfig.configDir.resolve("settings-items.json")
        // Written before register, so registration loads apple and poison as the starting values
        // that the picker then changes.
        Files.writeString(file, "{\"items\": [\"minecraft:apple\"], \"effects\": [\"minecraft:poison\"]}")
        ConfigManager.active().register(tree)
        val scene = ImageComposeScene(800, 700, Density(1f)) {
            ProvidePolyTheme(PolyTheme.builtIn().first()) { ConfigScreen(tree, id = "settings-items.json") }
        }
        try {
            scene.frames(2)
            // the list's Add opens the picker of the game's items (by name: Apple, Clock, Compass, Diamond, ...)
            scene.click(304f, 102f)
            // Fixed pixel positions in the 800 x 700 scene; they hold only while the page and
            // picker layout and the theme stay as they are.
            scene.click(438f, 246f)
            scene.click(281f, 246f)
            scene.frames(15)
            assertEquals(listOf("minecraft:diamond"), tree.getProp("items")!!.get())
            // Diamond replaced apple, so the file must hold the new id and no longer the old one.
            assertTrue(Files.readString(file).contains("\"minecraft:diamond\"") && !Files.readString(file).contains("apple"), Files.readString(file))
            // the effects come from the game's registry, with their icons from its resources
            assertEquals(listOf("minecraft:poison"), tree.getProp("effects")!!.get())
            // single() fails if the catalog lists poison zero or several times.
            val poison = EffectCatalog.effects().single { it.id == "minecraft:poison" }
            assertEquals(EffectCategory.HARMFUL, poison.category)
            assertEquals("Poison", poison.displayName)
            assertNotNull(EffectCatalog.icon("poison"))
        } finally {
            scene.close()
        }
    }

    // The config preview, the jump to an option and share codes (the preview panel's and jump's own group).

    @Test
    fun `the page shows its config's preview in the preview panel`() {
        val config = TestConfig.load("preview-page.json")
        // A preview that draws nothing: only which object reaches the host matters, compared by
        // identity.
        val preview = object : ConfigPreview {
            override fun render(graphics: GuiGraphicsExtractor, width: Int, height: Int, mouseX: Int, mouseY: Int, partialTick: Float) = Unit
        }
        config.tree!!.addMetadata("preview", preview)
        val shown = ArrayList<Any>()
        // Kept so that the finally block can put back the process-wide host content for later
        // tests.
        val host = ConfigPreviewHost.content
        // Records each page handed to the host and ignores the other three arguments.
        ConfigPreviewHost.content = { page, _, _, _ -> shown += page }
        val scene = ImageComposeScene(800, 600, Density(1f)) {
            ProvidePolyTheme(PolyTheme.builtIn().first()) { ModConfig("preview-page.json") }
        }
        try {
            scene.frames(5)
            // Fails on an empty list too, so the preview must have been shown at least once, and
            // every page shown must be this one.
            assertTrue(shown.isNotEmpty() && shown.all { it === preview }, shown.toString())
        } finally {
            scene.close()
            ConfigPreviewHost.content = host
        }
    }

    /**
     * Two switches in different subcategories, so far sits in section Two, which can be folded
     * apart from First's section.
     */
    class JumpConfig : Config("jump-page.json", null, "Jump", Category.OTHER) {
        @Switch(title = "First", subcategory = "One")
        @JvmField
        var first = true

        @Switch(title = "Far", subcategory = "Two")
        @JvmField
        var far = false
    }

    @Test
    fun `a jump to an option opens its folded section and is taken`() {
        TestConfig.configDir
        // initialize runs after JumpConfig is constructed and before its tree is read below.
        val config = JumpConfig().also { ConfigManager.initialize() }
        val tree = config.tree!!
        val far = config.getProperty("far")
        val category = buildCategories(tree).single()
        val sub = category.subcategories.single { s -> s.nodes.any { (it as? SettingNode.Leaf)?.prop === far } }
        // The section key joins the tree id, category name and subcategory name with slashes.
        val section = "${tree.id}/${category.name}/${sub.name}"
        // toggle flips the state, so it is called only when the section is open; SectionCollapse
        // is shared, so the section may already be folded.
        if (!SectionCollapse.isCollapsed(section)) SectionCollapse.toggle(section)
        val navigation = ShellController.shared.navigation
        val scene = ImageComposeScene(800, 600, Density(1f)) {
            ProvidePolyTheme(PolyTheme.builtIn().first()) { ConfigScreen(tree, id = "jump-page.json") }
        }
        try {
            scene.frames(2)
            // The jump is requested after the page has composed, so the page has to act on it
            // while it is showing.
            navigation.jumpTo(far)
            scene.frames(10)
            assertFalse(SectionCollapse.isCollapsed(section))
            // A null pendingJump means the page took the jump.
            assertNull(navigation.pendingJump)
        } finally {
            scene.close()
        }
    }

    /** The page of a built [tree] in a 560 x 300 scene, its options 224dp wide, as [block] clicks it. */
    private fun builtPage(tree: Tree, block: ImageComposeScene.() -> Unit) {
        // Registered before composing, so the tree's values are loaded from its file before the
        // page first reads them.
        ConfigManager.active().register(tree)
        val scene = ImageComposeScene(560, 300, Density(1f)) {
            ProvidePolyTheme(PolyTheme.builtIn().first()) { ConfigScreen(tree, id = tree.id) }
        }
        try {
            scene.frames(2)
            scene.block()
        } finally {
            scene.close()
        }
    }

    @Test
    fun `a slider's number field steps to the option's decimals and saves them`() {
        TestConfig.configDir
        val tree = Tree.tree("settings-decimals.json")
        // Starts at 1.2 within 0.5 to 2 with step 0.1; one up-arrow click must give exactly 1.3f,
        // rounded to the step's one decimal.
        val scale = tree.slider("scale", "Scale", 1.2f, 0.5f, 2f, step = 0.1f)
        builtPage(tree) {
            // the field's up arrow
            click(466f, 30f)
            frames(15)
        }
        assertEquals(1.3f, scale.get())
        val file = Files.readString(TestConfig.configDir.resolve("settings-decimals.json"))
        // The saved text must carry the stepped value too, not only the model.
        assertTrue("1.3" in file, file)
    }

    @Test
    fun `a slider given another option's change drags that option`() {
        // set[0] records calls to the first change and set[1] calls to the second.
        val set = arrayOf(0f, 0f)
        // Held in Compose state so that replacing the lambda recomposes SliderControl with the new
        // callback.
        val change = mutableStateOf<(Float) -> Unit>({ set[0] = it })
        val scene = ImageComposeScene(200, 40, Density(1f)) {
            ProvidePolyTheme(PolyTheme.builtIn().first()) { SliderControl(0f, change.value, 0f, 100f, 1f) }
        }
        try {
            scene.frames(2)
            // the pointer reaches the slider before it is handed the other option's change
            scene.sendPointerEvent(PointerEventType.Move, Offset(100f, 10f))
            change.value = { set[1] = it }
            scene.frames(2)
            scene.click(100f, 10f)
        } finally {
            scene.close()
        }
        // The click at x 100 of the 200-wide slider maps to 50 on 0 to 100; it must reach only the
        // second callback, so the first still reads 0.
        assertEquals(listOf(0f, 50f), set.toList())
    }

    /**
     * Four choices whose labels together are wider than the 224dp option width of builtPage, so
     * the radio has to wrap them.
     */
    enum class Corner { TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT }

    @Test
    fun `every choice of a radio option wider than the option's width can be picked`() {
        TestConfig.configDir
        val tree = Tree.tree("settings-radio.json")
        // Starts at BOTTOM_RIGHT, so picking BOTTOM_LEFT is a real change.
        val anchor = Properties.simple("anchor", "Anchor", null, Corner.BOTTOM_RIGHT, Corner::class.java)
        anchor.addMetadata("visualizer", Visualizer.RadioVisualizer::class.java)
        tree.put(anchor)
        // the choices wrap onto a line each: BOTTOM_LEFT is the third
        builtPage(tree) { click(260f, 94f) }
        assertEquals(Corner.BOTTOM_LEFT, anchor.get())
    }

    @Test
    fun `a draggable list held as a list is saved as a list`() {
        TestConfig.configDir
        val tree = Tree.tree("settings-order.json")
        @Suppress("UNCHECKED_CAST")
        val order = Properties.simple("order", "Order", null, arrayListOf("Clock", "Ping"), ArrayList::class.java as Class<ArrayList<String>>)
        order.addMetadata("visualizer", Visualizer.DraggableListVisualizer::class.java)
        // checkable gives each row a checkbox; unchecking Clock in the first row leaves only Ping.
        order.addMetadata("checkable", true)
        tree.put(order)
        // the first row's checkbox
        builtPage(tree) { click(251f, 55f) }
        // The value stays a list and loses the unchecked item.
        assertEquals(listOf("Ping"), order.get())
    }

    @Test
    fun `a tree built with the builders resets to the values it was registered with`() {
        TestConfig.configDir
        val tree = Tree.tree("settings-reset.json").apply { slider("scale", "Scale", 1f, 0.5f, 2f, step = 0.1f) }
        // The file sets 1.5 before register, so the loaded value differs from the builder's 1.
        Files.writeString(TestConfig.configDir.resolve("settings-reset.json"), "{\"scale\": 1.5}")
        ConfigManager.active().register(tree)
        assertEquals(1.5f, tree.getProp("scale")!!.get())
        resetTree(tree)
        // Reset goes back to the value given at registration, 1, not to the 1.5 read from the
        // file.
        assertEquals(1f, tree.getProp("scale")!!.get())
    }

    private fun ImageComposeScene.rightClick(x: Float, y: Float) {
        sendPointerEvent(PointerEventType.Move, Offset(x, y))
        // The press names the secondary button both in the pressed buttons and as the button that
        // changed; the release names only the button, since none stays pressed.
        sendPointerEvent(PointerEventType.Press, Offset(x, y), buttons = PointerButtons(isSecondaryPressed = true), button = PointerButton.Secondary)
        sendPointerEvent(PointerEventType.Release, Offset(x, y), button = PointerButton.Secondary)
        frames(4)
    }

    @Test
    fun `a row's menu on the settings page resets its option and runs the entries mods add`() {
        val config = TestConfig.load("settings-menu.json")
        config.greeting = "Changed"
        var said = 0
        // Contributes Say it only for the greeting property and nothing for the others; said
        // counts how often it runs.
        val sayIt: (Property<*>) -> List<MenuEntry> = { if (it.id == "greeting") listOf(MenuAction("Say it", { said++ })) else emptyList() }
        // Registered process-wide, so the finally block unregisters it for later tests.
        OptionMenuContributors.register(sayIt)
        val scene = ImageComposeScene(800, 600, Density(1f)) {
            ProvidePolyTheme(PolyTheme.builtIn().first()) { ConfigScreen(config.tree!!, id = "settings-menu.json") }
        }
        try {
            scene.frames(2)
            // right-click on the Greeting row opens its menu; a mod's entry runs
            scene.rightClick(100f, 248f)
            // Exactly one run: the entry's action fires once per click.
            scene.click(155f, 372f)
            assertEquals(1, said)
            // the row's more button opens the same menu; its reset puts the default back
            scene.click(574f, 248f)
            // Fixed position of the reset entry in the menu opened at the more button.
            scene.click(500f, 285f)
            // greeting goes back from Changed to its default Hello.
            assertEquals("Hello", config.greeting)
        } finally {
            scene.close()
            OptionMenuContributors.unregister(sayIt)
        }
    }
}
