package org.melmevik.oneconfig.api.hud.v1

import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotMutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.EnumMap
import java.util.EnumSet
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.LinkedList
import java.util.PriorityQueue
import java.util.SortedMap
import java.util.SortedSet
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListMap
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.Function
import kotlin.Lazy
import org.melmevik.compose.render.PolyColor
import org.melmevik.oneconfig.api.config.v1.Config
import org.melmevik.oneconfig.api.config.v1.copy
import org.melmevik.oneconfig.api.config.v1.annotations.Accordion
import org.melmevik.oneconfig.api.config.v1.annotations.Include
import org.melmevik.oneconfig.api.config.v1.annotations.MasterToggle
import org.melmevik.oneconfig.api.config.v1.annotations.Option
import org.melmevik.oneconfig.api.ui.v1.keybind.KeybindManager
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind
import org.melmevik.oneconfig.utils.v1.MHUtils

/** Cap on how deep nested config objects are copied. */
private const val MAX_NESTED_DEPTH = 4

/** How deep [rebound] follows function objects captured by other function objects. */
private const val MAX_REBIND_DEPTH = 3

/**
 * The non-static, non-transient, non-synthetic reference fields of each HUD class, declared below
 * [Hud], each flagged whether it is option-backed. Cached so discovery is a map hit rather than reflection.
 */
private val cloneFields = object : ClassValue<List<CloneField>>() {
    override fun computeValue(type: Class<*>): List<CloneField> {
        val out = ArrayList<CloneField>()
        var k: Class<*>? = type
        // The walk stops at Hud, so fields declared on Hud itself are never copied here; only
        // subclass fields are.
        while (k != null && k != Hud::class.java && k != Any::class.java) {
            for (f in k.declaredFields) {
                val m = f.modifiers
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic) continue
                if (f.type.isPrimitive) continue // immutable primitives share safely
                // Fields that cannot be made accessible are skipped and stay shared with the
                // source HUD.
                if (runCatching { f.isAccessible = true }.isSuccess) {
                    out.add(CloneField(f, isOptionBacked(f)))
                }
            }
            k = k.superclass
        }
        return out
    }
}

/**
 * Whether a class (not an interface, enum, array or [Config], and outside java/kotlin/androidx)
 * declares an option-backed field, so that its instances are copied as nested configs.
 */
private val nestedConfigClass = object : ClassValue<Boolean>() {
    override fun computeValue(type: Class<*>): Boolean {
        // Config subclasses never count as nested, so copyNested returns them unchanged and they
        // stay shared.
        if (type.isInterface || type.isEnum || type.isArray ||
            Config::class.java.isAssignableFrom(type)
        ) return false
        val n = type.name
        // Library types are never copied field by field, even when they carry option annotations.
        if (n.startsWith("java.") || n.startsWith("kotlin.") || n.startsWith("androidx.")) return false
        var k: Class<*>? = type
        while (k != null && k != Any::class.java) {
            if (k.declaredFields.any { isOptionBacked(it) }) return true
            k = k.superclass
        }
        return false
    }
}

/**
 * Whether [field] holds an option value, i.e. it carries `@Include`/`@Accordion`/`@MasterToggle` or
 * any `@Option`-annotated annotation.
 */
private fun isOptionBacked(field: Field): Boolean = field.declaredAnnotations.any { a ->
    val t = a.annotationClass.java
    // Besides the three direct annotations, any annotation that is itself annotated with @Option
    // marks the field.
    t == Include::class.java || t == Accordion::class.java || t == MasterToggle::class.java ||
        t.isAnnotationPresent(Option::class.java)
}

/**
 * The instance fields of each class, ordered by their `arg$N` capture index when every field name
 * has one; null when any of them can't be made accessible. Cached per class.
 */
private val functionFields = object : ClassValue<List<Field>?>() {
    override fun computeValue(type: Class<*>): List<Field>? {
        val out = ArrayList<Field>()
        var k: Class<*>? = type
        while (k != null && k != Any::class.java) {
            for (f in k.declaredFields) {
                if (Modifier.isStatic(f.modifiers)) continue
                // One inaccessible field makes the whole class null, so rebound leaves instances
                // of it unchanged.
                if (!runCatching { f.isAccessible = true }.isSuccess) return null
                out.add(f)
            }
            k = k.superclass
        }
        // For example, fields named arg$2 then arg$1 become arg$1, arg$2. If any name has no
        // index, declaration order is kept.
        val idx = out.map { LAMBDA_ARG.matchEntire(it.name)?.groupValues?.get(1)?.toIntOrNull() }
        return if (out.isNotEmpty() && idx.all { it != null }) {
            out.indices.sortedBy { idx[it] }.map { out[it] }
        } else out
    }
}

