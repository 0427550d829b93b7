/*
 * Gives each config profile a keybind that opens that profile when pressed, and stores these binds
 * as tab-separated lines in the internal config folder. init reads the file once. Each line for a
 * still-known profile becomes a registered bind, wrapped in a property whose callback rewrites the
 * file on every change. property hands out entries or creates them on demand, and the profile
 * listener moves entries on rename and drops them on delete; each of these paths ends in persist.
 * The shared map is only touched from synchronized methods, while the switch itself runs on its
 * own daemon thread.
 */
package org.melmevik.oneconfig.internal.ui.keybind

import org.melmevik.oneconfig.api.config.v1.ConfigManager
import org.melmevik.oneconfig.api.config.v1.Properties
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.internal.AtomicFiles
import org.melmevik.oneconfig.api.config.v1.serialize.adapter.impl.OneConfigKeybindAdapter
import org.melmevik.oneconfig.api.notifications.v1.Notifications
import org.melmevik.oneconfig.api.ui.v1.keybind.BindNotInScreen
import org.melmevik.oneconfig.api.ui.v1.keybind.KeybindManager
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind
import org.melmevik.oneconfig.internal.OneConfigConfig
import org.melmevik.oneconfig.internal.ui.components.translated
import org.slf4j.LoggerFactory
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.atomic.AtomicBoolean

internal object ProfileKeybinds {
    private val LOGGER = LoggerFactory.getLogger("OneConfig/ProfileKeybinds")

    private const val FILE_NAME = "profile-keybinds"

    /**
     * Converts binds to and from the map form with "keyCodes", "mouseBtns" and "mods" entries,
     * which is the form each file line is built from.
     */
    private val adapter = OneConfigKeybindAdapter()
    // Insertion-ordered; each entry is bound to one profile.
    private val props = LinkedHashMap<String, Property<OneConfigKeybind>>()
    // Guards against re-entrant switches (e.g. two binds pressed at once).
    private val switching = AtomicBoolean()

    private fun file(): Path = ConfigManager.internal().folder.resolve(FILE_NAME)

    @JvmStatic
    @Synchronized
    fun init() {
        // Loading runs at most once, and later calls, including the one inside property, return
        // here. The flag is set before loading, so a load that throws is not retried.
        if (initialized) return
        initialized = true
        try {
            val file = file()
            if (Files.exists(file)) {
                val known = ConfigManager.profiles().toSet()
                var convert = false
                // For example, the line "2\t65,66\t\tWork" yields mods 2, keys ["65","66"], no
                // mouse inputs and the profile "Work".
                for (line in Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    // mods, key inputs, mouse inputs, profile name (which may itself contain tabs)
                    val parts = line.split('\t', limit = 4)
                    if (parts.size < 4) continue
                    val profile = parts[3]
                    // A mods field outside the byte range, such as "300", skips the line.
                    val mods = parts[0].toByteOrNull() ?: continue
                    // Lines for profiles that no longer exist are skipped, so they are left out of
                    // the next persist.
                    if (profile !in known) continue

                    val keys = parts[1].parseInputs()
                    val mouse = parts[2].parseInputs()
                    // Entries holding only raw numeric codes are rewritten in the adapter's format afterwards.
                    val keybind = if ((keys + mouse).all { it.toIntOrNull() != null }) {
                        convert = true
                        // An entry with no inputs at all also counts as numeric, because all is
                        // true on an empty list. This bind's action does nothing; create only
                        // copies its codes and mods.
                        OneConfigKeybind(keys.map { it.toInt() }.toIntArray(), mouse.map { it.toInt() }.toIntArray(), mods.toInt(), 0L) { true }
                    } else {
                        adapter.deserialize(mapOf("keyCodes" to keys, "mouseBtns" to mouse, "mods" to mods))
                    }

                    // create registers the bind with KeybindManager, so loaded binds are live as
                    // soon as init returns.
                    props[profile] = create(profile, keybind)
                }

                if (convert) persist()
            }
        } catch (e: Exception) {
            LOGGER.error("Failed to load profile keybinds", e)
        }

        // The listener is added even when loading failed, so renames and deletes are still
        // tracked.
        ConfigManager.addProfileChangeListener(listener)
    }

    @Synchronized
    fun property(profile: String): Property<OneConfigKeybind> {
        init()
        // A profile with no saved bind gets an empty registered bind on first request, so repeated
        // calls return the same property.
        return props.getOrPut(profile) { create(profile, null) }
    }

    /**
     * Empty pieces from leading, trailing or doubled commas are dropped, so an empty field gives
     * an empty list.
     */
    private fun String.parseInputs(): List<String> = split(',').filter { it.isNotEmpty() }

