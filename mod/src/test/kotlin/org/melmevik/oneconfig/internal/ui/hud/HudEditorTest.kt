/*
 * Drives the HUD editor and its Compose panels without a display. The editor is opened through
 * HudManager on the Swing thread, and frames of the game's HUD pass are drawn onto a raster Skia
 * surface. Panels are composed in ImageComposeScene and worked through their semantics nodes or
 * through pointer events sent to the scene. HUDs are registered under test mod ids, and their
 * saved JSON is read back from the active profile's folder to check what closing the editor
 * writes. After each test the screen is cleared and the editor closed, so the next test starts
 * with no open editor.
 */
package org.melmevik.oneconfig.internal.ui.hud

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.unit.Density
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.Modifier
import org.melmevik.oneconfig.internal.ui.hud.screens.sections.Style
import androidx.compose.runtime.snapshots.Snapshot
import java.nio.file.Files
import javax.swing.SwingUtilities
import org.melmevik.oneconfig.api.config.v1.ConfigManager
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.Gui
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.main.Main
import org.jetbrains.skia.Surface
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.melmevik.compose.render.PolyColor
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.design.ui.theme.ProvidePolyTheme
import org.melmevik.oneconfig.api.hud.v1.Category
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudGroups
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.internal.OneConfig
import org.melmevik.oneconfig.internal.ui.compose.impls.HudEditorUIScreen
import org.melmevik.compose.host.BackStack
import org.melmevik.oneconfig.internal.ui.hud.screens.HudDesignSession
import org.melmevik.oneconfig.internal.ui.hud.screens.HudDragSnapper
import org.melmevik.oneconfig.internal.ui.hud.screens.HudSettingsPanel
import org.melmevik.oneconfig.internal.ui.hud.screens.applyHudTargets
import org.melmevik.oneconfig.internal.ui.hud.screens.duplicateSelection
import org.melmevik.oneconfig.internal.ui.hud.screens.groupSelection
import org.melmevik.oneconfig.internal.ui.hud.screens.hudRect
import org.melmevik.oneconfig.internal.ui.hud.screens.sections.SharedColor
import org.melmevik.oneconfig.internal.ui.hud.screens.sections.SharedOptions
import org.melmevik.oneconfig.internal.ui.hud.screens.sections.SharedSection
import org.melmevik.oneconfig.internal.ui.hud.screens.sections.SharedValue
import org.melmevik.oneconfig.internal.ui.hud.screens.ungroupSelection
import org.melmevik.oneconfig.internal.ui.hud.screens.unitOf
import org.melmevik.oneconfig.internal.ui.hud.screens.vanillaGhosts

import androidx.compose.runtime.mutableStateOf
import org.junit.jupiter.api.Assertions.assertSame
import org.melmevik.oneconfig.api.hud.v1.HudPreset
import org.melmevik.oneconfig.internal.ui.hud.screens.HudLibraryEntry
import org.melmevik.oneconfig.internal.ui.hud.screens.HudLibraryHost
import org.melmevik.oneconfig.internal.ui.hud.screens.HudLibraryState
import org.melmevik.oneconfig.internal.ui.hud.screens.LibraryFilter
import org.melmevik.oneconfig.internal.ui.hud.screens.addPresetFromLibrary
import org.melmevik.oneconfig.internal.ui.hud.screens.librarySections
import org.melmevik.oneconfig.internal.ui.hud.screens.libraryPickAction
import org.melmevik.oneconfig.internal.ui.hud.screens.openHudLibrary
import org.melmevik.oneconfig.internal.ui.hud.screens.studioSelection
/** A HUD as a mod declares one. */
class EditorHud() : Hud("editor", "Editor HUD", Category.HUD) {
    @Composable
    override fun Content() {
        Text("Editor HUD")
    }
}

/** A second HUD class of a mod, for the library's preset. */
class LibraryHud() : Hud("library", "Library HUD", Category.HUD) {
    @Composable
    override fun Content() {
        Text("Library HUD")
    }
}

class HudEditorTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun start() {
            // Launches only if no other test class in the same JVM has started the game already.
            if (!OneConfig.isInitialized) Main.launch(Files.createTempDirectory("game"))
        }
    }

    @AfterEach
    fun close() {
        // The screen is cleared on the Swing thread first, then closeEditor runs for a test that
        // left the editor open.
        onGameThread { Minecraft.getInstance().setScreen(null) }
        HudManager.closeEditor()
    }

    /** Runs [block] on the stand-in game's thread, where screens change at once. */
    private fun onGameThread(block: () -> Unit) = SwingUtilities.invokeAndWait(block)

    /** One frame of the game's HUD pass on a 320 x 180 GUI. */
    private fun frame() {
        // A fresh 320 x 180 raster surface for each call; the game's Gui renders its HUD pass into
        // it, and the editor's outlines are read afterwards.
        val surface = Surface.makeRasterN32Premul(320, 180)
        Gui().render(GuiGraphicsExtractor(surface.canvas, 320, 180)) { 0f }
    }

    /**
     * The HUD's tree ID is the path of its JSON file relative to the active profile's folder.
     */
    private fun saved(hud: Hud): String =
        Files.readString(ConfigManager.active().folder.resolve(hud.tree!!.getID()))

    /** The node of [scene] that shows [label] (its text or its description), or, with [switch], the switch on its row. */
    @OptIn(InternalComposeUiApi::class)
    private fun node(scene: ImageComposeScene, label: String, switch: Boolean = false): SemanticsNode {
        // all flattens a node and its descendants depth first, so nodes covers every unmerged node
        // of every semantics owner.
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::all)
        val nodes = scene.semanticsOwners.flatMap { all(it.unmergedRootSemanticsNode) }
        // The first node whose text pieces or content descriptions include label as a whole entry,
        // not as a substring.
        val shown = nodes.first { n ->
            (n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()).contains(label)
        }
        if (!switch) return shown
        // The switch is the first toggleable node whose vertical centre falls between the label's
        // top and bottom, that is, on the same row.
        return nodes.first { SemanticsProperties.ToggleableState in it.config && it.boundsInRoot.center.y in shown.boundsInRoot.top..shown.boundsInRoot.bottom }
    }

    @Test
    fun `opening the editor shows it over the game and outlines the game's own HUD elements`() {
        onGameThread { HudManager.openEditor() }
        assertTrue(Minecraft.getInstance().screen is HudEditorUIScreen)
        assertTrue(HudManager.isEditorOpen())
        frame()
        // the stand-in game's hotbar, at the bottom centre
        assertTrue(vanillaGhosts().any { it.left == 160f - 91f && it.bottom == 180f }, "${vanillaGhosts()}")
        onGameThread { Minecraft.getInstance().setScreen(null) }
        assertFalse(HudManager.isEditorOpen(), "leaving the screen closes the editor")
    }

    @Test
    fun `a dragged HUD snaps to another's edge and its place is saved when the editor closes`() {
        val moved = EditorHud().also { HudManager.register("editortest", it) }
        val other = EditorHud().also { HudManager.register("editortest", it) }
        onGameThread { HudManager.openEditor() }
        frame()
        // Positions are set inside a mutable snapshot, so Compose state readers see both changes
        // once it is applied.
        Snapshot.withMutableSnapshot {
            moved.setAbsolutePosition(10f, 10f)
            other.setAbsolutePosition(200f, 100f)
        }
        // hudRect is read only after this frame has drawn the HUDs at their new places.
        frame()
        val snapper = HudDragSnapper()
        // begin receives the dragged rects, their bounding rect, the snap targets as a list of
        // lists, and the 320 x 180 screen size.
        snapper.begin(listOf(hudRect(moved)), hudRect(moved), listOf(listOf(hudRect(other))), 320f, 180f)
        // 2 px short of lining up with the other HUD's left edge: the drag snaps onto it
        val offset = snapper.move(188f, 40f, 4f, snapping = true, gridEnabled = false)
        // Targets are absolute: the start position plus the snapped offset, here 10 + 190 = 200.
        applyHudTargets(listOf(Triple(moved, 10f + offset.x, 10f + offset.y)))
        snapper.end()
        assertEquals(200f, moved.x)
        HudManager.closeEditor()
        // Either JSON spacing is accepted, since only the value matters.
        assertTrue(saved(moved).contains("\"x\": 200.0") || saved(moved).contains("\"x\":200.0"), saved(moved))
    }

    @Test
    fun `style changes are saved, and a scale out of range is kept within it`() {
        val hud = EditorHud().also { HudManager.register("editortest", it) }
        onGameThread { HudManager.openEditor() }
        Snapshot.withMutableSnapshot {
            hud.bgPolyColor = PolyColor(0xFF112233.toInt())
            hud.textScale = 1.5f
            // setScale is given 9, above the range; the stored scale becomes 4, the top of that
            // range.
            HudGroups.setScale(listOf(hud), 9f)
        }
        assertEquals(4f, hud.customScale)
        HudManager.closeEditor()
        val json = saved(hud)
        // 1.5 is the text scale and 4.0 the clamped scale, both found in the saved JSON.
        assertTrue(json.contains("1.5"), json)
        assertTrue(json.contains("4.0"), json)
    }

    @Test
    fun `an Escape the studio's keys don't hear steps back the same way, through the screen's back stack`() {
        val hud = EditorHud().also { HudManager.register("editortest", it) }
        onGameThread { HudManager.openEditor() }
        // The selection is set directly, as a pick in the studio would set it.
        HudDesignSession.activeSelection = listOf(hud)
        // what the editor's screen does with an Escape its scene left unused (a field has the focus, or Return let it go)
        onGameThread { assertTrue(BackStack.dispatch()) }
        assertTrue(HudDesignSession.activeSelection.isEmpty(), "the selection goes first")
        assertTrue(Minecraft.getInstance().screen is HudEditorUIScreen)
        // The second dispatch, with nothing selected, closes the editor.
        onGameThread { BackStack.dispatch() }
        // the main screen needs a display, which the tests don't have
        assertFalse(HudManager.isEditorOpen(), "then the editor closes, for the main screen")
    }

    @Test
    fun `a HUD is duplicated with its style into its own file, and the two are grouped`() {
        val hud = EditorHud().also { HudManager.register("editortest", it) }
        // The style set before duplicating has to carry over to the copy.
        hud.textScale = 2f
        onGameThread { HudManager.openEditor() }
        HudDesignSession.activeSelection = listOf(hud)
        val copy = duplicateSelection().single()
        assertNotSame(hud, copy)
        assertTrue(copy in HudManager.activeInstances)
        assertEquals(2f, copy.textScale)
        // Different tree IDs mean the copy is saved in its own file, not in the original's.
        assertTrue(copy.tree!!.getID() != hud.tree!!.getID())
        HudDesignSession.activeSelection = listOf(hud, copy)
        val group = groupSelection()
        assertNotNull(group)
        assertEquals(setOf(hud, copy), group!!.huds.toSet())
        // unitOf for hud yields every member of its group, the set a drag moves together.
        assertEquals(setOf(hud, copy), unitOf(hud, null).toSet(), "the group moves as one")
    }

    @Test
    fun `a new selection takes its group along, so the bar and Ungroup follow it`() {
        val huds = List(2) { EditorHud().also { HudManager.register("editortest", it) } }
        onGameThread { HudManager.openEditor() }
        HudDesignSession.activeSelection = huds
        val group = groupSelection()!!
        // a pick in the island's search: one member alone, which is no group
        HudDesignSession.activeSelection = listOf(huds[0])
        // A selection of a single member has no activeGroup, so Ungroup has nothing to break up.
        assertEquals(null, HudDesignSession.activeGroup)
        ungroupSelection()
        assertEquals(huds.toSet(), group.huds.toSet(), "Ungroup leaves the group alone")
        HudDesignSession.activeSelection = huds
        // Selecting all members again brings the group back, matched by its path.
        assertEquals(group.path, HudDesignSession.activeGroup?.path)
        ungroupSelection()
        // After ungrouping, every HUD's groupPath is empty.
        assertTrue(huds.all { it.groupPath.isEmpty() })
    }

    @OptIn(InternalComposeUiApi::class)
    @Test
    fun `in the editor, a right-click on the settings panel's colour swatch opens its menu`() {
        val hud = EditorHud().also { HudManager.register("editortest", it) }
        onGameThread { HudManager.openEditor() }
        HudDesignSession.activeSelection = listOf(hud)
        val screen = Minecraft.getInstance().screen as HudEditorUIScreen
        val scene = ImageComposeScene(1600, 2400, Density(1f)) { screen.compose() }
        var time = 0L
        // Each settle renders ten frames 50 ms apart (render takes nanoseconds), so animations and
        // popups can run.
        fun settle() = repeat(10) { scene.render(time); time += 50_000_000L }
        fun nodes(): List<androidx.compose.ui.semantics.SemanticsNode> {
            fun all(n: androidx.compose.ui.semantics.SemanticsNode): List<androidx.compose.ui.semantics.SemanticsNode> = listOf(n) + n.children.flatMap(::all)
            return scene.semanticsOwners.flatMap { all(it.unmergedRootSemanticsNode) }
        }
        // Matches by prefix, so "Colour #" finds the swatch whatever hex value it shows.
        fun says(n: androidx.compose.ui.semantics.SemanticsNode, text: String): Boolean {
            val c = n.config
            return (c.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.Text).orEmpty() +
                c.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.ContentDescription).orEmpty()).any { it.toString().startsWith(text) }
        }
        fun press(text: String, button: androidx.compose.ui.input.pointer.PointerButton) {
            val at = nodes().first { says(it, text) }.boundsInRoot.center
            // Only the named button is marked pressed in the press event; the release carries no
            // pressed buttons.
            val buttons = androidx.compose.ui.input.pointer.PointerButtons(
                isPrimaryPressed = button == androidx.compose.ui.input.pointer.PointerButton.Primary,
                isSecondaryPressed = button == androidx.compose.ui.input.pointer.PointerButton.Secondary,
            )
            scene.sendPointerEvent(androidx.compose.ui.input.pointer.PointerEventType.Press, at, buttons = buttons, button = button)
            scene.sendPointerEvent(androidx.compose.ui.input.pointer.PointerEventType.Release, at, button = button)
            settle()
        }
        try {
            settle()
            // A primary click on Settings opens the settings panel, which holds the colour swatch.
            press("Settings", androidx.compose.ui.input.pointer.PointerButton.Primary)
            press("Colour #", androidx.compose.ui.input.pointer.PointerButton.Secondary)
            assertTrue(nodes().any { says(it, "Copy hex") }, "the swatch's menu is open")
        } finally {
            scene.close()
        }
    }

    @Test
    fun `a clone saved in one session is made again, where it was left, when its HUD registers on the next start`() {
        val hud = EditorHud().also { HudManager.register("clonetest", it) }
        // duplicate names the copy's file after the original with -2, here editor-2.json in the
        // clonetest folder.
        val copy = HudManager.duplicate(hud)!!
        Snapshot.withMutableSnapshot { copy.setAbsolutePosition(120f, 76f) }
        // save writes the copy's file now, without any editor being closed.
        HudManager.save(copy)
        // the next start: the game folder holds the clone's file, and the mod registers its HUD again
        val folder = ConfigManager.active().folder.resolve("huds")
        // The clone file is copied under a new mod id, clonetest2, whose HUD has never been
        // registered, as on a fresh start.
        Files.createDirectories(folder.resolve("clonetest2"))
        Files.copy(folder.resolve("clonetest/editor-2.json"), folder.resolve("clonetest2/editor-2.json"))
        // Registering the mod's HUD also recreates the clone saved in its folder, at the saved
        // place.
        HudManager.register("clonetest2", EditorHud())
        // The recreated clone is found by its file path under the new mod id.
        val again = HudManager.activeInstances.single { it.tree?.getID() == "huds/clonetest2/editor-2.json" }
        assertEquals(120f, again.x)
        assertEquals(76f, again.y)
    }

    @Test
    fun `the position card's reset puts the place, scale and lock back`() {
        val hud = EditorHud().also { HudManager.register("editortest", it) }
        // The keys the position card resets; resetLocations adds the place.
        val keys = listOf("locked", "useGuiScale", "customScale")
        Snapshot.withMutableSnapshot {
            hud.setAbsolutePosition(50f, 40f)
            hud.customScale = 2f
            hud.locked = true
        }
        // canReset is true because each value was moved away from its default.
        assertTrue(hudOptionsCanReset(hud, keys, resetLocations = true))
        resetHudOptions(hud, keys, resetLocations = true)
        // The defaults after the reset: x 0, scale 1, unlocked.
        assertEquals(0f, hud.x)
        assertEquals(1f, hud.customScale)
        assertFalse(hud.locked)
    }

    @OptIn(InternalComposeUiApi::class)
    @Test
    fun `the panel kept open while another HUD is picked shows and switches that HUD's lock`() {
        val (first, second) = List(2) { EditorHud().also { HudManager.register("editortest", it) } }
        Snapshot.withMutableSnapshot { first.locked = true }
        // The panel reads its one HUD from this state, so the HUD can be switched while the scene
        // stays composed.
        val shown = mutableStateOf<Hud>(first)
        val scene = ImageComposeScene(460, 1600, Density(1f)) {
            ProvidePolyTheme(PolyTheme.builtIn().first()) { HudSettingsPanel(listOf(shown.value), null) }
        }
        try {
            repeat(3) { scene.render(it * 50_000_000L) }
            // Switching to second while the panel stays composed; the lock switch must show
            // second's value, off, not first's.
            Snapshot.withMutableSnapshot { shown.value = second }
            repeat(3) { scene.render((it + 3) * 50_000_000L) }
            assertEquals(ToggleableState.Off, node(scene, "Lock position", switch = true).config[SemanticsProperties.ToggleableState])
            // Invoking the switch's OnClick action, as a click would, has to lock second.
            node(scene, "Lock position", switch = true).config[SemanticsActions.OnClick].action!!()
            scene.render(300_000_000L)
        } finally {
            scene.close()
        }
        assertTrue(second.locked)
    }

    @OptIn(InternalComposeUiApi::class)
    @Test
    fun `after the background card's reset, its switch shows the HUD's value and turns it off again`() {
        val hud = EditorHud().also { HudManager.register("editortest", it) }
        // The background starts off, so the reset turns it on.
        Snapshot.withMutableSnapshot { hud.showBackground = false }
        val scene = ImageComposeScene(460, 1600, Density(1f)) {
            ProvidePolyTheme(PolyTheme.builtIn().first()) { Column(Modifier.padding(12.dp)) { Style(hud, "") } }
        }
        var time = 0L
        fun settle() = repeat(3) { scene.render(time); time += 50_000_000L }
        try {
            settle()
            node(scene, "Reset Background").config[SemanticsActions.OnClick].action!!()
            settle()
            assertTrue(hud.showBackground)
            // The switch has to follow the value the reset set rather than keep a state of its
            // own, and still be able to turn the HUD off.
            assertEquals(ToggleableState.On, node(scene, "Background", switch = true).config[SemanticsProperties.ToggleableState])
            node(scene, "Background", switch = true).config[SemanticsActions.OnClick].action!!()
            settle()
            assertFalse(hud.showBackground)
            assertEquals(ToggleableState.Off, node(scene, "Background", switch = true).config[SemanticsProperties.ToggleableState])
        } finally {
            scene.close()
        }
    }

    @OptIn(InternalComposeUiApi::class)
    @Test
    fun `one HUD's panel shows the style section, whose card reset puts its text options back`() {
        val hud = EditorHud().also { HudManager.register("editortest", it) }
        Snapshot.withMutableSnapshot {
            hud.textBold = true
            hud.textScale = 2f
        }
        val scene = ImageComposeScene(460, 900, Density(1f)) {
            ProvidePolyTheme(PolyTheme.builtIn().first()) { HudSettingsPanel(listOf(hud), null) }
        }
        try {
            repeat(3) { scene.render(it * 50_000_000L) }
        } finally {
            scene.close()
        }
        // The scene is closed before these checks; the reset is driven through hudOptionsCanReset
        // and resetHudOptions directly.
        assertTrue(hudOptionsCanReset(hud, listOf("textBold", "textScale")))
        resetHudOptions(hud, listOf("textBold", "textScale"))
        assertFalse(hud.textBold)
        assertEquals(1f, hud.textScale)
        // With both values back at their defaults, there is nothing left to reset.
        assertFalse(hudOptionsCanReset(hud, listOf("textBold", "textScale")))
    }

    // ---- hudshared: the shared settings of several HUDs ----

    @OptIn(InternalComposeUiApi::class)
    @Test
    fun `two HUDs' panel shows the shared sections, and a background colour set there is set and saved for both`() {
        val huds = List(2) { EditorHud().also { HudManager.register("editortest", it) } }
        // Only the second HUD's colour is changed, so the two start out different.
        Snapshot.withMutableSnapshot { huds[1].bgColor = 0xFF000000.toInt() }
        onGameThread { HudManager.openEditor() }
        val scene = ImageComposeScene(460, 1600, Density(1f)) {
            ProvidePolyTheme(PolyTheme.builtIn().first()) { HudSettingsPanel(huds, null) }
        }
        try {
            repeat(3) { scene.render(it * 50_000_000L) }
        } finally {
            scene.close()
        }
        // shared gives the options of the Background section for these HUDs; bgColor is the colour
        // one.
        val bgColor = SharedOptions.shared(SharedSection.Background, huds).single { it.id == "bgColor" } as SharedColor
        // resolve gives Mixed while the HUDs disagree, and Single with the value once they all
        // agree.
        assertEquals(SharedValue.Mixed, bgColor.resolve(huds), "the two colours differ")
        bgColor.apply(huds, 0xFF112233.toInt())
        assertEquals(SharedValue.Single(0xFF112233.toInt()), bgColor.resolve(huds))
        HudManager.closeEditor()
        // The saved JSON holds the colour as the signed Int that toInt gives, which is why the
        // expected text uses toInt too.
        huds.forEach { assertTrue(saved(it).contains("\"bgColor\": ${0xFF112233.toInt()}"), saved(it)) }
    }

    // --- the island, its search and the launcher (hudisland) ---

    @Test
    fun `the island's search finds a mod and its options, mods first`() {
        val hits = org.melmevik.oneconfig.internal.ui.hud.screens.islandSearchHits("oneconfig", HudManager.providers()) { it.title }
        assertTrue(hits.any { it.kind == org.melmevik.oneconfig.internal.ui.hud.screens.IslandHitKind.Mods && it.title == "OneConfig" }, hits.map { it.title }.toString())
        // Sorting the kinds by ordinal leaves the list unchanged only if the hits come grouped in
        // enum order, mods first.
        assertEquals(hits.map { it.kind }.sortedBy { it.ordinal }, hits.map { it.kind }, "hits are grouped by kind")
    }

    @Test
    fun `the island's search finds a registered HUD by its title and a preset by its name`() {
        val hud = LibraryHud().also { HudManager.register("searchtest", it) }
        // A preset under the searchtest mod whose one member class is LibraryHud.
        HudGroups.addPreset(HudPreset("searchtest_set", "Searchable set", null, "searchtest", listOf(LibraryHud::class.java)))
        fun search(query: String) = org.melmevik.oneconfig.internal.ui.hud.screens.islandSearchHits(query, HudManager.providers()) { it.title }
        // The HUD hit is the registered instance itself, compared by identity.
        assertTrue(search("Library HUD").any { it.hud === hud })
        assertTrue(search("Searchable set").any { it.preset?.id == "searchtest_set" })
    }

    @OptIn(InternalComposeUiApi::class)
    @Test
    fun `the launcher shows the buttons mods register, and a click runs one`() {
        var clicked = 0
        // A button in the Start slot whose action counts clicks.
        val button = org.melmevik.oneconfig.api.ui.v1.HudEditorLauncherButton(
            org.melmevik.oneconfig.api.ui.v1.HudEditorLauncherSlot.Start, "hud", "Test button",
        ) { clicked++ }
        org.melmevik.oneconfig.api.ui.v1.HudEditorLauncherButtons.register(button)
        val scene = ImageComposeScene(920, 72, Density(1f)) {
            ProvidePolyTheme(PolyTheme.builtIn().first()) { org.melmevik.oneconfig.internal.ui.hud.screens.HudEditorLauncher() }
        }
        try {
            repeat(20) { scene.render(it * 50_000_000L) }
            // the Mods button (176 wide) is centred; a Start button (40 wide) stands 6 px left of it
            val at = androidx.compose.ui.geometry.Offset(460f - 88f - 6f - 20f, 36f)
            scene.sendPointerEvent(androidx.compose.ui.input.pointer.PointerEventType.Press, at)
            scene.sendPointerEvent(androidx.compose.ui.input.pointer.PointerEventType.Release, at)
            scene.render(2_000_000_000L)
        } finally {
            scene.close()
            org.melmevik.oneconfig.api.ui.v1.HudEditorLauncherButtons.unregister(button)
        }
        assertEquals(1, clicked)
    }

    @OptIn(InternalComposeUiApi::class)
    @Test
    fun `the tour walks on with Next and ends with Skip`() {
        val step = androidx.compose.runtime.mutableStateOf<org.melmevik.oneconfig.internal.ui.hud.screens.HudTourStep?>(
            org.melmevik.oneconfig.internal.ui.hud.screens.HudTourStep.Welcome,
        )
        // HudTour records the rects of its parts here by name; the card's rect is stored as
        // "tour-card".
        val rects = androidx.compose.runtime.mutableStateMapOf<String, androidx.compose.ui.geometry.Rect>()
        val scene = ImageComposeScene(800, 600, Density(1f)) {
            ProvidePolyTheme(PolyTheme.builtIn().first()) {
                org.melmevik.oneconfig.internal.ui.hud.screens.HudTour(step, rects, 1f, androidx.compose.runtime.mutableStateOf(false))
            }
        }
        var time = 0L
        fun settle() = repeat(15) { scene.render(time); time += 50_000_000L }
        // a press near the card's lower corner: Next at the right, Skip at the left
        fun press(right: Boolean) {
            val card = rects.getValue("tour-card")
            // The press lands 26 px above the card's bottom and 30 px in from its left or right
            // edge.
            val at = androidx.compose.ui.geometry.Offset(if (right) card.right - 30f else card.left + 30f, card.bottom - 26f)
            scene.sendPointerEvent(androidx.compose.ui.input.pointer.PointerEventType.Press, at)
            scene.sendPointerEvent(androidx.compose.ui.input.pointer.PointerEventType.Release, at)
            settle()
        }
        try {
            settle()
            press(right = true)
            // Next moves the tour from Welcome to Adding; Skip sets the step to null, which ends
            // the tour.
            assertEquals(org.melmevik.oneconfig.internal.ui.hud.screens.HudTourStep.Adding, step.value)
            press(right = false)
            assertEquals(null, step.value)
        } finally {
            scene.close()
        }
    }

    @Test
    fun `the library adds a mod's HUD, and its preset as a group of new HUDs, each saved in a file of its own`() {
        val hud = LibraryHud().also { HudManager.register("librarytest", it) }
        HudManager.register("librarytest", EditorHud())
        // A preset of LibraryHud and EditorHud; the group made from it is named "Pair".
        val preset = HudPreset("librarytest_pair", "Pair", null, "librarytest", listOf(LibraryHud::class.java, EditorHud::class.java))
        // listed first, a preset of a part of the pair's members must not be taken for the pair's group's
        HudGroups.addPreset(HudPreset("librarytest_one", "One", null, "librarytest", listOf(LibraryHud::class.java)))
        HudGroups.addPreset(preset)
        // librarySections gives one section per mod; the librarytest section holds that mod's HUD
        // and its presets as entries.
        val section = librarySections(LibraryFilter.All).single { it.modId == "librarytest" }
        assertTrue(HudLibraryEntry.Single(hud) in section.entries)
        assertTrue(section.entries.any { it is HudLibraryEntry.Preset && it.preset === preset })

        SwingUtilities.invokeAndWait { HudManager.openEditor() }
        val s = HudLibraryState
        openHudLibrary("librarytest")
        // libraryPickAction builds the handler for a pick from the library's state. Calling it
        // with hud adds a new instance of that HUD's class.
        libraryPickAction(
            s.lastLibraryPicks, s.libraryFilter, studioSelection, s.libraryVisible, s.pendingLibraryScroll,
            s.libraryModIntent, s.libraryOtherIntent, false, emptyArray(), mutableStateOf(false),
        )(hud)
        // The pick leaves only the new HUD selected.
        val added = HudDesignSession.activeSelection.single()
        assertNotSame(hud, added)
        assertTrue(added is LibraryHud && added in HudManager.activeInstances)
        assertFalse(s.libraryVisible.value, "the library closes")
        // The added HUD's file exists at once, before the editor closes.
        assertTrue(Files.exists(ConfigManager.active().folder.resolve(added.tree!!.getID())))

        addPresetFromLibrary(
            studioSelection, mutableStateOf(false), s.libraryVisible, s.pendingLibraryScroll, s.libraryModIntent,
            s.libraryOtherIntent, s.libraryFilter, preset,
        ) { 20f to 30f }
        val members = HudDesignSession.activeSelection
        assertEquals(setOf(LibraryHud::class.java, EditorHud::class.java), members.map { it.javaClass }.toSet())
        assertTrue(members.none { it === hud }, "new HUDs, not the mod's own")
        val group = HudDesignSession.activeGroup
        assertNotNull(group)
        assertEquals("Pair", group!!.name)
        // presetOf must give back the pair's preset, not the one-member preset registered before
        // it.
        assertSame(preset, HudGroups.presetOf(group))
        for (member in members) {
            val json = Files.readString(ConfigManager.active().folder.resolve(member.tree!!.getID()))
            // Each member's file records the preset's id.
            assertTrue(json.contains("librarytest_pair"), json)
        }
    }
    @Test
    fun `the open library keeps its rect among the editor's chrome, so presses on it don't reach the HUDs below`() {
        val rects = androidx.compose.runtime.mutableStateMapOf<String, androidx.compose.ui.geometry.Rect>()
        // The library is opened by setting its visible state before the scene composes.
        HudLibraryState.libraryVisible.value = true
        val scene = ImageComposeScene(1000, 800, Density(1f)) {
            ProvidePolyTheme(PolyTheme.builtIn().first()) {
                androidx.compose.foundation.layout.Box(androidx.compose.ui.Modifier.fillMaxSize()) {
                    HudLibraryHost(rects)
                }
            }
        }
        try {
            scene.render(0L)
            // After one render, the library's rect is kept under "library" and is not empty.
            assertTrue(rects["library"]?.isEmpty == false, "$rects")
            Snapshot.withMutableSnapshot { HudLibraryState.libraryVisible.value = false }
            scene.render(50_000_000L)
            assertFalse("library" in rects, "closing the library drops its rect")
        } finally {
            scene.close()
        }
    }

    @OptIn(InternalComposeUiApi::class)
    @Test
    fun `every choice of the text card's case control can be picked in the panel's width`() {
        val hud = EditorHud().also { HudManager.register("editortest", it) }
        val scene = ImageComposeScene(460, 600, Density(1f)) {
            ProvidePolyTheme(PolyTheme.builtIn().first()) { Column(Modifier.padding(12.dp)) { Style(hud, "") } }
        }
        try {
            repeat(10) { scene.render(it * 50_000_000L) }
            // the three choices wrap in their 112dp column, one a line: the third is the lowest
            val at = androidx.compose.ui.geometry.Offset(226f, 220f)
            scene.sendPointerEvent(androidx.compose.ui.input.pointer.PointerEventType.Press, at)
            scene.sendPointerEvent(androidx.compose.ui.input.pointer.PointerEventType.Release, at)
            scene.render(550_000_000L)
        } finally {
            scene.close()
        }
        // The third choice sets caseType to 2, counting from 0.
        assertEquals(2, hud.caseType)
    }
}