private val LAMBDA_ARG = Regex("arg\\$(\\d+)")

/** Lazily-resolved reflective handle to [OneConfigKeybind.action], used to rebind a cloned keybind. */
private val keybindAction: Field? by lazy {
    runCatching { OneConfigKeybind::class.java.getDeclaredField("action").apply { isAccessible = true } }.getOrNull()
}

/**
 * Gives [hud] its own copies of the values held in its fields. Mutable state is given a fresh cell
 * (reassigning the clone's field can never write through to the original's), keybinds get their own
 * copy with the captured action rebound, and primitives are left to share.
 *
 * @param source the HUD being cloned; keybind actions that capture it are rebound to [hud].
 */
@JvmOverloads
fun deepCopyHudOptions(hud: Hud, source: Hud? = null) {
    val ctx = CloneContext(hud, source)
    for (cf in cloneFields.get(hud.javaClass)) {
        try {
            val cur = cf.field.get(hud) ?: continue
            // Depth starts at 0. The option flag decides whether an unrecognized object is copied
            // as a nested config or shared.
            val nv = deepCopyValue(cur, cf.option, 0, ctx)
            // The field is written only when the copy has a new identity; shared values are left
            // untouched.
            if (nv !== cur) cf.field.set(hud, nv)
        } catch (_: Exception) {
            // cloning one option must not stop the rest
        }
    }
}

/** Maps an identity of [value] in [ctx]'s memo first; every distinct object is copied at most once. */
private fun deepCopyValue(value: Any, nested: Boolean, depth: Int, ctx: CloneContext): Any? {
    val seen = ctx.seen
    seen[value]?.let { return it }
    // Register a placeholder before recursing so a self-reference deep inside the copy resolves
    // back to this object instead of recursing forever; overwritten below with the real result.
    seen[value] = value
    val result = deepCopyUncached(value, nested, depth, ctx)
    seen[value] = result
    return result
}

private fun deepCopyUncached(value: Any, nested: Boolean, depth: Int, ctx: CloneContext): Any? = when (value) {
    // immutable/shared, except the atomic numbers
    is String, is Number, is Boolean, is Char, is Enum<*> -> when (value) {
        is AtomicInteger -> AtomicInteger(value.get())
        is AtomicLong -> AtomicLong(value.get())
        else -> value
    }
    is PolyColor -> value.copy()
    is OneConfigKeybind -> copyKeybind(value, ctx)
    is MutableIntState -> mutableIntStateOf(value.intValue)
    is MutableLongState -> mutableLongStateOf(value.longValue)
    is MutableFloatState -> mutableFloatStateOf(value.floatValue)
    is MutableDoubleState -> mutableDoubleStateOf(value.doubleValue)
    is SnapshotMutableState<*> -> {
        // Keep the original state's mutation policy.
        @Suppress("UNCHECKED_CAST") val st = value as SnapshotMutableState<Any?>
        val inner = st.value?.let { deepCopyValue(it, nested, depth, ctx) }
        mutableStateOf(inner, st.policy)
    }
    is SnapshotStateList<*> -> {
        val out = mutableStateListOf<Any?>()
        // Registered before the elements are copied, so a cycle back to this list resolves to the
        // new list and not to the placeholder.
        ctx.seen[value] = out
        for (e in value) out.add(e?.let { deepCopyValue(it, nested, depth, ctx) })
        out
    }
    is SnapshotStateMap<*, *> -> {
        val out = mutableStateMapOf<Any?, Any?>()
        ctx.seen[value] = out
        for ((k, v) in value) out[k] = v?.let { deepCopyValue(it, nested, depth, ctx) }
        out
    }
    else -> copyContainer(value, nested, depth, ctx) ?: if (nested) copyNested(value, depth, ctx) else value
}

/**
 * Copies a keybind, rebinding an action that captures the source HUD onto the clone. A registered
 * keybind is only replaced when its action changed; such copies are recorded on the clone.
 */
