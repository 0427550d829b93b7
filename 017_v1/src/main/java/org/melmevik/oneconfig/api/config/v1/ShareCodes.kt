@file:JvmName("ShareCodes")

package org.melmevik.oneconfig.api.config.v1

import com.electronwill.nightconfig.core.Config
import com.electronwill.nightconfig.core.NullObject
import com.electronwill.nightconfig.core.UnmodifiableConfig
import com.electronwill.nightconfig.json.JsonFormat
import org.jetbrains.annotations.ApiStatus
import org.melmevik.oneconfig.api.config.v1.serialize.ObjectSerializer
import org.melmevik.oneconfig.api.config.v1.serialize.adapter.Adapter
import org.melmevik.oneconfig.api.ui.v1.OptionWidgets
import org.melmevik.oneconfig.api.ui.v1.keybind.KeybindManager
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind
import org.melmevik.oneconfig.utils.v1.WrappingUtils
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Base64
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/** Upper bound on a decompressed payload, guarding a hostile code against a gzip bomb. */
private const val MAX_PAYLOAD_BYTES = 4 shl 20

/** Upper bound on the length of an encoded share code. */
private const val MAX_CODE_CHARS = MAX_PAYLOAD_BYTES shl 1

/**
 * Exports the values of this tree's properties into a [prefix]-prefixed string: the values as minimal JSON,
 * gzip-compressed and Base64-encoded. Buttons and values that can't be encoded are left out.
 *
 * @param prefix the identity prefix written ahead of the payload; [applyShareCode] checks that the code starts with
 * it before decoding anything.
 * @param include controls which [Property]s are exported; by default all are.
 * @see applyShareCode
 */
@JvmOverloads
@ApiStatus.Experimental
fun Tree.toShareCode(prefix: String, include: (Property<*>) -> Boolean = { true }): String {
    // An empty tree still yields an empty JSON object, so its code can always be applied.
    val snapshot = encodeTree(this, include) ?: Config.inMemoryUniversal()
    val json = JsonFormat.minimalInstance().createWriter().writeToString(snapshot)
    val compressed = ByteArrayOutputStream().let { raw ->
        GZIPOutputStream(raw).use { it.write(json.toByteArray()) }
        // The bytes are read only after the gzip stream is closed, because closing it writes the
        // gzip trailer.
        raw.toByteArray()
    }
    return prefix + Base64.getEncoder().encodeToString(compressed)
}

/**
 * Applies a [code] made by [toShareCode] onto this tree. Keys that match no property, and values that can't be
 * decoded or are rejected, are recorded as skipped.
 *
 * A keybind property takes the imported keys on a copy of its current keybind, which then replaces the registered one.
 *
 * @param prefix the prefix the code must start with, the same string given to [toShareCode].
 * @param include controls which [Property]s may be overwritten. A `false` here leaves the current value in place and
 * records the path as skipped, as for buttons and values that can't be decoded.
 * @see toShareCode
 */
@JvmOverloads
@ApiStatus.Experimental
fun Tree.applyShareCode(code: String, prefix: String, include: (Property<*>) -> Boolean = { true }): ShareCodeResult {
    // Trimming first tolerates whitespace copied around the code before the prefix check.
    val stripped = code.trim()
    if (!stripped.startsWith(prefix)) return ShareCodeResult.WrongPrefix
    val snapshot = try {
        // Every decoding or parsing failure, including the size caps, becomes Corrupt before any
        // property is touched.
        readPayload(stripped.substring(prefix.length))
    } catch (e: Exception) {
        return ShareCodeResult.Corrupt(e)
    }
    val applied = mutableListOf<String>()
    val skipped = mutableListOf<String>()
    // Entries are applied one by one; a skipped entry doesn't undo those already applied.
    applyTree(this, snapshot, "", include, applied, skipped)
    return ShareCodeResult.Success(applied, skipped)
}

/**
 * Encodes the included, non-button properties of [tree] into a config keyed like the tree, or `null` when nothing
 * was encoded.
 */
private fun encodeTree(tree: Tree, include: (Property<*>) -> Boolean): Config? {
    val out = Config.inMemoryUniversal()
    tree.onAll { key, node ->
        val value = when (node) {
            is Tree -> encodeTree(node, include)
            is Property<*> -> if (!isButton(node) && include(node)) exportValue(node) else null
            else -> null
        }
        // A one-element key list stops a key containing a dot from being split into nested levels.
        if (value != null) out.add(listOf(key), value)
    }
    // Empty subtrees are dropped, so a parent with nothing encoded is omitted too.
    return out.takeIf { !it.isEmpty }
}

