/*
 * Renders shared hud settings and keeps them live: disposable effects attach display listeners to
 * candidate properties, bumping a revision counter or re-evaluating proxies, and detach them on
 * dispose. Row composables show a shared proxy row for a list entry or fall back to the plain row,
 * and padding fields route number-field edits through an edit callback. The type-switch helpers
 * link a SwitchBootstraps call site once into DynamicLinkage slots 0 and 1 and reuse it to
 * classify shared options.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.runtime.SwitchBootstraps
import java.util.function.Consumer
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.ui.v1.components.NumberField
import org.melmevik.oneconfig.internal.ui.screens.ConfigListRow
import org.melmevik.oneconfig.internal.ui.search.ConfigListEntry
import org.melmevik.oneconfig.internal.ui.search.SettingNode

/**
 * Bumps [revision] whenever the display state of any candidate property of the selected huds changes,
 * and removes the listener again on dispose.
 */
private fun rememberDisplayRevisionEffect(
    huds: List<Hud>,
    revision: MutableIntState,
    scope: DisposableEffectScope,
): DisposableEffectResult {
    val listener = Consumer<Any?> { writeDisplayRevision(revision, readDisplayRevision(revision) + 1) }
    // The flattened list is captured so onDispose removes the listener from exactly the properties
    // it was added to.
    val props = huds.flatMap(SharedProperties::candidates)
    props.forEach { it.addDisplayListener(listener) }
    return scope.onDispose { props.forEach { it.removeDisplayListener(listener) } }
}

/** Re-evaluates each proxy's display state when one of the properties it stands for changes. */
private fun trackPropertyProxies(
    proxies: Map<SharedProperty, Property<Any?>>,
    scope: DisposableEffectScope,
): DisposableEffectResult {
    val listeners = proxies.map { (option, proxy) ->
        val listener = Consumer<Any?> { proxy.revaluateDisplay() }
        option.props.forEach { it.addDisplayListener(listener) }
        listener
    }
    return scope.onDispose {
        // Pairs keys with listeners by position, relying on the map iterating its keys in the same
        // order as the entries mapped above.
        proxies.keys.zip(listeners).forEach { (option, listener) ->
            option.props.forEach { it.removeDisplayListener(listener) }
        }
    }
}

@Composable
private fun SharedPropertyRowEntry(
    bySharedProp: Map<Property<*>, Pair<SharedProperty, Property<Any?>>?>,
    edits: SharedEdits,
    entry: ConfigListEntry,
) {
    // Only an Item wrapping a Leaf yields a property; any entry without a binding renders as a
    // plain ConfigListRow.
    val prop = ((entry as? ConfigListEntry.Item)?.node as? SettingNode.Leaf)?.prop
    val binding = bySharedProp[prop]
    val shared = binding?.first
    val proxy = binding?.second
    // key(shared.id) ties remembered state to the shared option, so that state stays with its
    // option when rows reorder.
    if (shared != null && proxy != null) key(shared.id) { SharedPropertyRow(shared, proxy, edits) } else ConfigListRow(entry)
}

private fun mixedLabel(found: Float): String = "Mixed"

@Composable
private fun FirstCell(row: List<SharedOption>, huds: List<Hud>, edits: SharedEdits, widths: List<Dp>) {
    SharedCell(row[0], huds, edits, widths[0])
}

@Composable
private fun PairHalf(row: List<SharedOption>, index: Int, huds: List<Hud>, edits: SharedEdits, widths: List<Dp>) {
    // A row shorter than index + 1 renders nothing for this half.
    row.getOrNull(index)?.let { SharedCell(it, huds, edits, widths[index]) }
}

private fun applyPaddingEdit(edit: ((Hud, Float) -> Unit, Float) -> Unit, write: (Hud, Float) -> Unit, value: Float) {
    edit(write, value)
}

@Composable
private fun SharedPadField(
    value: SharedValue<*>,
    option: SharedAmount,
    huds: List<Hud>,
    edit: ((Hud, Float) -> Unit, Float) -> Unit,
    write: (Hud, Float) -> Unit,
    width: Dp,
) {
    // A Single value supplies the shown number; otherwise the first hud's reading is shown, so
    // huds must not be empty here.
    val found = (value as? SharedValue.Single<*>)?.let { (it.value as Number).toFloat() } ?: (option.read(huds.first()) as Number).toFloat()
    NumberField(
        value = found,
        onValueChange = remember(edit, write) { { it: Float -> applyPaddingEdit(edit, write, it) } },
        range = 0f..100f,
        integer = false,
        suffix = "px",
        mixedFormat = mixedFormat(value.isMixed),
        width = width,
        decimals = 2,
        fontSize = 13.sp,
    )
}

/** Index of the first matching shared option type for [value], linking the type-switch call site once. */
private fun sharedOptionTypeIndex(value: Any?, restart: Int): Int {
    // Slot 0 caches the call site, whose target returns the index of the first label class the
    // value is an instance of, searching from restart, with -1 for null and 5 when none match. A
    // SharedColor gives 2 with restart 0 and 5 with restart 3.
    var linked = DynamicLinkage.cells.get(0)
    if (linked == null) {
        linked = try {
            DynamicLinkage.keep(
                0,
                DynamicLinkage.site(
                    typeSwitchBootstrap(), MethodHandles.lookup(), "typeSwitch", typeSwitchType(),
                    SharedToggle::class.java, SharedAmount::class.java, SharedColor::class.java,
                    SharedModifiers::class.java, SharedChoice::class.java,
                ),
                null,
            )
        } catch (error: LinkageError) {
            // A link failure is stored too, so every later call rethrows it from get instead of
            // relinking.
            DynamicLinkage.keep(0, null, error)
        }
    }
    try {
        return (linked.get() as CallSite).target.invokeExact(value, restart) as Int
    } catch (thrown: Throwable) {
        throw DynamicLinkage.pass(thrown)
    }
}

private fun typeSwitchBootstrap(): MethodHandle {
    // Slot 1 caches the handle to SwitchBootstraps.typeSwitch; reflective lookup failures are
    // turned into the matching LinkageError before being stored.
    var linked = DynamicLinkage.cells.get(1)
    if (linked == null) {
        linked = try {
            DynamicLinkage.keep(1, MethodHandles.lookup().findStatic(SwitchBootstraps::class.java, "typeSwitch", bootstrapType()), null)
        } catch (error: ReflectiveOperationException) {
            DynamicLinkage.keep(1, null, DynamicLinkage.failure(error))
        } catch (error: LinkageError) {
            DynamicLinkage.keep(1, null, error)
        }
    }
    return linked.get() as MethodHandle
}

private fun bootstrapType(): MethodType {
    // Matches the typeSwitch bootstrap signature: (Lookup, String, MethodType, Object[]) returning
    // CallSite.
    val parameters = arrayOf<Class<*>>(MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java, Array<Any>::class.java)
    return MethodType.methodType(CallSite::class.java, parameters)
}

private fun typeSwitchType(): MethodType {
    // Int::class.java is primitive int, giving (Object, int)int, the type that site compares the
    // returned call site's target against.
    val parameters = arrayOf<Class<*>>(Any::class.java, Int::class.java)
    return MethodType.methodType(Int::class.java, parameters)
}