private fun copyKeybind(bind: OneConfigKeybind, ctx: CloneContext): OneConfigKeybind {
    val registered = KeybindManager.isRegistered(bind)
    val srcHud = ctx.source
    // Without a source, the action is kept as is.
    val action = if (srcHud == null) bind.action else rebound(bind.action, srcHud, ctx.clone, 0)

    // Nothing rebound (or rebinding failed): share a registered bind, copy an unregistered one.
    if (action == null || (registered && action === bind.action)) {
        // A registered bind stays shared. An unregistered one gets fresh key and mouse arrays, so
        // edits to the clone's keys never write through.
        if (registered) return bind
        val copy = bind.copyWith(bind.keyCodes?.copyOf(), bind.mouseBtns?.copyOf(), bind.mods)
        copy.unresolvedKeyInputs = bind.unresolvedKeyInputs
        copy.unresolvedMouseInputs = bind.unresolvedMouseInputs
        return copy
    }
    val clone = bind.copyWith(bind.keyCodes?.copyOf(), bind.mouseBtns?.copyOf(), bind.mods)
    // Set explicitly so the copy keeps the source's unresolved inputs.
    clone.unresolvedKeyInputs = bind.unresolvedKeyInputs
    clone.unresolvedMouseInputs = bind.unresolvedMouseInputs
    if (action !== bind.action) {
        val f = keybindAction ?: return if (registered) bind else clone // can't rebind: fall back safely
        try { f.set(clone, action) } catch (_: Exception) { return if (registered) bind else clone }
    }
    // Only copies of registered binds are recorded on the clone.
    if (registered) ctx.clone.clonedKeybinds.add(clone)
    return clone
}

/** Whether a class is a capturing-lambda implementation (a function object whose captures are fields). */
private fun isFunctionObject(cls: Class<*>): Boolean =
    Function::class.java.isAssignableFrom(cls) ||
        cls.isSynthetic || cls.isAnonymousClass || cls.isHidden ||
        cls.name.contains("\$\$Lambda")

/**
 * Rebinds [value] if it is [from] itself, or a function object that (transitively) captures [from]:
 * rebuilds it with captured [from] replaced by [to]. Returns [value] unchanged (same identity) when
 * nothing needed rebinding; returns null on failure.
 */
private fun rebound(value: Any, from: Any, to: Any, depth: Int): Any? {
    // Identity, not equals, so only the exact source HUD is swapped.
    if (value === from) return to
    val cls = value.javaClass
    // Captures nested deeper than MAX_REBIND_DEPTH (3) are returned unchanged, even if they
    // capture the source.
    if (depth >= MAX_REBIND_DEPTH || !isFunctionObject(cls)) return value
    val fields = functionFields.get(cls) ?: return value
    if (fields.isEmpty()) return value
    // Collect the rebound captures and only build a replacement when one of them changed.
    val vals = arrayOfNulls<Any?>(fields.size)
    var changed = false
    try {
        for (i in fields.indices) {
            val f = fields[i]
            val v = f.get(value)
            // Nulls and boxed primitives are carried over unchanged.
            if (v == null || f.type.isPrimitive) { vals[i] = v; continue }
            // A failure anywhere in the capture tree aborts the whole rebind; copyKeybind then
            // treats it as nothing rebound.
            val r = rebound(v, from, to, depth + 1) ?: return null // can't rebind: give up
            if (r !== v) changed = true
            vals[i] = r
        }
    } catch (_: Exception) {
        return null
    }
    // The unchanged identity is what copyKeybind compares with === to tell that nothing was
    // rebound.
    return if (!changed) value else rebuild(cls, fields, vals)
}

/**
 * Constructs a replacement of [cls] carrying [vals] in [fields]: through a declared constructor whose
 * parameters match [fields] first, else by instantiating it and setting the fields.
 */
private fun rebuild(cls: Class<*>, fields: List<Field>, vals: Array<Any?>): Any? {
    // The constructor path applies only when every capture is declared on cls itself, so the arg$N
    // order matches the constructor parameters.
    if (fields.all { it.declaringClass == cls }) {
        val ctor = cls.declaredConstructors
            .firstOrNull { c ->
                val pt = c.parameterTypes
                pt.size == fields.size && pt.indices.all { pt[it] == fields[it].type }
            }
        if (ctor != null) {
            try {
                ctor.isAccessible = true
                // vals is in field order, which matches the parameter order checked above.
                return ctor.newInstance(*vals)
            } catch (_: Exception) {
                // fall through to instantiating and setting the fields
            }
        }
    }
    // Hidden classes that fail the constructor path are never rebuilt.
    if (cls.isHidden) return null // fields of hidden classes can't be set reflectively
    val obj = MHUtils.instantiate(cls, true).value
        .let { if (it is MHUtils.Result.Failure) return null else it } ?: return null
    return try { fields.indices.forEach { fields[it].set(obj, vals[it]) }; obj } catch (_: Exception) { null }
}

