package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.ComponentLike
import org.melmevik.compose.render.PolyColor
import org.melmevik.oneconfig.api.config.v1.Config
import org.melmevik.oneconfig.api.config.v1.MetaKeys
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.api.config.v1.get
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.api.ui.v1.components.Checkbox
import org.melmevik.oneconfig.api.ui.v1.components.ControlDefaults
import org.melmevik.oneconfig.api.ui.v1.components.ControlSize
import org.melmevik.oneconfig.api.ui.v1.components.MenuAction
import org.melmevik.oneconfig.api.ui.v1.components.MenuEntry
import org.melmevik.oneconfig.api.ui.v1.components.MenuSeparator
import org.melmevik.oneconfig.api.ui.v1.components.MoreButton
import org.melmevik.oneconfig.api.ui.v1.components.OptionMenuContributors
import org.melmevik.oneconfig.api.ui.v1.components.Switch
import org.melmevik.oneconfig.api.ui.v1.components.Text
import org.melmevik.oneconfig.api.ui.v1.components.contextMenu
import org.melmevik.oneconfig.api.ui.v1.components.hiddenUntilHover
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme
import org.melmevik.oneconfig.internal.ui.api.settings.BooleanOptionData
import org.melmevik.oneconfig.internal.ui.api.shown
import org.melmevik.oneconfig.internal.ui.components.asRenderText
import org.melmevik.oneconfig.internal.ui.components.blockInteraction
import org.melmevik.oneconfig.internal.ui.components.componentText
import org.melmevik.oneconfig.internal.ui.components.legacyText
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.updateAccent
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.function.Consumer
import java.util.function.Predicate

/** The width available to an option control. */
internal val LocalOptionWidth = compositionLocalOf { 300.dp }

/** The enclosing option card's width, or `null` where no host provides one. */
internal val LocalOptionWidthOrNull = compositionLocalOf<Dp?> { null }

/** Option controls use the regular control height. */
internal val OptionControlHeight = ControlDefaults.metrics(ControlSize.Regular).height

/**
 * Whether the enclosing option section is enabled. [Option] dims disabled options with the
 * theme's [org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme] disabled alpha and blocks
 * interaction via [blockInteraction].
 */
internal val LocalOptionEnabled = compositionLocalOf { true }

/**
 * Visualizers that draw their own disabled state through [LocalOptionEnabled]. [Option] renders
 * every other visualizer inside a dimmed, interaction-blocking `Box`.
 */
internal val enabledAwareVisualizers: MutableSet<Visualizer> = ConcurrentHashMap.newKeySet()

/**
 * Per-property reset epochs ([bumpResetEpoch]) keyed by the property's identity hash. [Option]
 * keys its composition subtree by (property, epoch) so a reset remounts the option.
 */
private val resetEpochs = mutableStateMapOf<Int, Int>()

/** Opens the page of a page-backed property; `null` where no host provides it. */
internal val LocalOpenOptionPage = staticCompositionLocalOf<((Property<*>) -> Unit)?> { null }

/** Legacy `§` formatting codes. */
private val LegacyCodePattern = Regex("§[0-9a-fk-orA-FK-OR]")

/** The label as plain text with legacy formatting codes stripped. */
internal fun Any.asPlainLabel(): String = asRenderText().replace(LegacyCodePattern, "")

/** Whether the label carries legacy formatting codes or component styling. */
internal fun Any.hasStyledText(): Boolean = when (val wrapped = Platform.compatibility().wrapPlatformComponent(this)) {
    is String -> wrapped.indexOf('§') >= 0
    is Component -> wrapped.hasStyle()
    is ComponentLike -> wrapped.asComponent().hasStyle()
    else -> false
}

/** Whether this component or any of its children has a non-empty style. */
private fun Component.hasStyle(): Boolean =
    !style().isEmpty() || children().any { it.hasStyle() }

