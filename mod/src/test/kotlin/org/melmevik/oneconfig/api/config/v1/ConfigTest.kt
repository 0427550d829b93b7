/*
 * Tests config persistence in the shared test game folder. It covers registration from the test
 * mod's entrypoint, loading edits, falling back to defaults on bad input, migrations that run
 * before a load, share codes, conditions, builder-made trees, and object fields that hold enum
 * lists. Each test names its own file, so no two tests share one. Files are written before the
 * `TestConfig.load` or `register` call that should read them. Each `load` constructs a config and
 * runs `ConfigManager.initialize`.
 */
package org.melmevik.oneconfig.api.config.v1

import java.nio.file.Files
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.melmevik.compose.render.PolyColor
import org.melmevik.oneconfig.api.config.v1.migrate.ConfigMigrations
import org.melmevik.oneconfig.internal.compat.ConfigEntrypoints

class ConfigTest {
    /** Started before each test, so the start's own migration run and entrypoints are behind it. */
    private val dir = TestConfig.configDir

    /**
     * The config id is the file name inside the config folder.
     */
    private fun file(id: String) = dir.resolve(id)

    @Test
    fun `a mod's config entrypoint registers its config at start, written with its defaults`() {
        // `single()` fails unless exactly one tree is owned by "testmod".
        val tree = ConfigEntrypoints.ownedTrees("testmod").single()
        assertEquals("entrypoint.json", tree.id)
        val json = Files.readString(file("entrypoint.json"))
        // The defaults of `TestConfig`'s fields as they appear in the JSON. The colour is stored
        // as the signed Int of 0xFF112233, which is negative because the alpha byte sets the top
        // bit.
        for (default in listOf("\"enabled\": true", "\"speed\": 2.5", "\"mode\": 1", "\"greeting\": \"Hello\"", "\"argb\": ${0xFF112233.toInt()}")) {
            assertTrue(default in json, json)
        }
    }

    @Test
    fun `a value edited in the file is loaded on the next start`() {
        // The first load writes the file with defaults. The `replace` below depends on finding the
        // text `"speed": 2.5` in it.
        TestConfig.load("edited.json")
        Files.writeString(file("edited.json"), Files.readString(file("edited.json")).replace("\"speed\": 2.5", "\"speed\": 7"))
        val next = TestConfig.load("edited.json")
        // The 7 in the file loads as 7f because the field is a Float.
        assertEquals(7f, next.speed)
    }

    @Test
    fun `a malformed file keeps the defaults and stays as it is, a wrong value only its option's default`() {
        // Truncated JSON that cannot be parsed.
        Files.writeString(file("broken.json"), "{ \"speed\": ")
        assertEquals(2.5f, TestConfig.load("broken.json").speed)
        // The unparsable file is left byte for byte as written; it is not overwritten with
        // defaults.
        assertEquals("{ \"speed\": ", Files.readString(file("broken.json")))

        Files.writeString(file("wrong.json"), "{ \"speed\": \"fast\", \"mode\": 2 }")
        val config = TestConfig.load("wrong.json")
        // The string "fast" is not a number, so only speed falls back to 2.5. The valid `"mode":
        // 2` still loads.
        assertEquals(2.5f, config.speed)
        assertEquals(2, config.mode)
    }

    @Test
    fun `a migration runs once, before the file is loaded`() {
        var runs = 0
        // Registered under "migrating" at version 1. It renames the key in `migrated.json`.
        ConfigMigrations.register("migrating", 1) {
            runs++
            renameKey("migrated.json", "greetingText", "greeting")
        }
        Files.writeString(file("migrated.json"), "{ \"greetingText\": \"Hi\" }")
        // "Hi" reaches `greeting` only if the rename ran before the file was read.
        assertEquals("Hi", TestConfig.load("migrated.json").greeting)
        TestConfig.load("migrated.json")
        // The second load does not run the migration again.
        assertEquals(1, runs)
    }

