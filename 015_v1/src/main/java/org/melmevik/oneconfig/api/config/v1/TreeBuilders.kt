@file:JvmName("TreeBuilders")

package org.melmevik.oneconfig.api.config.v1

import org.apache.logging.log4j.LogManager
import org.jetbrains.annotations.ApiStatus
import org.melmevik.compose.render.PolyColor
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind

private val LOGGER = LogManager.getLogger("OneConfig/Config")

private const val TEXT_PLACEHOLDER_KEY = "oneconfig.textinput.placeholder"

private const val GROUP_TOGGLE_ID = "enabled"

private inline fun <P : Property<*>> Tree.option(
    property: P,
    visualizer: Class<out Visualizer>?,
    category: String?,
    subcategory: String?,
    extra: P.() -> Unit = {},
): P {
    // A null visualizer leaves the key unset. Category and subcategory are always written, even
    // when null.
    if (visualizer != null) property[MetaKeys.VISUALIZER] = visualizer
    property[MetaKeys.CATEGORY] = category
    property[MetaKeys.SUBCATEGORY] = subcategory
    property.extra()
    // All metadata, including the extra block, is set before the property is put into the tree.
    put(property)
    return property
}

/**
 * Adds an on/off switch option.
 */
@JvmOverloads
@ApiStatus.Experimental
public fun Tree.switch(
    id: String, title: String, default: Boolean,
    description: String = "",
    category: String? = null,
    subcategory: String? = null,
): Property<Boolean> = option(
    Properties.simple(id, title, description, default, Boolean::class.javaPrimitiveType!!),
    Visualizer.SwitchVisualizer::class.java, category, subcategory,
)

/**
 * Adds a slider between [min] and [max]. A [step] of 0 means no step is set;
 * a positive step larger than the range is rejected.
 */
@JvmOverloads @ApiStatus.Experimental
public fun Tree.slider(
    id: String, title: String, default: Float, min: Float, max: Float,
    step: Float = 0f,
    unit: String? = null,
    description: String = "",
    category: String? = null,
    subcategory: String? = null,
): Property<Float> {
    // A zero or negative step always passes. With min 0 and max 10, a step of 20 is rejected,
    // while a step of 10 is allowed.
    require(step <= 0f || step <= max - min) { "slider '$id' has step ($step) larger than its range ($min to $max)" }
    return option(Properties.simple(id, title, description, default, Float::class.javaPrimitiveType!!), Visualizer.SliderVisualizer::class.java, category, subcategory) {
        this[MetaKeys.MIN] = min
        this[MetaKeys.MAX] = max
        // Only a step of exactly 0 is left unstored, so a negative step is still written to the
        // metadata.
        if (step != 0f) this[MetaKeys.STEP] = step
        this[MetaKeys.UNIT] = unit
    }
}

/**
 * Adds a dropdown backed by an enum. [labels] maps each constant to its display
 * string; any constant without a label falls back to its enum name.
 */
@JvmOverloads @ApiStatus.Experimental
public fun <E : Enum<E>> Tree.dropdown(
    id: String, title: String, default: E,
    labels: Map<E, String> = emptyMap(),
    description: String = "",
    category: String? = null,
    subcategory: String? = null,
): Property<E> = option(
    Properties.simple(id, title, description, default, default.declaringJavaClass),
    Visualizer.DropdownVisualizer::class.java, category, subcategory,
) {
    if (labels.isNotEmpty()) {
        // Labels are listed in enumConstants order, so each label sits at its constant's ordinal.
        // With an empty map, no LABELS entry is stored at all.
        this[MetaKeys.LABELS] = default.declaringJavaClass.enumConstants.map { labels[it] ?: it.name }
    }
}

/**
 * Adds a dropdown over a list of [options], selected by index. The
 * [labels] map is optional and falls back to the option string.
 */
@JvmOverloads @ApiStatus.Experimental
public fun Tree.dropdown(
    id: String, title: String, default: Int,
    options: List<String>,
    labels: Map<String, String> = emptyMap(),
    description: String = "",
    category: String? = null,
    subcategory: String? = null,
): Property<Int> = option(
    Properties.simple(id, title, description, default, Int::class.javaPrimitiveType!!),
    Visualizer.DropdownVisualizer::class.java, category, subcategory,
) {
    // toList makes a copy, so later changes to the caller's list do not reach the metadata.
    this[MetaKeys.OPTIONS] = options.toList()
    if (labels.isNotEmpty()) {
        // Labels follow the order of the options, keeping each label at its option's index.
        this[MetaKeys.LABELS] = options.map { labels[it] ?: it }
    }
}

/**
 * Adds a color option. Set [alpha] false to mark it as having no alpha, and
 * [swatch] true to mark it as a swatch.
 */
@JvmOverloads @ApiStatus.Experimental
public fun Tree.color(
    id: String, title: String, default: PolyColor,
    alpha: Boolean = true, swatch: Boolean = false,
    description: String = "",
    category: String? = null,
    subcategory: String? = null,
): Property<PolyColor> = option(
    Properties.simple(id, title, description, default, PolyColor::class.java),
    Visualizer.ColorVisualizer::class.java, category, subcategory,
) {
    // Only the presence of the noAlpha key carries meaning, since its value is Unit.
    if (!alpha) this.addMetadata("noAlpha", Unit)
    if (swatch) this.addMetadata("swatch", true)
}