/** Renders a label with its own styling. */
internal fun Any.asStyledLabel(): AnnotatedString = when (val wrapped = Platform.compatibility().wrapPlatformComponent(this)) {
    is String -> legacyText(wrapped)
    is Component -> componentText(wrapped)
    is ComponentLike -> componentText(wrapped.asComponent())
    else -> legacyText(wrapped.toString())
}

/** `null` for plain labels, so paths that never style pay nothing. */
internal fun List<Any>.styledLabelsOrNull(): List<AnnotatedString>? =
    if (any { it.hasStyledText() }) map { it.asStyledLabel() } else null

/** The active language's code. */
internal fun languageStamp(): String = Platform.i18n().translateString("language.code")

/**
 * Whether a property can be reset: it has a default, a null default, or a `resetWith` link
 * that can itself be reset.
 */
internal fun optionHasDefault(prop: Property<*>, seen: MutableSet<Property<*>> = identitySet()): Boolean {
    // The visited set stops `resetWith` cycles: a property met again returns false, so a loop adds
    // nothing, and a property reached by two links is checked once.
    if (!seen.add(prop)) return false
    if (prop.getMetadata<Any>("default") != null) return true
    // `defaultNull` counts only for properties that hold a value; a `void`/`Void` property with
    // `defaultNull` alone is not resettable.
    if (prop.getMetadata<Any>("defaultNull") == true && !prop.isValueless) return true
    // A missing `resetWith` gives null, which `== true` turns into false.
    return prop.getMetadata<Collection<Property<*>>>("resetWith")?.any { optionHasDefault(it, seen) } == true
}

/** Whether the property's type is `void` / `Void`. */
private val Property<*>.isValueless: Boolean
    get() = type == Void.TYPE || type == Void::class.java

/** A set of properties compared by identity. */
internal fun identitySet(): MutableSet<Property<*>> =
    Collections.newSetFromMap(IdentityHashMap())

/** Advances [prop]'s reset epoch, which remounts its [Option] subtree. */
internal fun bumpResetEpoch(prop: Property<*>) {
    // Identity hashes are not guaranteed unique, so two properties may share an epoch; a reset of
    // one then also remounts the other.
    val key = System.identityHashCode(prop)
    // Writing to the snapshot state map recomposes every `Option` that read this key.
    resetEpochs[key] = (resetEpochs[key] ?: 0) + 1
}

/**
 * Restores an option to its default value and resets its `resetWith` links. [seen] guards
 * against `resetWith` loops.
 */
@Suppress("UNCHECKED_CAST")
internal fun resetOption(prop: Property<*>, seen: MutableSet<Property<*>> = identitySet()) {
    // The shared set resets each linked property at most once and ends `resetWith` loops.
    if (!seen.add(prop)) return
    val default = prop.getMetadata<Any>("default")
    // A non-null `default` takes precedence; `defaultNull` applies only when no `default` is
    // present.
    val defaultNull = default == null && prop.getMetadata<Any>("defaultNull") == true
    if (default != null) {
        (prop as Property<Any?>).setAsReferential(Config.copyDefault(prop.type, default))
        if (prop.type == PolyColor::class.java) {
            updateAccent()
        }
    } else if (defaultNull) {
        prop.setAsReferential(null)
    }
    val linked = prop.getMetadata<Collection<Property<*>>>("resetWith")
    linked?.forEach { resetOption(it, seen) }
    // The epoch is bumped only when something was reset or links exist (even an empty link
    // collection), so a property with nothing to reset is not remounted.
    if (default != null || defaultNull || linked != null) {
        bumpResetEpoch(prop)
    }
}

/**
 * Renders one option through its resolved visualizer, or as secondary text of its shown value when
 * none resolves.
 */
