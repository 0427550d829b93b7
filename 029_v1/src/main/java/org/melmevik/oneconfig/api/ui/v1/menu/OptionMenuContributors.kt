package org.melmevik.oneconfig.api.ui.v1.menu

import java.util.HashSet
import java.util.concurrent.CopyOnWriteArrayList

import org.melmevik.compose.render.PolyColor
import org.melmevik.design.ui.components.MenuAction
import org.melmevik.design.ui.components.MenuEntry
import org.melmevik.design.ui.components.localized
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind
import org.melmevik.oneconfig.utils.v1.ClipboardHelper

/**
 * Global [MenuEntry] contributors shown in every option's right-click menu.
 *
 * A contributor is a plain function from the [Property] behind the option to a list of [MenuEntry]; return an empty list
 * to opt out for a given property.
 *
 * The built-in entries ([builtInEntries]) already cover the common property-agnostic actions (reset, copy/paste hex
 * for colors and, when the type has a string round-trip, copy/paste value). Contributors get the full property, so they
 * are useful when the action needs the property type, its options, or its metadata. Each contributor group is divided
 * from the next by a [MenuSeparator], entries keep the list order the contributor returned, and a contributor that
 * throws is logged and skipped as if it had returned nothing.
 */
@ExperimentalOneConfigUiApi
object OptionMenuContributors {
    /**
     * Reads iterate a snapshot, so the list can change while entries are collected.
     */
    private val contributors = CopyOnWriteArrayList<(Property<*>) -> List<MenuEntry>>()

    @JvmStatic
    fun register(contributor: (Property<*>) -> List<MenuEntry>) {
        // A contributor already present is not added again.
        contributors.addIfAbsent(contributor)
    }

    @JvmStatic
    fun unregister(contributor: (Property<*>) -> List<MenuEntry>): Boolean = contributors.remove(contributor)

    /** The flattened entries all contributors add for [property], in registration order. */
    @JvmStatic
    fun entriesFor(property: Property<*>): List<MenuEntry> = collectEntries(contributors, property)

    /**
     * The built-in entries of an option's menu: reset to default, then copy/paste as hex for colors, or copy/paste value
     * for types with a string round-trip. Reset is rendered disabled when there is nothing to reset to (or the property
     * is locked), yet stays in the menu. When [onReset] is given, it replaces the default reset.
     *
     * Embedders build their own option menu from this plus [entriesFor].
     */
    @JvmStatic
    @JvmOverloads
    fun builtInEntries(property: Property<*>, onReset: (() -> Unit)? = null): List<MenuEntry> {
        val editable = property.display != Property.Display.DISABLED
        // If reading the value fails, it is treated as null, so no color entries appear and copy
        // is disabled.
        val value = runCatching { property.get() }.getOrNull()
        // Keybind values never get the default reset, even with a default present, unless onReset
        // is given. A disabled display disables reset either way.
        val reset = editable && (onReset != null || (value !is OneConfigKeybind && hasDefault(property, HashSet())))
        val entries = mutableListOf<MenuEntry>()
        entries += MenuAction(
            label = localized("oneconfig.menu.option.reset", "Reset to default"),
            icon = "refresh",
            enabled = reset,
            onClick = { if (onReset != null) onReset() else resetToDefault(property) },
        )
        // The color branch is chosen by the runtime value, while the codec branch goes by the
        // declared property type.
        when (value) {
            is PolyColor -> {
                entries += MenuAction(
                    label = localized("oneconfig.menu.option.copy_hex", "Copy hex"),
                    icon = "copy",
                    onClick = { ClipboardHelper.setString(colorHex(value)) },
                )
                // The clipboard is read once, when the menu is built. Paste writes that snapshot,
                // not the clipboard's content at click time.
                val pasted = ClipboardHelper.getString()?.let(::parseColor)
                entries += MenuAction(
                    label = localized("oneconfig.menu.option.paste_hex", "Paste hex"),
                    icon = "clipboard",
                    enabled = editable && pasted != null,
                    onClick = { pasted?.let { writeValue(property, it) } },
                )
            }
            else -> {
                codecFor(property.type)?.let { codec ->
                    val copied = value?.let(codec.format)
                    entries += MenuAction(
                        label = localized("oneconfig.menu.option.copy_value", "Copy value"),
                        icon = "copy",
                        enabled = copied != null,
                        onClick = { copied?.let(ClipboardHelper::setString) },
                    )
                    // This is the same build-time clipboard snapshot. Text the codec cannot parse
                    // disables paste.
                    val pasted = ClipboardHelper.getString()?.let(codec.parse)
                    entries += MenuAction(
                        label = localized("oneconfig.menu.option.paste_value", "Paste value"),
                        icon = "clipboard",
                        // The value the paste would leave behind is the value already showing: nothing to take.
                        enabled = editable && pasted != null && pasted != value,
                        onClick = { pasted?.let { writeValue(property, it) } },
                    )
                }
            }
        }
        return entries
    }
}