/**
 * Exports a single property value to a JSON value, or `null` when it has no JSON representation.
 * A `null` value is written as JSON null unless the property's type is primitive.
 */
private fun exportValue(prop: Property<*>): Any? {
    // A primitive property can't take null back on import, so its null value is left out rather
    // than written as JSON null.
    val raw = prop.get() ?: return if (prop.type.isPrimitive) null else NullObject.NULL_OBJECT
    return encodeValue(prop, raw)
}

/** Encodes a non-null property value into a form the JSON writer accepts, or `null` when it can't be encoded. */
@Suppress("UNCHECKED_CAST")
private fun encodeValue(prop: Property<*>, value: Any): Any? = runCatching {
    when {
        // a non-finite float or double has no JSON representation, so it is skipped
        value is Float && !value.isFinite() || value is Double && !value.isFinite() -> null
        value is Enum<*> -> value.name
        value is Char -> value.toString()
        WrappingUtils.isSimpleObject(value) -> value
        else -> {
            val adapter = adapterFor(value::class.java)
            // the adapter is only used when the value's class is the property's declared type,
            // anything else goes through the generic serializer
            if (adapter != null && value::class.java == WrappingUtils.getWrapped(prop.type))
                toJsonValue(adapter.serialize(value))
            else toJsonValue(ObjectSerializer.INSTANCE.serialize(value, true))
        }
    }
}.getOrNull()

/**
 * Converts a serialized value into one the JSON writer accepts: maps become configs, collections and arrays become
 * lists, enums and chars become strings, and numbers, booleans and char sequences are kept as they are.
 * Anything else becomes `null`.
 */
fun toJsonValue(value: Any?): Any? = when (value) {
    null -> null
    // maps become nested configs keyed by the string form of their keys
    is Map<*, *> -> Config.inMemoryUniversal().also { out -> value.forEach { (k, v) -> out.add(listOf("$k"), toJsonValue(v) ?: NullObject.NULL_OBJECT) } }
    is Collection<*> -> value.map { toJsonValue(it) }
    is Enum<*> -> value.name
    is Char -> "$value"
    is Number, is Boolean, is CharSequence -> value
    else -> when {
        // Arrays, primitive ones included, aren't Collections, so they are read element by element
        // through reflection.
        value::class.java.isArray -> (0 until java.lang.reflect.Array.getLength(value)).map { toJsonValue(java.lang.reflect.Array.get(value, it)) }
        else -> null
    }
}

/**
 * Converts a parsed value into plain objects: configs become [Map]s, lists are converted element by element,
 * and [NullObject] becomes `null`.
 */
fun toPlain(raw: Any?): Any? = when {
    // NullObject.NULL_OBJECT stands for JSON null and is matched by identity.
    raw == null || raw === NullObject.NULL_OBJECT -> null
    raw is UnmodifiableConfig -> LinkedHashMap<String, Any?>().also { out ->
        for (entry in raw.entrySet()) out[entry.key] = toPlain(entry.getRawValue<Any?>())
    }
    raw is List<*> -> raw.map { toPlain(it) }
    else -> raw
}

/**
 * Decodes the Base64 body, ignoring whitespace, and parses the decompressed JSON, bounded by [MAX_CODE_CHARS] and
 * [MAX_PAYLOAD_BYTES].
 */
private fun readPayload(body: String): UnmodifiableConfig {
    // The length is checked before Base64 decoding so an oversized code is refused without
    // allocating for it.
    if (body.length > MAX_CODE_CHARS) throw IOException("share code is longer than $MAX_CODE_CHARS characters")
    // The basic Base64 decoder rejects whitespace, so it is stripped to accept codes wrapped over
    // lines.
    val compressed = Base64.getDecoder().decode(body.filterNot { it.isWhitespace() })
    val json = GZIPInputStream(ByteArrayInputStream(compressed)).use { readCapped(it) }
    return JsonFormat.minimalInstance().createParser().parse(String(json))
}