/** Copies arrays and the common JDK containers, or null when [value] isn't a container this handles. */
@Suppress("UNCHECKED_CAST")
private fun copyContainer(value: Any, nested: Boolean, depth: Int, ctx: CloneContext): Any? {
    val seen = ctx.seen
    val cls = value.javaClass
    // Arrays via reflection (getLength/newInstance treat any array uniformly).
    if (cls.isArray) {
        val len = java.lang.reflect.Array.getLength(value)
        val out = java.lang.reflect.Array.newInstance(cls.componentType, len)
        // The shallow copy comes first, so any element whose copy is rejected still holds the
        // original.
        System.arraycopy(value, 0, out, 0, len) // covers primitive and object arrays alike
        // Registered before recursing so an element that refers back to this array resolves to the
        // copy.
        seen[value] = out
        if (!cls.componentType.isPrimitive) {
            for (i in 0 until len) {
                java.lang.reflect.Array.get(out, i)?.let { e ->
                    try {
                        java.lang.reflect.Array.set(out, i, deepCopyValue(e, nested, depth, ctx))
                    } catch (_: IllegalArgumentException) {
                        // the copy doesn't fit the component type: keep the shared element
                    }
                }
            }
        }
        return out
    }

    fun copy(e: Any?): Any? = e?.let { deepCopyValue(it, nested, depth, ctx) }

    // Fills a fresh collection; null when it turns out to be unmodifiable.
    fun <C : MutableCollection<Any?>> fill(out: C, src: Collection<Any?>): C? {
        // Registered before the elements are copied so cycles resolve to the new collection.
        seen[value] = out
        return try {
            for (e in src) out.add(copy(e))
            out
        } catch (_: UnsupportedOperationException) {
            // The caller then falls back to nested copying or sharing, and deepCopyValue
            // overwrites this memo entry.
            null
        }
    }

    // Fills a fresh map; null when it turns out to be unmodifiable.
    fun <M : MutableMap<Any?, Any?>> fillMap(out: M, src: Map<Any?, Any?>): M? {
        seen[value] = out
        return try {
            for ((k, v) in src) out[k] = copy(v)
            out
        } catch (_: UnsupportedOperationException) {
            null
        }
    }

    return when (value) {
        is StringBuilder -> StringBuilder(value)
        is StringBuffer -> StringBuffer(value)
        is AtomicBoolean -> AtomicBoolean(value.get())
        is AtomicReference<*> -> AtomicReference(copy(value.get()))
        is Lazy<*> -> copyLazy(value, nested, depth, ctx)
        is EnumSet<*> -> value.clone()
        is EnumMap<*, *> -> EnumMap(value as EnumMap<Nothing, Any?>).also { m ->
            seen[value] = m
            // EnumMap entries write through on setValue; keys are enum constants and stay shared.
            for (e in m.entries) e.setValue(copy(e.value))
        }
        is Map<*, *> -> {
            val src = value as Map<Any?, Any?>
            newMapLike(src)?.let { fillMap(it, src) }
        }
        is Collection<*> -> newCollectionLike(value)?.let { fill(it, value) }
        else -> null
    }
}

/** Copies a [Lazy]; an uninitialized one stays lazy and copies its value on first access. */
private fun copyLazy(value: Lazy<*>, nested: Boolean, depth: Int, ctx: CloneContext): Lazy<Any?> {
    if (value.isInitialized()) {
        // An initialized Lazy is copied eagerly into an already-initialized one.
        return lazyOf(value.value?.let { deepCopyValue(it, nested, depth, ctx) })
    }
    // Keep laziness: the first computation is not forced onto a clone that may never use it. The
    // copy made later gets a fresh context of its own.
    val clone = ctx.clone
    val source = ctx.source
    // The fresh context means objects reached here are copied again rather than matched with
    // copies made in the main pass.
    return lazy { value.value?.let { deepCopyValue(it, nested, depth, CloneContext(clone, source)) } }
}

/** A fresh, empty map of [value]'s recognized concrete type, or null when unknown (shared instead). */
@Suppress("UNCHECKED_CAST")
private fun newMapLike(value: Map<Any?, Any?>): MutableMap<Any?, Any?>? = when (value.javaClass) {
    // Pre-sized to the source's size. Exact class matches only, so subclasses fall to
    // newLibraryInstance or are shared.
    HashMap::class.java -> HashMap<Any?, Any?>(value.size)
    LinkedHashMap::class.java -> LinkedHashMap<Any?, Any?>(value.size)
    // The source comparator is kept so ordering matches; a null comparator means natural ordering
    // in both.
    TreeMap::class.java -> TreeMap<Any?, Any?>((value as SortedMap<Any?, Any?>).comparator())
    ConcurrentSkipListMap::class.java -> ConcurrentSkipListMap<Any?, Any?>((value as SortedMap<Any?, Any?>).comparator())
    ConcurrentHashMap::class.java -> ConcurrentHashMap<Any?, Any?>(value.size)
    else -> newLibraryInstance(value.javaClass) as? MutableMap<Any?, Any?>
}

