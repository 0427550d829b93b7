/*
 * Registers the example mod's settings with OneConfig: a key-rename migration, the annotated
 * ExampleConfig, two HUDs and a preset that groups them, then a second settings tree built in
 * code. The migration is registered before the config whose file it edits. Most options in the
 * code-built tree go through the private option extension, which wraps each default in a simple
 * property and attaches its visualizer, category and extra metadata pairs. Waypoints are kept in a
 * local list that a TreeList property reads and replaces, and each entry gets its own small tree.
 * The finished tree is handed to the active ConfigManager only after every option has been put.
 */
package com.example.examplemod

import java.util.function.BiFunction
import java.util.function.Consumer
import java.util.function.Supplier
import org.melmevik.oneconfig.api.config.v1.ConfigEntrypoint
import org.melmevik.oneconfig.api.config.v1.ConfigManager
import org.melmevik.oneconfig.api.config.v1.Properties
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Tree
import org.melmevik.oneconfig.api.config.v1.TreeList
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.api.config.v1.addDependency
import org.melmevik.oneconfig.api.config.v1.button
import org.melmevik.oneconfig.api.config.v1.dropdown
import org.melmevik.oneconfig.api.config.v1.keybind
import org.melmevik.oneconfig.api.config.v1.text
import org.melmevik.oneconfig.api.notifications.v1.Notifications
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind
import org.melmevik.oneconfig.api.config.v1.migrate.ConfigMigrations
import org.melmevik.oneconfig.api.config.v1.slider
import org.melmevik.oneconfig.api.config.v1.switch
import org.melmevik.oneconfig.api.hud.v1.HudGroups
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.api.hud.v1.HudPreset

/** The example mod's `oneconfig:config` entrypoint (see its fabric.mod.json). */
class ExampleConfigEntrypoint : ConfigEntrypoint {
    /**
     * The values offered by the "corner" dropdown and the "anchor" radio option, whose defaults
     * are TOP_LEFT and BOTTOM_RIGHT.
     */
    enum class Corner { TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT }

    override fun registerConfigs(context: ConfigEntrypoint.Context) {
        // version 1 of the settings renamed "greetingText" to "greeting"
        ConfigMigrations.register(context.modId(), 1) {
            // The file name is the one ExampleConfig passes to its Config constructor, so the
            // rename applies to that config's saved data.
            renameKey("example.json", "greetingText", "greeting")
        }
        context.register(ExampleConfig())
        // Both HUDs are registered under the same mod id that the preset below carries, and the
        // preset names them by class.
        HudManager.register(context.modId(), ExampleHud())
        HudManager.register(context.modId(), ExampleClockHud())
        // a preset: the two HUDs added together as one group from the HUD editor's library
        HudGroups.addPreset(
            HudPreset(
                "examplemod_greeting_clock", "Greeting and clock", null, context.modId(),
                listOf(ExampleHud::class.java, ExampleClockHud::class.java),
                listOf(HudPreset.Action("Reset clicks", "Sets the greeting's click count back to 0") { huds ->
                    huds.filterIsInstance<ExampleHud>().forEach { it.clicks = 0 }
                }),
            ),
        )

        // a second, smaller set of settings built in code, saved in config/example_overlay.json
        val overlay = Tree.tree("example_overlay.json").apply {
            switch("showFps", "Show FPS", true)
            slider("scale", "Scale", 1f, 0.5f, 2f, step = 0.1f)
            dropdown("corner", "Corner", Corner.TOP_LEFT)
            // "scale" is hidden while "showFps" is off
            addDependency("scale", "showFps", hide = true)
            keybind("zoom", "Zoom", OneConfigKeybind(intArrayOf(90), null) { true })
            button("hello", "Say hello", "Send") { Notifications.info("Example mod", "Hello from the settings page") }

            // one option for each of the other widgets the settings page has
            option("sound", "Play a sound", true, Visualizer.CheckboxVisualizer::class.java, "Inputs")
            // The default is a boxed Int, so option records java.lang.Integer as the type, while
            // min and max are given as floats.
            option("count", "Count", 3, Visualizer.NumberVisualizer::class.java, "Inputs", "min" to 0f, "max" to 10f)
            option("anchor", "Anchor", Corner.BOTTOM_RIGHT, Visualizer.RadioVisualizer::class.java, "Inputs")
            option("opacity", "Opacity range", intArrayOf(20, 80), Visualizer.RangeSliderVisualizer::class.java, "Inputs", "min" to 0, "max" to 100)
            option("delay", "Delay range", floatArrayOf(0.5f, 1.5f), Visualizer.RangeNumberVisualizer::class.java, "Inputs", "min" to 0f, "max" to 5f)
            // The default -1f is the same value given as "inheritSentinel". The "inheritedValue"
            // supplier calls scaleOf on this tree each time it is asked, so it reports the current
            // Scale value.
            option("textScale", "Text scale", -1f, Visualizer.InheritableSliderVisualizer::class.java, "Inputs",
                "min" to 0.5f, "max" to 2f, "inheritSentinel" to -1f, "inheritedValue" to Supplier { scaleOf(this) }, "inheritLabel" to "Same as Scale")
            option("sides", "Sides", booleanArrayOf(true, false, false, true), Visualizer.MultiSelectDropdownVisualizer::class.java, "Inputs",
                "options" to arrayOf("Top", "Right", "Bottom", "Left"))
            option("about", "About these settings", "", Visualizer.InfoVisualizer::class.java, "Inputs",
                "type" to "Info", "text" to "Built in code by the example mod")
            option("saveFile", "Save file", "", Visualizer.FileVisualizer::class.java, "Inputs", "types" to arrayOf("json"))
            option("names", "Names", arrayListOf("Alex", "Sam"), Visualizer.TextListVisualizer::class.java, "Lists")
            option("palette", "Palette", arrayListOf(0xFFFF5555.toInt(), 0xFF55FF55.toInt()), Visualizer.ColorListVisualizer::class.java, "Lists")
            option("levels", "Levels", arrayListOf(1, 5), Visualizer.NumberListVisualizer::class.java, "Lists", "min" to 0, "max" to 20)
            option("weights", "Weights", arrayListOf(0.25f, 0.75f), Visualizer.SliderListVisualizer::class.java, "Lists", "min" to 0f, "max" to 1f)
            option("windows", "Windows", arrayListOf(10, 20, 40, 60), Visualizer.RangeSliderListVisualizer::class.java, "Lists", "min" to 0, "max" to 100)
            option("spans", "Spans", arrayListOf(1f, 2f), Visualizer.RangeNumberListVisualizer::class.java, "Lists", "min" to 0f, "max" to 10f)
            option("steps", "Steps", arrayListOf(10, 20, 50), Visualizer.NumberChainVisualizer::class.java, "Lists", "min" to 0, "max" to 100, "lockedLeading" to 1)
            option("files", "Files", arrayListOf<String>(), Visualizer.FileListVisualizer::class.java, "Lists")
            option("items", "Items", arrayListOf("minecraft:diamond"), Visualizer.ItemListVisualizer::class.java, "Lists")
            option("effects", "Effects", arrayListOf("minecraft:speed"), Visualizer.EffectListVisualizer::class.java, "Lists")
            option("order", "Order", arrayOf("Clock", "Coordinates"), Visualizer.DraggableListVisualizer::class.java, "Lists",
                "options" to arrayOf("Clock", "Coordinates", "FPS", "Ping"), "checkable" to true)
            // The waypoint list exists only in this local variable. The getter hands it out, and
            // the setter clears it and copies the new entries in, so the same list object is kept.
            val waypoints = ArrayList(listOf(Waypoint("Home", 0)))
            // The supplier after the setter makes each new entry, named "Waypoint" with height 0.
            // The BiFunction builds one tree per entry whose properties read and write that
            // entry's fields directly, and it ignores its Int argument.
            put(TreeList.property("waypoints", "Waypoints", null, Supplier { waypoints }, Consumer { waypoints.clear(); waypoints.addAll(it) },
                Supplier { Waypoint("Waypoint", 0) }, BiFunction { entry: Waypoint, _: Int -> Tree.tree("waypoint").apply {
                    put(Properties.functional({ entry.name }, { entry.name = it }, "name", "Name", null, String::class.java))
                    // Int::class.javaObjectType is java.lang.Integer, the boxed type that matches
                    // what the getter returns.
                    put(Properties.functional({ entry.y }, { entry.y = it }, "y", "Height", null, Int::class.javaObjectType).also {
                        it.addMetadata("visualizer", Visualizer.NumberVisualizer::class.java)
                        it.addMetadata("min", 0f)
                        it.addMetadata("max", 320f)
                    })
                    // The !! would throw if "name" were absent, but "name" is put two statements
                    // earlier, so the lookup finds it.
                    getProp("name")!!.addMetadata("visualizer", Visualizer.TextVisualizer::class.java)
                } }).also { it.addMetadata("category", "Lists") })
        }
        // Registered after apply has put every option, so the manager receives the complete tree.
        ConfigManager.active().register(overlay)
    }

    /**
     * Both fields are var so that the entry trees' functional properties can write the name and
     * height back.
     */
    class Waypoint(var name: String, var y: Int)

    /**
     * Gives the "scale" property's value when it is a Float; a missing property or a value of
     * another type yields 1f.
     */
    private fun scaleOf(tree: Tree): Float = (tree.getProp("scale")?.get() as? Float) ?: 1f

    /** Adds an option of [type]'s value drawn by [visualizer], in [category], with the widget's metadata. */
    private fun <T : Any> Tree.option(id: String, title: String, default: T, visualizer: Class<out Visualizer>, category: String, vararg meta: Pair<String, Any>): Property<T> {
        // default.javaClass is the runtime class, so an Int default becomes Integer, an IntArray
        // becomes int[], and arrayListOf values become ArrayList with no element type recorded.
        val prop = Properties.simple(id, title, null, default, default.javaClass)
        prop.addMetadata("visualizer", visualizer)
        prop.addMetadata("category", category)
        meta.forEach { (key, value) -> prop.addMetadata(key, value) }
        // The property is put only after all of its metadata is attached, and it is returned so a
        // caller can add more.
        put(prop)
        return prop
    }
}
