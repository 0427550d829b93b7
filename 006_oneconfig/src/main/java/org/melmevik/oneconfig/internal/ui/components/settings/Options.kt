/*
 * Supplies the shared pieces of a settings option row: composition locals for width and enabled
 * state, conversion of strings or Adventure components into annotated labels, reset logic over
 * properties and trees, and composables for rendering an option, a boolean toggle and its
 * more-actions menu. Reset walks the "default", "defaultNull" and "resetWith" metadata, using an
 * identity set to stop at link cycles, then bumps a per-property counter in a snapshot state map.
 * Option and rememberChangedFromDefault read that counter, so a reset remounts the visualizer
 * subtree and re-evaluates the changed flag. Menu entries are rebuilt from optionMenuEntries,
 * which picks the keybind or normal reset path.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.ComponentLike
import org.melmevik.compose.render.PolyColor
import org.melmevik.oneconfig.api.config.v1.Config
import org.melmevik.oneconfig.api.config.v1.MetaKeys
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Tree
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.api.config.v1.get
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.api.ui.v1.a11y.Motion
import org.melmevik.design.ui.components.Checkbox
import org.melmevik.oneconfig.api.ui.v1.components.MenuEntry
import org.melmevik.oneconfig.api.ui.v1.components.MoreButton
import org.melmevik.oneconfig.api.ui.v1.components.OptionMenuContributors
import org.melmevik.oneconfig.api.ui.v1.components.Switch
import org.melmevik.oneconfig.api.ui.v1.components.Text
import org.melmevik.oneconfig.api.ui.v1.components.contextMenu
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme
import org.melmevik.oneconfig.internal.ui.api.settings.BooleanOptionData
import org.melmevik.oneconfig.internal.ui.api.shown
import org.melmevik.oneconfig.internal.ui.components.asRenderText
import org.melmevik.oneconfig.internal.ui.components.blockInteraction
import org.melmevik.oneconfig.internal.ui.components.componentText
import org.melmevik.oneconfig.internal.ui.components.legacyText
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.accent
import org.melmevik.oneconfig.internal.ui.themes.updateAccent
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.function.Consumer
import java.util.function.Predicate

/**
 * Width used by option rows when no ancestor provides one; defaults to 300 dp.
 */
public val LocalOptionWidth: androidx.compose.runtime.ProvidableCompositionLocal<androidx.compose.ui.unit.Dp> =
    androidx.compose.runtime.compositionLocalOf { 300.dp }

/**
 * Nullable twin of LocalOptionWidth, so a reader can tell whether any ancestor actually provided a
 * width.
 */
public val LocalOptionWidthOrNull: androidx.compose.runtime.ProvidableCompositionLocal<androidx.compose.ui.unit.Dp?> =
    androidx.compose.runtime.compositionLocalOf { null }

/** Control-row height, taken from the regular control size. */
public val OptionControlHeight: androidx.compose.ui.unit.Dp =
    org.melmevik.oneconfig.api.ui.v1.components.ControlDefaults.metrics(org.melmevik.oneconfig.api.ui.v1.components.ControlSize.Regular).height

/**
 * Read by Option to decide whether to dim and block visualizers that don't handle the enabled
 * state themselves; true when not provided.
 */
public val LocalOptionEnabled: androidx.compose.runtime.ProvidableCompositionLocal<Boolean> =
    androidx.compose.runtime.compositionLocalOf { true }

// Legacy `§` formatting codes.
private val LegacyCodePattern = Regex("§[0-9a-fk-orA-FK-OR]")

/**
 * Strips each § code from the render text, so "§aOn§r" becomes "On"; a § followed by any other
 * character is kept.
 */
public fun Any.asPlainLabel(): String =
    asRenderText().replace(LegacyCodePattern, "")

/**
 * True when the value carries formatting worth rendering as styled text; anything other than a
 * string or component counts as plain.
 */
public fun Any.hasStyledText(): Boolean {
    // Wrapping first lets platform-native text objects be classified as Adventure components.
    return when (val value = Platform.compatibility().wrapPlatformComponent(this)) {
        is String -> value.indexOf('§') >= 0
        is Component -> hasStyle(value)
        is ComponentLike -> hasStyle(value.asComponent())
        else -> false
    }
}