@Composable
internal fun Option(prop: Property<*>) {
    // Resolve the visualizer declared in the property's metadata, once per property.
    val visualizer = remember(System.identityHashCode(prop)) {
        // A `Class` is instantiated through its no-arg constructor, which throws if it has none; a
        // class that is not a `Visualizer` yields null and falls through to the text display.
        when (val resolved = prop[MetaKeys.VISUALIZER]) {
            is Visualizer -> resolved
            is Class<*> -> resolved.getDeclaredConstructor().newInstance() as? Visualizer
            else -> null
        }
    }
    if (visualizer != null) {
        // The reset epoch is part of the subtree key, so a reset remounts the option.
        val epoch = resetEpochs[System.identityHashCode(prop)] ?: 0
        // Enabled-aware visualizers draw their own disabled state; the rest get a dimmed,
        // interaction-blocking wrapper.
        val enabledAware = remember(visualizer) {
            // Also matches through the visualizer registered for this class, so an instance built
            // from a `Class` counts when the registered one is enabled-aware.
            visualizer in enabledAwareVisualizers ||
                Visualizer.get(visualizer.javaClass)?.let { it in enabledAwareVisualizers } == true
        }
        // Keying by (property, epoch) discards the subtree's remembered state after a reset.
        key(System.identityHashCode(prop), epoch) {
        if (enabledAware) {
            visualizer.visualize(prop)
        } else {
            val enabled = LocalOptionEnabled.current
            val disabledAlpha = OneConfigTheme.current.disabledAlpha
            Box(
                (if (enabled) Modifier else Modifier.graphicsLayer { alpha = disabledAlpha })
                    .blockInteraction(!enabled, true),
                propagateMinConstraints = true,
            ) {
                visualizer.visualize(prop)
            }
        }
        }
        // Returning early keeps the fallback text from drawing under the visualizer.
        return
    }

    // No visualizer: render the option's shown() value as styled text.
    val value = shown(prop)
    val display = when (value) {
        // A null shown value renders as a dash instead of empty text.
        null -> AnnotatedString("—")
        is Boolean -> AnnotatedString(
            if (value) translated("oneconfig.control.on", "On")
            else translated("oneconfig.control.off", "Off"),
        )
        else -> value.asStyledLabel()
    }
    Text(
        text = display,
        color = LocalTheme.current.textColorSecondary,
        style = LocalTheme.current.typography.body,
    )
}

/** A bare, enabled boolean control. */
@Composable
internal fun BooleanOption(data: BooleanOptionData) {
    BooleanOption(data, enabled = true)
}

/**
 * A bare boolean control (no chrome) that mirrors [BooleanOptionData.boolProp] and writes
 * changes back to it, so config changes made elsewhere stay in sync.
 *
 * @param enabled whether the control accepts input.
 */
@Composable
internal fun BooleanOption(data: BooleanOptionData, enabled: Boolean) {
    val prop = data.prop
    // Keyed to the property so a reused composition slot never keeps another property's value.
    val state = remember(prop) { mutableStateOf(shown(data.boolProp) == true) }
    DisposableEffect(prop) {
        // Null is read as false, so the control never receives a null value.
        val listener = Predicate<Boolean> { value ->
            state.value = value == true
            false
        }
        // Display changes re-read `shown()`, which can differ from the last value passed to the
        // callback.
        val refresh = Consumer<Property.Display> { state.value = shown(data.boolProp) == true }
        data.boolProp.addCallback(listener)
        data.boolProp.addDisplayListener(refresh)
        // Both listeners are removed on dispose or when `prop` changes, so they never pile up on
        // `boolProp`.
        onDispose {
            data.boolProp.removeCallback(listener)
            data.boolProp.removeDisplayListener(refresh)
        }
    }
    when (data.style) {
        // Local state is set before writing the property, so the controlled switch shows the new
        // value at once.
        BooleanOptionData.Style.Switch -> Switch(
            value = state.value,
            onValueChange = { state.value = it; data.boolProp.set(it) },
            enabled = enabled,
            controlled = true,
        )
        BooleanOptionData.Style.Checkbox -> Checkbox(
            value = state.value,
            onValueChange = { state.value = it; data.boolProp.set(it) },
            enabled = enabled,
            controlled = true,
        )
    }
}