    /**
     * A missing serialized entry is written as an empty field.
     */
    private fun Any?.joinInputs(): String = ((this as List<*>?) ?: emptyList<Any>()).joinToString(",")

    private fun create(profile: String, from: OneConfigKeybind?): Property<OneConfigKeybind> {
        // Only the press starts a switch, and the action returns true for both press and release.
        val bind = BindNotInScreen(from?.keyCodes, from?.mouseBtns, from?.mods ?: 0, 0L) { pressed ->
            if (pressed) switchTo(profile)
            true
        }
        // Unresolved inputs are copied as well, so persist still writes a bind that has only
        // unresolved inputs.
        bind.unresolvedKeyInputs = from?.unresolvedKeyInputs
        bind.unresolvedMouseInputs = from?.unresolvedMouseInputs
        KeybindManager.register(bind)
        return Properties.simple("profile:$profile", profile, null, bind, OneConfigKeybind::class.java).also { it.addCallback { persist(); false } }
    }

    @Synchronized
    private fun rename(oldProfile: String, newProfile: String) {
        // The old bind cannot just be re-keyed, because its action captures the profile name it
        // switches to. So it is unregistered and its inputs are copied into a new bind for the new
        // name. Unknown names are ignored.
        val old = props.remove(oldProfile) ?: return
        val bind = old.get() ?: return
        KeybindManager.unregister(bind)
        props[newProfile] = create(newProfile, bind)
        persist()
    }

    @Synchronized
    private fun remove(profile: String) {
        // Unknown profiles are ignored; otherwise the bind stops firing and the file is rewritten
        // without it.
        val old = props.remove(profile) ?: return
        old.get()?.let { KeybindManager.unregister(it) }
        persist()
    }

    @Synchronized
    private fun persist() {
        try {
            // Binds that are missing, unbound and without unresolved inputs are not saved.
            val lines = props.mapNotNull { (profile, property) ->
                val bind = property.get() ?: return@mapNotNull null
                if (!bind.isBound() && !bind.hasUnresolvedInputs) return@mapNotNull null
                val serialized = adapter.serialize(bind)
                // Fields are written in the order init reads them back, with the profile last so
                // tabs in its name survive the four-way split.
                arrayOf(
                    bind.mods.toString(), serialized["keyCodes"].joinInputs(), serialized["mouseBtns"].joinInputs(), profile,
                ).joinToString("\t")
            }
            val path = file()
            Files.createDirectories(path.parent)
            // When no bind qualifies, an empty file is written rather than the old one being kept.
            AtomicFiles.write(path, lines.joinToString("\n").toByteArray(StandardCharsets.UTF_8))
        } catch (e: Exception) {
            LOGGER.error("Failed to persist profile keybinds", e)
        }
    }

    private fun switchTo(profile: String) {
        // Pressing the active profile's own bind does nothing.
        if (ConfigManager.activeProfile() == profile) return
        // Only one switch runs at a time; presses that arrive while one is in flight are dropped,
        // not queued.
        if (!switching.compareAndSet(false, true)) return
        // openProfile runs off the thread that delivered the key press. The thread is a daemon, so
        // it won't keep the JVM alive.
        Thread({
            try {
                ConfigManager.openProfile(profile)
                if (OneConfigConfig.profileSwitchToast) {
                    // The empty profile name is shown as the translated default name.
                    val name = if (profile.isEmpty()) translated("oneconfig.profiles.default", "Default") else profile
                    Notifications.info(translated("oneconfig.profiles.switched.title", "Profile switched"),
                        translated("oneconfig.profiles.switched.text", "Now using %s.", name))
                }
            } catch (t: Throwable) {
                LOGGER.error("Failed to switch to profile {}", profile, t)
                Notifications.error(translated("oneconfig.profiles.switch_failed", "Could not switch profile"), t.message ?: t.javaClass.simpleName)
            } finally {
                // Cleared in finally so that a failed switch does not block later ones.
                switching.set(false)
            }
        }, "OneConfig Profile Keybind").apply { isDaemon = true }.start()
    }

    private val listener = object : ConfigManager.ProfileChangeListener {
        // Switching profiles needs no bookkeeping here, since entries are keyed only by profile
        // name.
        override fun onProfileChanged(newProfile: String) = Unit

        override fun onProfileRenamed(oldProfile: String, newProfile: String) = rename(oldProfile, newProfile)

        override fun onProfileDeleted(profile: String) = remove(profile)
    }

    private var initialized = false
}