/**
 * Depth-first check that stops at the first node with a non-empty style; a component whose whole
 * child tree is unstyled returns false.
 */
private fun hasStyle(component: Component): Boolean {
    if (!component.style().isEmpty) return true
    return component.children().any { hasStyle(it) }
}

/**
 * Unknown types fall back to their toString, parsed as legacy text.
 */
public fun Any.asStyledLabel(): androidx.compose.ui.text.AnnotatedString =
    when (val value = Platform.compatibility().wrapPlatformComponent(this)) {
        is String -> legacyText(value)
        is Component -> componentText(value)
        is ComponentLike -> componentText(value.asComponent())
        else -> legacyText(value.toString())
    }

/**
 * All-or-nothing: if one item is styled, every item is converted, e.g. ["Red", "§cBlue"] yields
 * two annotated strings; if none is, the result is null.
 */
public fun List<Any>.styledLabelsOrNull(): List<androidx.compose.ui.text.AnnotatedString>? =
    if (any { item -> item.hasStyledText() }) map(Any::asStyledLabel) else null

// Current language code.
public fun languageStamp(): String = Platform.i18n().translateString("language.code")

/** Visualizers that render their own enabled state; all others are dimmed and have input blocked when disabled. */
public val enabledAwareVisualizers: MutableSet<Visualizer> = ConcurrentHashMap.newKeySet()

// Bumped by a reset so the matching visualizer subtree remounts.
private val resetEpochs = mutableStateMapOf<Int, Int>()

/** Opens an option's page; null where no page host provides it. */
public val LocalOpenOptionPage: androidx.compose.runtime.ProvidableCompositionLocal<((Property<*>) -> Unit)?> =
    androidx.compose.runtime.staticCompositionLocalOf { null }

/**
 * Opacity of the more button while the row is neither hovered nor has its menu open.
 */
private const val MORE_REST_ALPHA = 0.6f
/**
 * Diameter of the changed-from-default marker drawn on the more button.
 */
private val CHANGED_DOT_SIZE = 6.dp

/**
 * The same seen set is threaded through the whole walk, so with A resetWith [B] and B resetWith
 * [A] and no defaults, A and B are each checked once and the revisit of A returns false, giving
 * false overall.
 */
public fun optionHasDefault(prop: Property<*>, seen: MutableSet<Property<*>> = identitySet()): Boolean {
    // First visit proceeds; a revisit is a link cycle → no default (reached via another member).
    if (!seen.add(prop)) return false
    // A "defaultNull" flag only counts for properties that can hold a value; on a void type it is
    // ignored here.
    if (prop.getMetadata<Any?>("default") != null || (prop.getMetadata<Boolean?>("defaultNull") == true && !isValueless(prop))) return true
    // A compound node is resettable when any linked member is.
    return prop.getMetadata<Collection<Property<*>>>("resetWith")?.any { optionHasDefault(it, seen) } == true
}

// Void-typed properties carry no value, so `defaultNull` doesn't apply to them.
private fun isValueless(prop: Property<*>): Boolean =
    prop.type == Void.TYPE || prop.type == Void::class.java

/** Identity-based set for cycle-safe recursion over `resetWith` links. */
public fun identitySet(): MutableSet<Property<*>> =
    Collections.newSetFromMap(IdentityHashMap())

/** Mark `prop` reset so its visualizer subtree remounts. */
public fun bumpResetEpoch(prop: Property<*>) {
    // Keyed by identity hash so the lookups in Option and rememberChangedFromDefault, which use
    // the same key, see the bump.
    val key = System.identityHashCode(prop)
    // An absent key counts as 0, so the first reset stores 1; writing into the snapshot map makes
    // composables that read this key recompose.
    resetEpochs[key] = (resetEpochs[key] ?: 0) + 1
}

/**
 * A concrete default wins over "defaultNull"; linked members are reset after this property, and
 * the epoch is bumped last so remounted visualizers read the new value.
 */