private fun readCapped(input: InputStream): ByteArray = ByteArrayOutputStream().also { out ->
    val chunk = ByteArray(8192)
    while (true) {
        val len = input.read(chunk)
        if (len < 0) break
        out.write(chunk, 0, len)
        // The size is checked after each write, so at most MAX_PAYLOAD_BYTES plus one 8192-byte
        // chunk is held before throwing.
        if (out.size() > MAX_PAYLOAD_BYTES) throw IOException("share code payload is larger than $MAX_PAYLOAD_BYTES bytes")
    }
}.toByteArray()

/** Applies every entry of [data] to the matching node of [target], recording each full path as applied or skipped. */
private fun applyTree(target: Tree, data: UnmodifiableConfig, path: String, include: (Property<*>) -> Boolean, applied: MutableList<String>, skipped: MutableList<String>) {
    for (entry in data.entrySet()) {
        val key = entry.key
        val raw = entry.getRawValue<Any?>()
        // Paths join keys with dots, e.g. "general" and "volume" give "general.volume".
        val full = if (path.isEmpty()) key else "$path.$key"
        when (val node = target[key]) {
            is Tree -> if (raw is UnmodifiableConfig) applyTree(node, raw, full, include, applied, skipped) else skipped += full
            is Property<*> -> if (!isButton(node) && include(node) && applyValue(node, raw)) {
                applied += full
                OptionWidgets.refresh(node)
            } else skipped += full
            // the key matches no tree or property
            else -> skipped += full
        }
    }
}

/**
 * Buttons are properties typed as void, either primitive void or boxed Void.
 */
private fun isButton(prop: Property<*>): Boolean = prop.type == Void.TYPE || prop.type == Void::class.java

/**
 * Decodes [raw] as the property's declared type and sets it on the property.
 * Returns whether the value was taken; any failure while decoding counts as not taken.
 */
@Suppress("UNCHECKED_CAST")
private fun applyValue(prop: Property<*>, raw: Any?): Boolean = try {
    // The current value is read first because it supplies element types and the keybind to copy.
    val current = prop.get()
    val plain = toPlain(raw)
    val value = decodeAs(WrappingUtils.getWrapped(prop.type), plain, current)
    when {
        // the code carries an explicit null
        plain == null -> applyNull(prop as Property<Any?>, current)
        value == null -> false
        value is OneConfigKeybind && current is OneConfigKeybind -> applyKeybind(prop as Property<Any?>, current, value)
        else -> !(prop as Property<Any?>).set(clampToRange(prop, value))
    }
} catch (e: Exception) {
    // Any exception counts as not taken, so the path is recorded as skipped.
    false
}

/** Clamps [value] to the property's `min`/`max`, when it has a numeric range and the value is a [Number]. */
private fun clampToRange(prop: Property<*>, value: Any): Any {
    if (value !is Number) return value
    // A missing bound is treated as infinite on that side.
    val min = prop[MetaKeys.MIN]?.toDouble() ?: Double.NEGATIVE_INFINITY
    val max = prop[MetaKeys.MAX]?.toDouble() ?: Double.POSITIVE_INFINITY
    // An inverted range (min > max) is left unclamped, since coerceIn would throw on it.
    if (!(min > max)) {
        val n = value.toDouble()
        // NaN is passed on unchanged for the property to accept or reject
        if (!n.isNaN() && !(min <= n && n <= max)) {
            val clamped = n.coerceIn(min, max)
            // convert back to the value's own number type
            return when (value) {
                is Int -> clamped.toInt()
                is Long -> clamped.toLong()
                is Short -> clamped.toInt().toShort()
                is Byte -> clamped.toInt().toByte()
                is Float -> clamped.toFloat()
                else -> clamped
            }
        }
    }
    return value
}

/** Sets the property to `null`, reporting whether that was taken. */
private fun applyNull(prop: Property<Any?>, current: Any?): Boolean {
    // A primitive property can never hold null.
    if (prop.type.isPrimitive) return false
    // Property.set returns true when it refuses a value, so a true result here, and at the other
    // set calls, counts as not taken.
    if (prop.set(null)) return false
    // clearing a keybind also unregisters it
    if (current is OneConfigKeybind) KeybindManager.unregister(current)
    return true
}

/**
 * Sets a copy of [current] carrying the keys of [imported]; when that is taken, merges [imported] into the keybind
 * now in the property and puts it in place of [current] in the [KeybindManager].
 * Returns `true` when the value was taken.
 */