/** A fresh, empty collection of [value]'s recognized concrete type, or null when unknown. */
@Suppress("UNCHECKED_CAST")
private fun newCollectionLike(value: Collection<Any?>): MutableCollection<Any?>? = when {
    value.javaClass == ArrayList::class.java -> ArrayList<Any?>(value.size)
    value.javaClass == LinkedList::class.java -> LinkedList<Any?>()
    value.javaClass == ArrayDeque::class.java -> ArrayDeque<Any?>(value.size)
    value.javaClass == HashSet::class.java -> HashSet<Any?>(value.size)
    value.javaClass == LinkedHashSet::class.java -> LinkedHashSet<Any?>(value.size)
    value.javaClass == TreeSet::class.java -> TreeSet<Any?>((value as SortedSet<Any?>).comparator())
    value.javaClass == ConcurrentSkipListSet::class.java -> ConcurrentSkipListSet<Any?>((value as SortedSet<Any?>).comparator())
    value.javaClass == PriorityQueue::class.java -> PriorityQueue<Any?>((value as PriorityQueue<Any?>).comparator())
    // PriorityBlockingQueue rejects a capacity below 1, so an empty source (size 0) asks for 1.
    value.javaClass == PriorityBlockingQueue::class.java -> PriorityBlockingQueue<Any?>(maxOf(1, value.size), (value as PriorityBlockingQueue<Any?>).comparator())
    // Matched with is rather than by class. newKeySet gives the copy its own backing map.
    value is ConcurrentHashMap.KeySetView<*, *> -> ConcurrentHashMap.newKeySet<Any?>()
    else -> newLibraryInstance(value.javaClass) as? MutableCollection<Any?>
}

/** Instantiates a java.util / kotlin.collections class by its public no-arg constructor, or null for anything else. */
private fun newLibraryInstance(cls: Class<*>): Any? {
    val n = cls.name
    // Only public, concrete library classes are tried; anything else yields null and stays shared.
    if ((n.startsWith("java.util.") || n.startsWith("kotlin.collections.")) &&
        Modifier.isPublic(cls.modifiers) && !Modifier.isAbstract(cls.modifiers)
    ) {
        return try { cls.getConstructor().newInstance() } catch (_: Exception) { null }
    }
    return null
}

/** Copies an object whose class declares option-backed fields, field by field, so a copied HUD never shares it. */
private fun copyNested(value: Any, depth: Int, ctx: CloneContext): Any? {
    // Objects below MAX_NESTED_DEPTH (4) levels of nesting, and classes without option-backed
    // fields, are shared.
    if (depth >= MAX_NESTED_DEPTH || !nestedConfigClass.get(value.javaClass)) return value
    // If instantiation fails, the original object is returned and stays shared.
    val obj = MHUtils.instantiate(value.javaClass, true).value
        .let { if (it is MHUtils.Result.Failure) return value else it } ?: return value
    // Registered before the fields are copied so a field pointing back at value resolves to obj.
    ctx.seen[value] = obj // resolve cycles back to the copy
    return try {
        var k: Class<*>? = value.javaClass
        while (k != null && k != Any::class.java) {
            for (f in k.declaredFields) {
                val m = f.modifiers
                if (Modifier.isStatic(m)) continue
                f.isAccessible = true
                val cur = f.get(value)
                val fv = if (f.type.isPrimitive || f.isSynthetic || Modifier.isTransient(m)) cur
                // Primitive, synthetic and transient fields are shared; the rest are deep-copied as nested values.
                else cur?.let { deepCopyValue(it, true, depth + 1, ctx) }
                f.set(obj, fv)
            }
            k = k.superclass
        }
        obj
    } catch (_: Exception) {
        // Any reflective failure discards the partial copy; deepCopyValue then replaces the memo
        // entry with the original.
        value
    }
}

/** A field of a HUD class that [deepCopyHudOptions] copies, and whether it holds an option value. */
private class CloneField(val field: Field, val option: Boolean)

/**
 * One cloning pass: the [clone] being filled, the [source] it was cloned from (or null), and the copies made so far,
 * by identity of the original, so shared and cyclic references stay shared and cyclic in the copy.
 */
private class CloneContext(val clone: Hud, val source: Hud?) {
    val seen: MutableMap<Any, Any?> = java.util.IdentityHashMap()
}
