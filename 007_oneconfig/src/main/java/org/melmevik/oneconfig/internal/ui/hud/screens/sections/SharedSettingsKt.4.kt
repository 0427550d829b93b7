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
import java.lang.invoke.WrongMethodTypeException
import java.lang.runtime.SwitchBootstraps
import java.util.concurrent.atomic.AtomicReferenceArray
import java.util.function.Consumer
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.ui.v1.components.NumberField
import org.melmevik.oneconfig.internal.ui.screens.ConfigListRow
import org.melmevik.oneconfig.internal.ui.search.ConfigListEntry
import org.melmevik.oneconfig.internal.ui.search.SettingNode

/**
 * Attaches a display listener to every candidate property of the given HUDs that bumps the
 * display revision; disposal detaches them again.
 */
private fun DisposableEffectScope.ObserveDisplayProperties(
    huds: List<Hud>,
    displayRevision: MutableIntState,
): DisposableEffectResult {
    // The same Consumer instance is added and removed, so disposal detaches exactly these
    // listeners.
    val refresh = Consumer<Any?> { displayRevision.intValue = displayRevision.intValue + 1 }
    // The list is collected once, so disposal walks the same properties even if the HUDs'
    // candidates change later.
    val properties = huds.flatMap { hud -> SharedProperties.candidates(hud) }
    properties.forEach { property -> property.addDisplayListener(refresh) }
    return onDispose {
        properties.forEach { property -> property.removeDisplayListener(refresh) }
    }
}

/**
 * Makes every proxy re-evaluate its display state whenever one of the properties it shares
 * changes its display state; disposal detaches the listeners again.
 */
private fun DisposableEffectScope.observeSharedProperties(
    proxies: Map<SharedProperty, Property<Any>>,
): DisposableEffectResult {
    val listeners = proxies.map { (option, proxy) ->
        val listener = Consumer<Any?> { proxy.revaluateDisplay() }
        option.props.forEach { property -> property.addDisplayListener(listener) }
        listener
    }
    return onDispose {
        // This pairing relies on the keys iterating in the same order as the map did when the
        // listeners were built. Each proxy has its own listener instance, so each removal must get
        // exactly that instance back.
        proxies.keys.zip(listeners).forEach { (option, listener) ->
            option.props.forEach { property -> property.removeDisplayListener(listener) }
        }
    }
}

/** One list entry: a shared property row when the entry's property is shared, else the plain config row. */
@Composable
private fun sharedPropertyRowsItem(
    bySharedProp: Map<Property<*>?, Pair<SharedProperty?, Property<Any>?>>,
    edits: SharedEdits,
    entry: ConfigListEntry,
) {
    // Entries that are not leaf items, and leaves whose property is not shared, fall back to the
    // plain row.
    val prop = bySharedProp[((entry as? ConfigListEntry.Item)?.node as? SettingNode.Leaf)?.prop] ?: (null to null)
    val option = prop.first
    val proxy = prop.second
    if (option == null || proxy == null) {
        ConfigListRow(entry)
    } else {
        // Keying by option id keeps each row's state with its option when rows move.
        key(option.id) {
            SharedPropertyRow(option, proxy, edits)
        }
    }
}

/** Label shown in place of a number when the grouped HUDs disagree. */
private fun mixedLabel(value: Float): String = "Mixed"

/** The first cell of a card row. */
@Composable
private fun flushFirstCell(
    row: List<SharedOption>,
    huds: List<Hud>,
    edits: SharedEdits,
    widths: List<Dp>,
) {
    // The row must not be empty, and widths needs a slot for every cell the row has.
    SharedCell(row[0], huds, edits, widths[0])
}

/** The second cell of a card row, if the row has one. */
@Composable
private fun flushSecondCell(
    row: List<SharedOption>,
    huds: List<Hud>,
    edits: SharedEdits,
    widths: List<Dp>,
) {
    row.getOrNull(1)?.let { extra -> SharedCell(extra, huds, edits, widths[1]) }
}

/** The third cell of a card row, if the row has one. */
@Composable
private fun flushThirdCell(
    row: List<SharedOption>,
    huds: List<Hud>,
    edits: SharedEdits,
    widths: List<Dp>,
) {
    row.getOrNull(2)?.let { extra -> SharedCell(extra, huds, edits, widths[2]) }
}

/**
 * Pixel field of one padding side: shows the shared value, or the first HUD's value when the
 * group is mixed, and writes edits through [edit].
 */
@Composable
private fun SubApproximateSpecificSharedRowCell(
    value: SharedValue<*>,
    option: SharedAmount,
    huds: List<Hud>,
    edit: (Hud.(Float) -> Unit, Float) -> Unit,
    write: Hud.(Float) -> Unit,
    width: Dp,
) {
    val single = value as? SharedValue.Single<*>
    // When the group is mixed, the first HUD is read, so huds must not be empty. The value must be
    // a Number, or the cast throws.
    val pad = if (single != null) (single.value as Number).toFloat() else (option.read(huds.first()) as Number).toFloat()
    NumberField(
        value = pad,
        onValueChange = remember(edit, write) {
            { it: Float -> edit(write, it) }
        },
        range = 0f..100f,
        integerOnly = false,
        suffix = "px",
        format = mixedFormat(isMixed(value)),
        width = width,
        decimals = 2,
        fontSize = 13.sp,
    )
}