private fun applyKeybind(prop: Property<Any?>, current: OneConfigKeybind, imported: OneConfigKeybind): Boolean {
    // Working on a copy leaves the registered keybind untouched when set refuses it, and current
    // stays the key KeybindManager.replace looks up.
    val next = current.copyWith(imported.keyCodes, imported.mouseBtns, imported.mods)
    next.durationNanos = imported.durationNanos
    if (prop.set(next)) return false
    // The property may hold another instance than next after set, so the installed keybind is read
    // back, falling back to next.
    val installed = prop.get() as? OneConfigKeybind ?: next
    installed.mergeOverwrite(imported)
    KeybindManager.replace(current, installed)
    return true
}

/**
 * Decodes a plain [plain] value against [target], the declared wrapped type.
 * A leaf is cast directly, a `class`-tagged map is deserialized as that class, and a container is rebuilt from
 * its elements.
 */
@Suppress("UNCHECKED_CAST")
private fun decodeAs(target: Class<*>, plain: Any?, current: Any?): Any? {
    if (plain == null) return null
    // Map-typed targets are checked before the class tag, so a map with a "class" key is still
    // read as a plain map there.
    if (plain is Map<*, *> && Map::class.java.isAssignableFrom(target)) return decodeMap(target, plain, current)
    val tagged = classTagged(plain)
    if (tagged != null) return deserializeTagged(target, tagged, taggedClass(tagged))
    // an enum is written as its name
    if (Enum::class.java.isAssignableFrom(target)) return enumConstant(target, plain)

    if (plain is List<*> && (target.isArray || Collection::class.java.isAssignableFrom(target))) {
        // the array component decides the element type, otherwise the elements of the value currently in place
        val element = target.componentType?.let { WrappingUtils.getWrapped(it) } ?: elementClass(current)
        // numbers lose their width in JSON; with no typed component and no current elements to infer it from,
        // refuse rather than guess
        if (element == Any::class.java && plain.any { it is Number } && !hasElements(current))
            throw IllegalArgumentException("cannot tell the number type of an empty ${target.name}")
        val elements = plain.map { decodeElement(element, it) }
        return when {
            // The target is tested against a fresh ArrayList or LinkedHashSet, so only those
            // classes and their supertypes (List, Set, Collection, Iterable) are built.
            target.isArray -> WrappingUtils.richCast(elements, target)
            target.isInstance(ArrayList<Any?>()) -> ArrayList(elements)
            target.isInstance(LinkedHashSet<Any?>()) -> LinkedHashSet(elements)
            // the other collection types here can't be constructed
            else -> throw IllegalArgumentException("cannot build a ${target.name} from a share code")
        }
    }
    if (target.isInstance(plain)) return plain
    asChar(target, plain)?.let { return it }
    val adapter = adapterFor(target)
    // The plain value is first cast to the adapter's output class before deserializing.
    if (adapter != null) return adapter.deserialize(WrappingUtils.richCast(plain, adapter.outputClass))
    val cast = WrappingUtils.richCast(plain, target)
    // richCast may return a value of another type, so the result is checked.
    if (!target.isInstance(cast)) throw IllegalArgumentException("cannot read ${plain::class.java.name} as ${target.name}")
    return cast
}

/**
 * Rebuilds a [Map] from [plain], decoding each value as the class the current map's values have.
 * Only [String] keys are supported, as JSON keys are strings.
 */
private fun decodeMap(target: Class<*>, plain: Map<*, *>, current: Any?): Map<Any?, Any?> {
    val existing = current as? Map<*, *>
    // An empty or absent current map gives Any for keys and values, which is accepted.
    val keyClass = elementClass(existing?.keys)
    if (keyClass != String::class.java && keyClass != Any::class.java)
        throw IllegalArgumentException("cannot read the keys of a ${target.name} from a share code")
    val valueClass = elementClass(existing?.values)
    val out = LinkedHashMap<Any?, Any?>()
    for ((k, v) in plain) out[k] = decodeElement(valueClass, v)
    // Only targets a LinkedHashMap fits (Map, HashMap, LinkedHashMap) are accepted; a key type
    // other than String fails above.
    if (!target.isInstance(out)) throw IllegalArgumentException("cannot build a ${target.name} from a share code")
    return out
}