/**
 * Adds a button labelled with [text] that runs [action] when pressed. It
 * holds no config value, so it backs a dummy property. Exceptions from the
 * [action] are caught and logged.
 */
@JvmOverloads @ApiStatus.Experimental
public fun Tree.button(
    id: String, title: String, text: String,
    description: String = "",
    category: String? = null,
    subcategory: String? = null,
    action: () -> Unit,
): Property<Void> = option(
    Properties.dummy(id, title, description),
    Visualizer.ButtonVisualizer::class.java, category, subcategory,
) {
    this.addMetadata("text", text)
    this.addMetadata("runnable", Runnable {
        // The failure is logged with the button id and not rethrown. runCatching catches every
        // Throwable.
        runCatching(action).onFailure { LOGGER.error("Failed to run button {}", id, it) }
    })
}

/**
 * Adds a text input. A null or empty [placeholder] additionally stores the
 * default placeholder translation key.
 */
@JvmOverloads @ApiStatus.Experimental
public fun Tree.text(
    id: String, title: String,
    default: String = "",
    placeholder: String? = null,
    multiline: Boolean = false,
    regex: String? = null,
    description: String = "",
    category: String? = null,
    subcategory: String? = null,
): Property<String> = option(
    Properties.simple(id, title, description, default, String::class.java),
    Visualizer.TextVisualizer::class.java, category, subcategory,
) {
    this.addMetadata("placeholder", placeholder)
    // The placeholder itself is stored even when null. The fallback key is added only alongside a
    // null or empty placeholder.
    if (placeholder.isNullOrEmpty()) this.addMetadata("placeholderKey", TEXT_PLACEHOLDER_KEY)
    this.addMetadata("multiline", multiline)
    this.addMetadata("regex", regex)
}

/** Adds a keybind option. */
@JvmOverloads @ApiStatus.Experimental
public fun Tree.keybind(
    id: String, title: String, keybind: OneConfigKeybind? = null,
    description: String = "",
    category: String? = null,
    subcategory: String? = null,
): Property<OneConfigKeybind> = option(
    Properties.simple(id, title, description, keybind, OneConfigKeybind::class.java),
    Visualizer.KeybindVisualizer::class.java, category, subcategory,
)

/**
 * Adds a hidden value without a visualizer, title or category. For an enum
 * constant with its own body the enum class is used as the property type.
 */
@ApiStatus.Experimental
public fun <T : Any> Tree.hidden(id: String, default: T): Property<T> {
    val rawType = default.javaClass
    // An enum constant with its own body has an anonymous subclass as its runtime class, and that
    // subclass is not itself an enum. Its superclass is the declared enum, which is used as the
    // property type instead.
    val enumType = rawType.superclass
    @Suppress("UNCHECKED_CAST")
    val logicalType = (if (!rawType.isEnum && enumType != null && enumType.isEnum) enumType else rawType) as Class<T>
    val property = Properties.simple(id, null, null, default, logicalType)
    property[MetaKeys.CATEGORY] = null
    property[MetaKeys.SUBCATEGORY] = null
    property[MetaKeys.HIDDEN] = true
    put(property)
    return property
}

/**
 * Adds a group of options, optionally collapsed. With [enableToggle] a switch
 * with the id `enabled` is added to the group, and the other options in it are
 * disabled while it is off. Groups cannot be nested.
 */
@JvmOverloads @ApiStatus.Experimental
public fun Tree.group(
    id: String, title: String,
    collapsed: Boolean = false,
    enableToggle: Boolean = false,
    enabledByDefault: Boolean = true,
    description: String = "",
    category: String? = null,
    subcategory: String? = null,
    block: Tree.() -> Unit,
): Tree {
    val sub = Tree(id, title, description, null)
    sub[MetaKeys.CATEGORY] = category
    sub[MetaKeys.SUBCATEGORY] = subcategory
    if (collapsed) sub[MetaKeys.COLLAPSED] = true
    val toggle: Property<Boolean>? = if (enableToggle) {
        // The toggle takes the group's title and has no description.
        val t = Properties.simple(GROUP_TOGGLE_ID, title, null, enabledByDefault, Boolean::class.javaPrimitiveType!!)
        sub.put(t)
        sub.addMetadata("enableToggle", t)
        t
    } else {
        null
    }
    sub.block()
    // groups may contain options only
    sub.onAll { nestedId, it ->
        check(it !is Tree) { "Group $id contains the nested group $nestedId, but groups cannot be nested; put the options in the outer group or use a submenu" }
    }
    if (toggle != null) {
        // The toggle is put into the group before the block runs, so an option with the id
        // "enabled" added by the block replaces it. The identity check catches that replacement.
        check(sub["enabled"] === toggle) { "Group $id uses an enable toggle, so its options cannot use the id enabled" }
        // This runs after the block so that every option the block added gets the display
        // condition, not just those added before it.
        sub.disableUnless(toggle)
    }
    put(sub)
    return sub
}

private fun Tree.disableUnless(toggle: Property<Boolean>) {
    onAll { _, it ->
        when (it) {
            is Tree -> it.disableUnless(toggle)
            is Property<*> -> if (it !== toggle) {
                it.addDisplayCondition {
                    // This compares with false, so a null toggle value leaves the options shown.
                    // Only an explicit false disables them.
                    if (toggle.get() == false) Property.Display.DISABLED else Property.Display.SHOWN
                }
                // Each gated option is registered as a dependent of the toggle.
                toggle.addDependent(it)
            }
        }
    }
}
