/*
 * Keeps one saved keybind per config profile, and pressing a binding opens its profile on a
 * background thread. Each entry in props is a Property wrapping a BindNotInScreen that is
 * registered with KeybindManager. init loads the saved lines into props once, and property creates
 * any missing entry after calling init. Any change to a property, and any rename or delete through
 * the profile listener, rewrites the whole file from props. The @Synchronized methods share the
 * object monitor around props, and the switching flag stops a second switch from starting while
 * one is still running.
 */
package org.melmevik.oneconfig.internal.ui.keybind

import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.JvmStatic
import org.melmevik.oneconfig.api.config.v1.ConfigManager
import org.melmevik.oneconfig.api.config.v1.Properties
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.internal.AtomicFiles
import org.melmevik.oneconfig.api.notifications.v1.Notifications
import org.melmevik.oneconfig.api.ui.v1.keybind.BindNotInScreen
import org.melmevik.oneconfig.api.ui.v1.keybind.KeybindManager
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind
import org.melmevik.oneconfig.internal.OneConfigConfig
import org.melmevik.oneconfig.internal.ui.components.translated
import org.slf4j.LoggerFactory

/** Per-profile "switch to me" keybinds, fired only when no screen is open. */
object ProfileKeybinds {
    private val LOGGER = LoggerFactory.getLogger("OneConfig/ProfileKeybinds")
    private const val FILE_NAME = "profile-keybinds"

    /**
     * Insertion-ordered, so persist writes the lines in the order the entries were added.
     */
    private val props = LinkedHashMap<String, Property<OneConfigKeybind>>()
    /**
     * Set while a switch thread runs. Presses during that time are ignored.
     */
    private val switching = AtomicBoolean()
    private var initialized = false

    private fun file(): Path = ConfigManager.`internal`().folder.resolve(FILE_NAME)

    private val listener = object : ConfigManager.ProfileChangeListener {
        override fun onProfileChanged(newProfile: String) {}

        override fun onProfileRenamed(oldProfile: String, newProfile: String) = rename(oldProfile, newProfile)

        override fun onProfileDeleted(profile: String) = remove(profile)
    }

    /** Loads the saved bindings and starts tracking profile changes. Safe to call repeatedly. */
    @JvmStatic
    @Synchronized
    fun init() {
        if (initialized) return
        // Set before loading, so a failed read is not retried and the listener is added only once.
        initialized = true
        try {
            val path = file()
            if (Files.exists(path)) {
                val existing = ConfigManager.profiles().toSet()
                Files.readAllLines(path, StandardCharsets.UTF_8).forEach { line ->
                    val parts = line.split('\t', limit = 4)
                    if (parts.size >= 4) {
                        val profile = parts[3]
                        val mods = parts[0].toByteOrNull()
                        // Lines with unparsable mods or a profile that no longer exists are
                        // skipped, so they drop out of the file on the next persist.
                        if (mods != null && profile in existing) {
                            props[profile] = create(profile, parseCodes(parts[1]), parseCodes(parts[2]), mods)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            LOGGER.error("Failed to load profile keybinds", e)
        }
        // Registered even when loading threw, so renames and deletes are still tracked.
        ConfigManager.addProfileChangeListener(listener)
    }

    /** Returns the persisted binding property for [profile], creating it lazily. */
    @Synchronized
    fun property(profile: String): Property<OneConfigKeybind> {
        init()
        // A new entry starts with no codes and mods 0, so persist leaves it out until it is bound.
        return props.getOrPut(profile) { create(profile, null, null, 0) }
    }

    /**
     * Non-numeric pieces are dropped, so "65,x,66" gives [65,66]. An empty field gives an empty
     * array, which becomes null.
     */
    private fun parseCodes(raw: String): IntArray? =
        raw.split(',').mapNotNull { it.toIntOrNull() }.toIntArray().takeIf { it.isNotEmpty() }

    private fun create(profile: String, keys: IntArray?, mouse: IntArray?, mods: Byte): Property<OneConfigKeybind> {
        val bind = BindNotInScreen(keys, mouse, mods, 0L) { pressed ->
            if (pressed) switchTo(profile)
            true
        }
        KeybindManager.register(bind)
        val prop = Properties.simple(
            "profile:$profile",
            profile,
            null,
            bind,
            OneConfigKeybind::class.java,
        )
        // Persist the bindings on every change.
        prop.addCallback {
            // Rewrites the file from all of props, not only this entry.
            persist()
            false
        }
        return prop
    }

    @Synchronized
    private fun rename(oldProfile: String, newProfile: String) {
        val old = props.remove(oldProfile) ?: return
        // If the old property holds no binding, the entry is removed without rewriting the file.
        val cur = old.get() ?: return
        // The old bind is unregistered before the new one is created, so the same keys are never
        // registered twice.
        KeybindManager.unregister(cur)
        props[newProfile] = create(newProfile, cur.keyCodes, cur.mouseBtns, cur.mods)
        persist()
    }

    @Synchronized
    private fun remove(profile: String) {
        val old = props.remove(profile) ?: return
        old.get()?.let(KeybindManager::unregister)
        persist()
    }

    @Synchronized
    private fun persist() {
        try {
            val lines = props.mapNotNull { (profile, prop) ->
                val bind = prop.get()
                // Unbound entries are left out, so the file lists only real bindings.
                if (bind == null || !bind.isBound()) null else buildString {
                    append(bind.mods).append('\t')
                    append(bind.keyCodes?.joinToString(",") { it.toString() }.orEmpty()).append('\t')
                    append(bind.mouseBtns?.joinToString(",") { it.toString() }.orEmpty()).append('\t')
                    append(profile)
                }
            }
            val path = file()
            Files.createDirectories(path.parent)
            AtomicFiles.write(path, lines.joinToString("\n").toByteArray(StandardCharsets.UTF_8))
        } catch (e: Exception) {
            LOGGER.error("Failed to persist profile keybinds", e)
        }
    }

    private fun switchTo(profile: String) {
        // A press for the profile that is already active does nothing.
        if (ConfigManager.activeProfile() == profile) return
        // Only the caller that flips the flag from false to true starts a thread.
        if (!switching.compareAndSet(false, true)) return
        // Open the profile on a background daemon thread.
        Thread({
            try {
                ConfigManager.openProfile(profile)
                if (OneConfigConfig.profileSwitchToast) {
                    // An empty profile name is the default profile and is shown with a translated
                    // label.
                    val name = profile.ifEmpty { translated("oneconfig.profiles.default", "Default") }
                    Notifications.info(
                        translated("oneconfig.profiles.switched.title", "Profile switched"),
                        translated("oneconfig.profiles.switched.text", "Now using %s.", name),
                    )
                }
            } catch (t: Throwable) {
                LOGGER.error("Failed to switch to profile {}", profile, t)
                Notifications.error(
                    translated("oneconfig.profiles.switch_failed", "Could not switch profile"),
                    t.message ?: t.javaClass.simpleName,
                )
            } finally {
                // Cleared in finally, so a failed switch does not block later presses.
                switching.set(false)
            }
        }, "OneConfig Profile Keybind").apply { isDaemon = true }.start()
    }
}