    @Test
    fun `a migration registered by a migration runs on the next load`() {
        var runs = 0
        // Version 1 registers version 2 while running. The first load runs version 1 only, the
        // second load runs version 2, and `runs` ends at 1.
        ConfigMigrations.register("chaining", 1) { ConfigMigrations.register("chaining", 2) { runs++ } }
        TestConfig.load("chained.json")
        TestConfig.load("chained.json")
        assertEquals(1, runs)
    }

    @Test
    fun `a share code exported from a config imports back into it`() {
        val config = TestConfig.load("shared.json")
        val tree = config.tree!!
        config.getProperty("speed").setAs(4f)
        config.getProperty("colour").setAs(PolyColor(0xFF445566.toInt(), true, 2f))
        // The same prefix must be given to `applyShareCode`; a different one is refused, as
        // checked below.
        val code = tree.toShareCode("oneconfig:shared.json:")

        config.getProperty("speed").setAs(9f)
        config.getProperty("colour").setAs(PolyColor(0))
        // The values are changed before applying the code, so the assertions show that the import
        // restored 4 and the colour.
        val result = tree.applyShareCode(code, "oneconfig:shared.json:")

        assertTrue(result.isSuccess, result.toString())
        assertEquals(4f, config.speed)
        assertEquals(PolyColor(0xFF445566.toInt(), true, 2f), config.colour)
        assertEquals(ShareCodeResult.WrongPrefix, tree.applyShareCode(code, "oneconfig:other.json:"))
        // A body that is not valid base64 is reported as `Corrupt` rather than thrown.
        assertTrue(tree.applyShareCode("oneconfig:shared.json:not-base64!", "oneconfig:shared.json:") is ShareCodeResult.Corrupt)
    }

    @Test
    fun `an option with a condition is disabled while its switch is off`() {
        val config = TestConfig.load("conditions.json")
        config.getProperty("enabled").setAs(false)
        // `speed` carries `conditions = ["enabled"]` in `TestConfig`, so its display follows that
        // switch.
        assertEquals(Property.Display.DISABLED, config.getProperty("speed").display)
        config.getProperty("enabled").setAs(true)
        assertEquals(Property.Display.SHOWN, config.getProperty("speed").display)
    }

    enum class Corner { LEFT, RIGHT }

    @Test
    fun `a tree built with the builders saves and loads its values`() {
        // `build` makes a fresh tree on each call. The second registration reads the file written
        // after the first.
        fun build() = Tree.tree("built.json").apply {
            dropdown("corner", "Corner", Corner.LEFT)
            group("extra", "Extra", enableToggle = true) { slider("size", "Size", 1f, 0f, 4f) }
        }
        ConfigManager.active().register(build())
        // `"size": 3` loads even though the group's toggle is off. The toggle only changes the
        // option's display, as checked below.
        Files.writeString(file("built.json"), "{ \"corner\": \"RIGHT\", \"extra\": { \"enabled\": false, \"size\": 3 } }")
        val tree = ConfigManager.active().register(build())
        assertEquals(Corner.RIGHT, tree.getProp("corner")!!.get())
        assertEquals(3f, tree.getProp("extra", "size")!!.get())
        assertEquals(Property.Display.DISABLED, tree.getProp("extra", "size")!!.display)
    }

    class Route {
        @JvmField
        var corners = listOf(Corner.LEFT)
    }

    @Test
    fun `an object's list of constants loads from the file as constants`() {
        // The default value is a `Route` whose list holds `LEFT`.
        val tree = Tree.tree("route.json").apply { put(Properties.simple("route", "Route", null, Route())) }
        Files.writeString(file("route.json"), "{ \"route\": { \"corners\": [\"RIGHT\"] } }")
        ConfigManager.active().register(tree)
        // The element is compared with the constant `Corner.RIGHT`, so the loader must turn the
        // JSON string into the enum constant.
        assertEquals(listOf(Corner.RIGHT), (tree.getProp("route")!!.get() as Route).corners)
    }
}