/** Type switch over the shared option kinds, linked lazily through `SwitchBootstraps.typeSwitch`. */
private fun invoke(target: Any?, restart: Int): Int {
    // Cell 0 holds the linked call site. A linkage failure is cached too, so later calls rethrow
    // that same error instead of linking again.
    var linked = LinkageCache.cells.get(0)
    if (linked == null) {
        linked = try {
            LinkageCache.keep(
                0,
                LinkageCache.site(
                    typeSwitchHandle(),
                    MethodHandles.lookup(),
                    "typeSwitch",
                    typeSwitchSiteType(),
                    SharedToggle::class.java,
                    SharedAmount::class.java,
                    SharedColor::class.java,
                    SharedModifiers::class.java,
                    SharedChoice::class.java,
                ),
                null,
            )
        } catch (error: LinkageError) {
            LinkageCache.keep(0, null, error)
        }
    }
    try {
        // invokeExact needs the exact (Object, int) -> int type. The type switch returns -1 for a
        // null target. Otherwise it returns the index of the first label class at or after restart
        // that matches, or 5 when none of the five labels match.
        return (linked.get() as CallSite).target.invokeExact(target, restart) as Int
    } catch (thrown: Throwable) {
        throw LinkageCache.pass(thrown)
    }
}

/** The `SwitchBootstraps.typeSwitch` bootstrap handle, resolved once and cached. */
private fun typeSwitchHandle(): MethodHandle {
    var linked = LinkageCache.cells.get(1)
    if (linked == null) {
        linked = try {
            LinkageCache.keep(
                1,
                MethodHandles.lookup().findStatic(
                    SwitchBootstraps::class.java,
                    "typeSwitch",
                    typeSwitchBootstrapType(),
                ),
                null,
            )
        } catch (error: ReflectiveOperationException) {
            // The reflective failure is turned into a LinkageError so it can be cached and
            // rethrown like the other failures.
            LinkageCache.keep(1, null, LinkageCache.failure(error))
        } catch (error: LinkageError) {
            LinkageCache.keep(1, null, error)
        }
    }
    return linked.get() as MethodHandle
}

/** The bootstrap method signature of `SwitchBootstraps.typeSwitch`. */
private fun typeSwitchBootstrapType(): MethodType =
    MethodType.methodType(
        CallSite::class.java,
        arrayOf<Class<*>>(MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java, Array<Any>::class.java),
    )

/** The call-site type of the type switch: (Object, int) -> int. */
private fun typeSwitchSiteType(): MethodType =
    MethodType.methodType(Int::class.javaPrimitiveType!!, arrayOf<Class<*>>(Any::class.java, Int::class.javaPrimitiveType!!))

/** A linked value or the linkage error that resolving it produced, cached per cell. */
private class LinkageCache(
    private val value: Any?,
    private val error: LinkageError?,
) {
    /** Returns the cached value, or throws the cached linkage error. */
    fun get(): Any? {
        if (error != null) {
            throw error
        }
        return value
    }

    companion object {
        val cells = AtomicReferenceArray<LinkageCache?>(2)

        /** Stores the result in the cell unless another thread got there first, and returns the stored one. */
        fun keep(
            cell: Int,
            value: Any?,
            error: LinkageError?,
        ): LinkageCache {
            // The first thread to store a result wins. A losing thread's result is dropped, so
            // every caller sees the same call site or the same error. After this step the cell is
            // never null, so the !! below cannot fail.
            cells.compareAndSet(cell, null, LinkageCache(value, error))
            return cells.get(cell)!!
        }

        /** Calls a call-site bootstrap method and checks the call site it returns. */
        fun site(bootstrap: MethodHandle, vararg arguments: Any?): Any {
            try {
                val made = bootstrap.invokeWithArguments(*arguments)
                if (made !is CallSite) {
                    throw ClassCastException()
                }
                // arguments[2] is the requested call-site type. A target of any other type would
                // make the invokeExact above fail, so the mismatch is reported here at link time.
                if (made.target.type() != arguments[2]) {
                    throw WrongMethodTypeException()
                }
                return made
            } catch (error: Error) {
                throw error
            } catch (thrown: Throwable) {
                throw BootstrapMethodError(thrown)
            }
        }

        /** Calls a dynamic-constant bootstrap method and converts its result to the requested type. */
        fun constant(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                    bootstrap.type().parameterType(0) != MethodHandles.Lookup::class.java
                ) {
                    throw BootstrapMethodError()
                }
                // arguments[2] is the requested class, and the identity handle casts or converts
                // the bootstrap result to that class.
                return MethodHandles.identity(arguments[2] as Class<*>).invoke(bootstrap.invokeWithArguments(*arguments))
            } catch (error: Error) {
                throw error
            } catch (thrown: Throwable) {
                throw BootstrapMethodError(thrown)
            }
        }

        /** Maps a reflective lookup failure to the matching linkage error. */
        fun failure(thrown: ReflectiveOperationException): LinkageError {
            // A LinkageError cause is returned as is. Any other failure gets the matching linkage
            // error, with the original cause attached.
            val cause = thrown.cause
            if (cause is LinkageError) {
                return cause
            }
            val error = when (thrown) {
                is IllegalAccessException -> IllegalAccessError(thrown.message)
                is NoSuchMethodException -> NoSuchMethodError(thrown.message)
                is NoSuchFieldException -> NoSuchFieldError(thrown.message)
                else -> IncompatibleClassChangeError(thrown.message)
            }
            error.initCause(cause ?: thrown)
            return error
        }

        /** Rethrows the given throwable unchanged. */
        fun pass(thrown: Throwable): RuntimeException = throw thrown
    }
}