public fun resetOption(prop: Property<*>, seen: MutableSet<Property<*>> = identitySet()) {
    // Each property resets at most once per pass, also across link cycles.
    if (!seen.add(prop)) return
    val default = prop.getMetadata<Any?>("default")
    // "defaultNull" is only consulted when no concrete default exists.
    val defaultNull = default == null && prop.getMetadata<Boolean?>("defaultNull") == true
    if (default != null) {
        // Write a copy, not the metadata itself — a reference default would alias every reset.
        @Suppress("UNCHECKED_CAST")
        (prop as Property<Any?>).setAsReferential(Config.copyDefault(prop.type as Class<Any>, default))
        // Colour changes need the accent refreshed.
        if (prop.type == PolyColor::class.java) updateAccent()
    } else if (defaultNull) {
        // Clears the value to null as the declared default.
        @Suppress("UNCHECKED_CAST")
        (prop as Property<Any?>).setAsReferential(null)
    }
    // Linked members share the seen set, so a member linked from several nodes is reset once.
    val linked = prop.getMetadata<Collection<Property<*>>>("resetWith")
    linked?.forEach { resetOption(it, seen) }
    // Linked-only nodes still remount so their visualizers show the reset value.
    if (default != null || defaultNull || linked != null) bumpResetEpoch(prop)
}

/**
 * Stops at the first resettable property; nodes that are neither properties nor trees are ignored.
 */
public fun treeHasDefault(tree: Tree, seen: MutableSet<Property<*>> = identitySet()): Boolean =
    tree.map.values.any { node ->
        when (node) {
            is Property<*> -> optionHasDefault(node, seen)
            is Tree -> treeHasDefault(node, seen)
            else -> false
        }
    }

/**
 * Visits every node of the tree, nested trees included, with one seen set for the whole pass.
 */
public fun resetTree(tree: Tree, seen: MutableSet<Property<*>> = identitySet()) {
    for (node in tree.map.values) {
        when (node) {
            // Keybinds reset through their own path, and only when they have a default.
            is Property<*> -> when {
                // Non-keybind properties go through resetOption, which itself skips properties
                // without a default.
                !node.isKeybind() -> resetOption(node, seen)
                // Because optionHasDefault shares the seen set, a keybind already reached through
                // another link is skipped here.
                optionHasDefault(node, seen) -> resetKeybindOption(node)
            }
            is Tree -> resetTree(node, seen)
        }
    }
}

/**
 * Renders one option either through its visualizer or, when none resolves, as read-only secondary
 * text.
 */
@Composable
public fun Option(prop: Property<*>) {
    // The metadata may hold a visualizer instance or a class built through its no-arg constructor;
    // a class that isn't a Visualizer yields null and falls through to the text path.
    val visualizer = remember(System.identityHashCode(prop)) {
        when (val v = prop.get(MetaKeys.VISUALIZER)) {
            is Visualizer -> v
            is Class<*> -> v.getDeclaredConstructor().newInstance() as? Visualizer
            else -> null
        }
    }
    if (visualizer != null) {
        // Reading the epoch here subscribes this composable to resets of this property.
        val epoch = resetEpochs[System.identityHashCode(prop)] ?: 0
        // Checks both this instance and the instance registered for its class, so a freshly
        // constructed visualizer still counts when its class's registered instance is in the set.
        val stateAware = remember(visualizer) {
            visualizer in enabledAwareVisualizers || Visualizer.get(visualizer::class.java)?.let { it in enabledAwareVisualizers } == true
        }
        // Including the epoch in the key disposes and recreates the subtree after a reset,
        // discarding any state the visualizer remembered from the old value.
        key(System.identityHashCode(prop), epoch) {
            if (stateAware) {
                visualizer.visualize(prop)
            } else {
                // Visualizers unaware of the enabled state get dimmed and have input blocked when disabled.
                val enabled = LocalOptionEnabled.current
                val disabledAlpha = OneConfigTheme.current.disabledAlpha
                // Dimming applies only when disabled; the enabled case keeps a plain Modifier.
                val modifier = if (enabled) Modifier else Modifier.graphicsLayer { alpha = disabledAlpha }
                // Input is blocked only while disabled; propagateMinConstraints passes the box's
                // minimum size on to the visualizer's content.
                Box(modifier.blockInteraction(!enabled, true), propagateMinConstraints = true) {
                    visualizer.visualize(prop)
                }
            }
        }
        // Returning here keeps the text fallback from also rendering.
        return
    }
    // Fallback text: null shows "—", a Boolean shows the translated On or Off, anything else its
    // styled label.
    val shown = shown(prop)
    val text = when (shown) {
        null -> AnnotatedString("—")
        is Boolean -> AnnotatedString(if (shown) {translated("oneconfig.control.on", "On")} else {translated("oneconfig.control.off", "Off")})
        else -> shown.asStyledLabel()
    }
    val theme = LocalTheme.current
    Text(text, color = theme.textColorSecondary, style = theme.typography.body)
}

