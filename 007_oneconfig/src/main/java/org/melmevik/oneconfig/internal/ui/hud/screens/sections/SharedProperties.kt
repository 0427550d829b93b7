package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.snapshots.Snapshot
import org.melmevik.oneconfig.api.config.v1.Config
import org.melmevik.oneconfig.api.config.v1.Properties
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.api.hud.v1.Hud

/**
 * Detection and proxy construction for properties shared across multiple selected HUDs.
 */
object SharedProperties {
    /** Options that are always per-HUD and never grouped. */
    private val IDENTITY_OPTIONS = setOf("prefix", "suffix")

    /** Visualizers whose properties are never grouped. */
    private val UNSHARED_VISUALIZERS = setOf<Class<*>>(
        Visualizer.ButtonVisualizer::class.java,
        Visualizer.InfoVisualizer::class.java,
        Visualizer.KeybindVisualizer::class.java,
        Visualizer.DraggableListVisualizer::class.java,
        Visualizer.MultiSelectDropdownVisualizer::class.java,
        Visualizer.NumberChainVisualizer::class.java,
        Visualizer.TextListVisualizer::class.java,
        Visualizer.ItemListVisualizer::class.java,
        Visualizer.EffectListVisualizer::class.java,
        Visualizer.FileListVisualizer::class.java,
        Visualizer.ColorListVisualizer::class.java,
        Visualizer.NumberListVisualizer::class.java,
        Visualizer.SliderListVisualizer::class.java,
        Visualizer.RangeSliderListVisualizer::class.java,
        Visualizer.RangeNumberListVisualizer::class.java,
    )

    /** Metadata keys compared by [matches]. */
    private val MATCHED_METADATA = listOf(
        "options", "optionLabels", "optionValues",
        "min", "max", "step", "regex", "noAlpha", "multiline", "unit",
    )

    /** Ids of the shared options plus the built-in text, shadow, background and border options. */
    private val BUILT_IN_OPTIONS by lazy {
        buildSet {
            SharedOptions.all.mapTo(this) { it.id }
            addAll(
                listOf(
                    "textBold", "textItalic", "textUnderline",
                    "showShadow", "fullShadow",
                    "mergeBackground", "mergeDiagonally",
                    "borderChroma", "borderChromaSpeed",
                )
            )
        }
    }

    private fun visualizerClass(prop: Property<*>): Class<*>? {
        // The visualizer metadata may hold either a Class or an instance. Both reduce to a Class
        // so that set lookups and equality checks work either way.
        return when (val v = prop.getMetadata<Any>("visualizer")) {
            null -> null
            is Class<*> -> v
            else -> v.javaClass
        }
    }

    /**
     * Whether [prop] is a candidate for display in the shared section.
     */
    @JvmStatic
    fun isShareable(prop: Property<*>): Boolean {
        val id = prop.id ?: return false
        if (id in IDENTITY_OPTIONS) return false
        if (id in BUILT_IN_OPTIONS) return false
        if (prop.type == Void::class.java || prop.type == Void.TYPE) return false
        if (prop.getMetadata<Any>("hidden") != null) return false
        // Without a visualizer there is no editor to render, so the property is not shareable.
        val vc = visualizerClass(prop) ?: return false
        if (vc in UNSHARED_VISUALIZERS) return false
        return true
    }

    /** Whether [a] and [b] can be rendered by a single shared editor. */
    @JvmStatic
    fun matches(a: Property<*>, b: Property<*>): Boolean {
        if (a.id != b.id) return false
        if (a.type != b.type) return false
        if (a.title != b.title) return false
        if (visualizerClass(a) != visualizerClass(b)) return false
        for (key in MATCHED_METADATA) {
            // Wrapping each value in a one-element array makes contentDeepEquals compare
            // array-valued metadata such as options by content rather than identity; two nulls
            // count as equal.
            if (!arrayOf(a.getMetadata<Any>(key)).contentDeepEquals(arrayOf(b.getMetadata<Any>(key)))) return false
        }
        return true
    }

    @JvmStatic
    fun candidates(hud: Hud): List<Property<*>> =
        (hud.tree?.map?.values ?: emptyList())
            .filterIsInstance<Property<*>>()
            .filter(::isShareable)

    /**
     * All shared properties across [huds]. Returns a [SharedProperty] for every shareable property id
     * of the first HUD that every given HUD has a shareable entry for, none of them hidden and all
     * matching the first HUD's property per [matches].
     */
    @JvmStatic
    fun find(huds: List<Hud>): List<SharedProperty> {
        // An empty selection has nothing in common, so the result is empty.
        if (huds.isEmpty()) return emptyList()
        val out = mutableListOf<SharedProperty>()
        for (candidate in candidates(huds[0])) {
            val id = candidate.id ?: continue
            val props = huds.map { hud ->
                hud.tree?.getProp(id)?.takeIf(::isShareable)
            }
            // If any HUD lacks this id or has it unshareable, the property is not shared at all.
            if (props.any { it == null }) continue
            val nonNull = props.filterNotNull()
            // Skip properties that are hidden on any selected HUD.
            if (nonNull.any { it.display == Property.Display.HIDDEN }) continue
            if (nonNull.all { matches(candidate, it) }) {
                out += SharedProperty(id, nonNull)
            }
        }
        return out
    }

    /**
     * Builds the grid proxy [Property] for [shared].
     *
     * Reads come from the first property of [shared]; writes go to all of its properties, after which
     * [onWrite] is called. The proxy is displayed in the worst state among the shared properties.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun proxy(shared: SharedProperty, onWrite: () -> Unit = {}): Property<Any?> {
        // first() throws if shared has no properties.
        val p = shared.props.first() as Property<Any?>
        val proxy = Properties.functional<Any?>(
            { p.get() },
            { newVal -> writeAll(onWrite, shared, newVal) },
            p.id, p.title, p.description, p.type as Class<Any?>,
        )
        // Metadata is copied so the proxy keeps the visualizer and limits. Matching HUDs already
        // agree on the keys that matches compares.
        p.metadata?.let { proxy.addMetadata(it) }
        // A cell hidden or disabled on any one HUD is hidden or disabled in the grid.
        proxy.addDisplayCondition { worstDisplay(shared) }
        return proxy
    }

    /**
     * The display state the grid cell should take, given the states of all shared properties:
     * [Property.Display.HIDDEN] > [Property.Display.DISABLED] > [Property.Display.SHOWN].
     */
    @JvmStatic
    fun worstDisplay(shared: SharedProperty): Property.Display {
        val displays = shared.props.map { it.display }
        // The order of these checks sets the precedence, so HIDDEN wins over DISABLED.
        return when {
            displays.contains(Property.Display.HIDDEN) -> Property.Display.HIDDEN
            displays.contains(Property.Display.DISABLED) -> Property.Display.DISABLED
            else -> Property.Display.SHOWN
        }
    }

    // Writes a copy (Config.copyDefault) of value to every property inside one mutable snapshot,
    // then calls onWrite once.
    @Suppress("UNCHECKED_CAST")
    private fun writeAll(onWrite: () -> Unit, shared: SharedProperty, value: Any?) {
        // All writes go into one mutable snapshot, so observers see every HUD updated together,
        // never a partial set.
        Snapshot.withMutableSnapshot {
            for (p in shared.props) {
                p as Property<Any?>
                // Each property is given a value built for its own type.
                p.setAs(Config.copyDefault(p.type, value))
            }
        }
        // onWrite runs once, after the snapshot has been applied.
        onWrite()
    }
}