/**
 * The option's menu entries: the built-in entries (the first one greyed out when nothing can be
 * reset), Unbind for keybinds or when [onUnbind] is given, then contributed entries after a
 * separator.
 */
internal fun optionMenuEntries(
    prop: Property<*>,
    onReset: (() -> Unit)? = null,
    resetEnabled: Boolean? = null,
    onUnbind: (() -> Unit)? = null,
): List<MenuEntry> {
    // A failing `get()` is treated as not a keybind, so building the menu never throws here.
    val isKeybind = try { prop.get() is OneConfigKeybind } catch (_: Throwable) { false }
    // The default reset checks the type again when clicked, using the value at that time, and this
    // `get()` is not guarded.
    val reset = onReset ?: { if (prop.get() is OneConfigKeybind) resetKeybindOption(prop) else resetOption(prop) }
    val predefined = OptionMenuContributors.builtInEntries(prop, reset)
    val canReset = resetEnabled ?: optionHasDefault(prop)
    val menu = ArrayList<MenuEntry>(predefined.size + 4)
    // Only the first built-in entry is disabled when nothing can be reset, and only if it is a
    // `MenuAction`.
    predefined.forEachIndexed { index, entry ->
        menu += if (index == 0 && !canReset && entry is MenuAction) entry.disabled() else entry
    }
    // Unbind is disabled while the property's display is `DISABLED`.
    if (isKeybind || onUnbind != null) {
        menu += MenuAction(
            translated("oneconfig.menu.option.unbind", "Unbind"),
            onClick = onUnbind ?: { unbindKeybindOption(prop) },
            icon = "close",
            enabled = prop.display != Property.Display.DISABLED,
        )
    }
    val extra = OptionMenuContributors.entriesFor(prop)
    // The separator is added only when contributions exist, so the menu never ends in a bare
    // separator.
    if (extra.isNotEmpty()) {
        menu += MenuSeparator
        menu += extra
    }
    return menu
}

/** A copy of this action that is disabled. */
private fun MenuAction.disabled() = MenuAction(
    label = label,
    onClick = onClick,
    icon = icon,
    painter = painter,
    detail = detail,
    style = style,
    enabled = false,
    disabledReason = disabledReason,
    checked = checked,
    shortcutHint = shortcutHint,
    badge = badge,
    size = size,
    leading = leading,
    children = children,
)

/**
 * Remembers the menu state for [prop] and refreshes it with the current reset overrides and
 * page opener.
 */
@Composable
internal fun rememberOptionMenu(
    prop: Property<*>,
    /** Overrides the reset action. */
    onReset: (() -> Unit)? = null,
    /** Overrides whether reset is available. */
    resetEnabled: Boolean? = null,
): OptionMenuState {
    // One state per property identity survives recomposition; the fields below are overwritten on
    // every composition, so the menu always uses the latest lambdas and page opener.
    val state = remember(System.identityHashCode(prop)) { OptionMenuState(prop) }
    state.onReset = onReset
    state.resetEnabled = resetEnabled
    state.openPage = LocalOpenOptionPage.current
    return state
}

/** Attaches the option's context menu while [enabled]. */
internal fun Modifier.optionContextMenu(
    menu: OptionMenuState,
    enabled: Boolean = true,
): Modifier = contextMenu(enabled = enabled) { menu.entries() }

/**
 * A more-actions button that opens the option's menu; hidden until hover unless [visible] or the
 * menu is open.
 */
@Composable
internal fun OptionMoreButton(
    menu: OptionMenuState,
    visible: Boolean,
    modifier: Modifier = Modifier,
) {
    // The button stays visible while its menu is open, even without hover.
    MoreButton(
        entries = menu.buttonEntries,
        modifier = modifier.hiddenUntilHover(visible || menu.isOpen),
        tooltip = translated("oneconfig.option.more_actions", "More actions. Right-click option as shortcut."),
    )
}