@Composable
public fun BooleanOption(data: BooleanOptionData) {
    // Overload that always renders the toggle enabled.
    BooleanOption(data, true)
}

@Composable
public fun BooleanOption(data: BooleanOptionData, enabled: Boolean) {
    val prop = data.prop
    // Local state seeded from the displayed value; anything other than true, including null, reads
    // as unchecked.
    var value by remember(prop) { mutableStateOf(shown(data.boolProp) == true) }
    DisposableEffect(prop) {
        // Keeps the toggle in step with changes made elsewhere; `it == true` maps null to false.
        val callback = Predicate<Boolean> { value = it == true; false }
        // A display change re-reads the shown value.
        val displayCallback = Consumer<Property.Display> { value = shown(data.boolProp) == true }
        data.boolProp.addCallback(callback)
        data.boolProp.addDisplayListener(displayCallback)
        // Removes both listeners when the composable leaves or prop changes, before the effect
        // registers them again.
        onDispose {
            data.boolProp.callbacks?.remove(callback)
            data.boolProp.displayListeners?.remove(displayCallback)
        }
    }
    when (data.style) {
        // The local state is set before the property so the toggle redraws at once; the property's
        // callback then sets the same value again.
        BooleanOptionData.Style.Switch -> Switch(checked = value, onCheckedChange = {
            value = it
            data.boolProp.set(it)
        }, enabled = enabled)
        BooleanOptionData.Style.Checkbox -> Checkbox(checked = value, onCheckedChange = {
            value = it
            data.boolProp.set(it)
        }, enabled = enabled)
    }
}

/**
 * Entries for an option's context menu and more button: the built-in entries (the first one as reset),
 * unbind for keybinds, then contributed entries.
 */
public fun optionMenuEntries(
    prop: Property<*>,
    onReset: (() -> Unit)? = null,
    resetEnabled: Boolean? = null,
    onUnbind: (() -> Unit)? = null,
): List<MenuEntry> {
    val keybind = prop.isKeybind()
    // A caller-supplied reset takes precedence; otherwise keybinds use their own reset path.
    val reset = onReset ?: if (keybind) ({ resetKeybindOption(prop) }) else ({ resetOption(prop) })
    val builtIn = OptionMenuContributors.builtInEntries(prop, reset)
    // Without an explicit flag, reset is offered only when the property or a linked member has a
    // default.
    val canReset = resetEnabled ?: optionHasDefault(prop)
    return buildList {
        builtIn.forEachIndexed { index, entry ->
            add(if (index == 0 && entry is org.melmevik.oneconfig.api.ui.v1.components.MenuAction) {
                // The default label is added as detail only on the built-in reset path, since a
                // custom onReset may not restore that default.
                resetEntry(entry, canReset, if (onReset == null) optionDefaultLabel(prop) else null)
            } else {
                entry
            })
        }
        // Unbind appears for keybinds or when the caller supplies an unbind action; it is disabled
        // while the property's display is DISABLED.
        if (keybind || onUnbind != null) {
            add(org.melmevik.oneconfig.api.ui.v1.components.MenuAction(
                translated("oneconfig.menu.option.unbind", "Unbind"),
                onUnbind ?: { unbindKeybindOption(prop) },
                "close",
                enabled = prop.display != Property.Display.DISABLED,
            ))
        }
        // Contributed entries follow after a separator.
        val contributed = OptionMenuContributors.entriesFor(prop)
        // The separator is added only when some contributor returned entries, so an empty menu
        // tail gets none.
        if (contributed.isNotEmpty()) {
            add(org.melmevik.oneconfig.api.ui.v1.components.MenuSeparator)
            addAll(contributed)
        }
    }
}