/**
 * Decodes one element against its [element] type.
 * A nested map is rebuilt only when the element type is a [Map]. A `class`-tagged map is deserialized as the tagged
 * class; for an `Any` element a tag that names no class is ignored and the map is kept as it is.
 * Anything else that isn't already an instance is converted to the element type.
 */
private fun decodeElement(element: Class<*>, item: Any?): Any? {
    if (item == null) return null
    if (item is Map<*, *> && Map::class.java.isAssignableFrom(element)) return decodeMap(element, item, null)
    classTagged(item)?.let { tagged ->
        val cls = if (element == Any::class.java) runCatching { taggedClass(tagged) }.getOrNull() else taggedClass(tagged)
        if (cls != null) return deserializeTagged(element, tagged, cls)
    }
    if (Enum::class.java.isAssignableFrom(element)) return enumConstant(element, item)
    if (!element.isInstance(item) && element != Any::class.java) {
        asChar(element, item)?.let { return it }
        adapterFor(element)?.let { return it.deserialize(WrappingUtils.richCast(item, it.outputClass)) }
        return WrappingUtils.richCast(item, element)
    }
    return item
}

@Suppress("UNCHECKED_CAST")
private fun adapterFor(type: Class<*>): Adapter<Any?, Any?>? = ObjectSerializer.INSTANCE.getAdapter(type as Class<Any?>)

/** Whether a container holds any non-null value, the only thing that settles its number type. */
private fun hasElements(current: Any?): Boolean = when (current) {
    is Iterable<*> -> current.any { it != null }
    is Array<*> -> current.any { it != null }
    else -> false
}

/** The single class of the non-null elements of [current], `Any` when it is empty, mixed or not a container. */
private fun elementClass(current: Any?): Class<*> {
    val values = when (current) {
        is Iterable<*> -> current
        is Array<*> -> current.asIterable()
        else -> return Any::class.java
    }
    // For example, [1, null, 2] gives Integer, while [1, 2L] is mixed and gives Any.
    return values.mapNotNull { it?.javaClass }.distinct().singleOrNull() ?: Any::class.java
}

/** [plain] as a map when it is one carrying a string `class` tag, `null` otherwise. */
@Suppress("UNCHECKED_CAST")
private fun classTagged(plain: Any?): Map<String, Any?>? = (plain as? Map<String, Any?>)?.takeIf { it["class"] is String }

/** Resolves the `class` tag through [ObjectSerializer.runningClass], throwing when it names no class. */
private fun taggedClass(tagged: Map<String, Any?>): Class<*> {
    val name = tagged["class"] as String
    // A name the running class lookup can't resolve throws ClassNotFoundException.
    return ObjectSerializer.runningClass.apply(name) ?: throw ClassNotFoundException(name)
}

/** Deserializes a tagged object as [cls], checking it against the [target] type. */
private fun deserializeTagged(target: Class<*>, tagged: Map<String, Any?>, cls: Class<*>): Any {
    // Without this rule a code could make an untyped slot build any class it names. Untyped slots
    // only take enums and classes whose adapter targets exactly that class.
    val permitted = if (target == Any::class.java) {
        // an untyped slot only takes enums and classes that have their own adapter
        if (cls.isEnum) true else adapterFor(cls)?.targetClass == cls
    } else target.isAssignableFrom(cls)
    if (!permitted) throw IllegalArgumentException("${cls.name} is not a ${target.name}")
    return ObjectSerializer.INSTANCE.deserialize(tagged, cls)
}

private fun enumConstant(type: Class<*>, value: Any): Any {
    // An enum constant with a body is an anonymous subclass whose isEnum is false, so its
    // constants come from the superclass.
    val constants = (if (type.isEnum) type else type.superclass).enumConstants
        ?: throw IllegalArgumentException("${type.name} has no constants")
    // an ordinal or a name is accepted, an exact name match before a case-insensitive one
    val selected = when (value) {
        is Number -> constants.getOrNull(value.toInt())
        is String -> constants.firstOrNull { (it as Enum<*>).name == value }
            ?: constants.firstOrNull { (it as Enum<*>).name.equals(value, ignoreCase = true) }
        else -> null
    }
    return selected ?: throw IllegalArgumentException("$value is not a constant of ${type.name}")
}

/**
 * Only a string of exactly one character converts to Char.
 */
private fun asChar(target: Class<*>, value: Any): Char? =
    if (WrappingUtils.getWrapped(target) == Char::class.javaObjectType && value is String && value.length == 1) value[0] else null