/** Copy of the entry with the default label as fallback detail, enabled only when a reset is possible. */
private fun resetEntry(
    entry: org.melmevik.oneconfig.api.ui.v1.components.MenuAction,
    canReset: Boolean,
    defaultLabel: String?,
): org.melmevik.oneconfig.api.ui.v1.components.MenuAction = org.melmevik.oneconfig.api.ui.v1.components.MenuAction(
    label = entry.label,
    onClick = entry.onClick,
    icon = entry.icon,
    painter = entry.painter,
    detail = entry.detail ?: defaultLabel,
    style = entry.style,
    enabled = entry.enabled && canReset,
    disabledReason = entry.disabledReason,
    checked = entry.checked,
    shortcutHint = entry.shortcutHint,
    badge = entry.badge,
    size = entry.size,
    leading = entry.leading,
    children = entry.children,
)

/**
 * Returns menu state that survives recomposition for the same property instance while its
 * callbacks stay current.
 */
@Composable
public fun rememberOptionMenu(
    prop: Property<*>,
    onReset: (() -> Unit)? = null,
    resetEnabled: Boolean? = null,
): OptionMenuState {
    // Keyed by identity, not value equality.
    val state = remember(System.identityHashCode(prop)) { OptionMenuState(prop) }
    // These fields are overwritten on every recomposition so the latest lambdas and page opener
    // are used.
    state.onReset = onReset
    state.resetEnabled = resetEnabled
    state.openPage = LocalOpenOptionPage.current
    return state
}

/**
 * The lambda calls menu.entries() each time contextMenu invokes it, instead of capturing a fixed
 * list.
 */
public fun Modifier.optionContextMenu(menu: OptionMenuState, enabled: Boolean = true): Modifier =
    contextMenu(enabled) { menu.entries() }

/** The trailing "more…" button of an option row: dimmed at rest, full opacity on hover or while open, with a changed-from-default dot when `changedFromDefault`. */
@Composable
public fun OptionMoreButton(menu: OptionMenuState, hovered: Boolean, modifier: Modifier = Modifier, changedFromDefault: Boolean = false, optionEnabled: Boolean = true) {
    // `&&` binds tighter than `||`: full opacity when an enabled row is hovered, or whenever the
    // menu is open.
    val restAlpha by Motion.animateFloatAsState(if (hovered && optionEnabled || menu.isOpen) 1f else MORE_REST_ALPHA)
    val description = if (changedFromDefault) {
        translated("oneconfig.option.more_actions.changed", "More actions. Changed from default. Right-click option as shortcut.")
    } else {
        translated("oneconfig.option.more_actions", "More actions. Right-click option as shortcut.")
    }
    // The description text changes with the changed flag, so it also tells whether the option
    // differs from its default.
    Box(modifier) {
        MoreButton(
            menu.buttonEntries,
            Modifier.graphicsLayer { alpha = restAlpha }.blockInteraction(!optionEnabled, true),
            description,
        )
        // Changed-from-default dot in the top-end corner.
        if (changedFromDefault) {
            // Inset 3 dp from the top-end corner so the dot sits on the button's edge.
            Box(
                Modifier
                    .align(Alignment.TopEnd)
                    .offset((-3).dp, 3.dp)
                    .size(CHANGED_DOT_SIZE)
                    .background(accent, LocalTheme.current.circleShape),
            )
        }
    }
}

/** Reactive changed-from-default flag for one option, re-evaluated on the property's value callbacks and on resets. */
@Composable
public fun rememberChangedFromDefault(prop: Property<*>): Boolean {
    // Read the reset epoch so a reset re-evaluates the flag below.
    val epoch = resetEpochs[System.identityHashCode(prop)] ?: 0
    // Keying by identity gives a different property a fresh counter and a new callback
    // registration.
    return key(System.identityHashCode(prop)) {
        // Counter bumped by each value callback; only its changes matter, used as a remember key.
        val version = remember { mutableIntStateOf(0) }
        // Runs once per property within the key block and unregisters the callback on disposal.
        DisposableEffect(Unit) {
            // Recast so a Predicate<Any?> can be attached whatever the property's value type.
            val callbackProp: Property<Any?> = Property.recast(prop)
            // Bumps the counter on every value change.
            val callback = Predicate<Any?> { version.intValue++; false }
            callbackProp.addCallback(callback)
            onDispose { callbackProp.callbacks?.remove(callback) }
        }
        // change counter + epoch: re-evaluate after any edit callback or reset
        remember(version.intValue, epoch) { optionDiffersFromDefault(prop) }
    }
}
