/*
 * Binds a list-valued property to one settings sub-menu per entry, matched to entries by identity.
 * The factory `property` wraps the caller's getter and setter. Every write first passes through
 * `coerce`, which turns maps read from a file back into entries and stages their rebuilt sub-menus
 * in `loaded`. `add`, `remove`, `move` and `reset` all go through `replace`, which clamps the list
 * to its bounds before handing it to the property. `trees()` lazily rebuilds the sub-menu list,
 * reusing trees for entries that stayed. `encode` walks those trees to produce nested maps for
 * saving. Change listeners are run either by the property callback or by `pollChanges`, for
 * changes made outside the property.
 */
package org.melmevik.oneconfig.api.config.v1

import java.util.ArrayDeque
import java.util.IdentityHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import java.util.function.BiFunction
import java.util.function.Consumer
import java.util.function.Supplier
import org.apache.logging.log4j.LogManager
import org.jetbrains.annotations.ApiStatus
import org.melmevik.oneconfig.api.config.v1.serialize.ObjectSerializer
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.utils.v1.WrappingUtils

/**
 * The entries of a list setting, each with its own sub-menu of settings built by the entry tree.
 *
 * Entries are compared by identity to tell them apart, see [tree], see [treeOf].
 */
@Suppress("UNCHECKED_CAST")
public class TreeList<T : Any> private constructor(
    private val newEntry: Supplier<out T>,
    private val entryTree: BiFunction<in T, Int, Tree>,
    private val defaults: Supplier<out List<T>>?,
) {
    /**
     * Assigned only by `property` right after construction, so any member that reads it throws if
     * the list is used before then.
     */
    private lateinit var prop: Property<List<T>>

    // the entries the current sub-menus were built for, by index
    private var keys: List<Any?> = emptyList()

    // the sub-menus of the entries in keys, by index
    private var trees: List<Tree> = emptyList()
    /**
     * Source of ids for sub-menus whose builder left the id unset, shared by every entry of this
     * list so the generated ids never repeat within it.
     */
    private val ids: AtomicInteger = AtomicInteger()

    // the entries the last change notification went out for
    private var seen: List<Any?> = emptyList()

    // sub-menus built while reading entries from a file, taken over once those entries are stored
    private val loaded = IdentityHashMap<Any, Tree>()

    /**
     * Copy-on-write, so listeners can be added or removed while `notifyChanged` is iterating over
     * them.
     */
    private val changeListeners = CopyOnWriteArrayList<Runnable>()

    /**
     * Computed once by creating a throwaway entry. If the supplier yields null it falls back to
     * Any, which makes `isFileData` false for every element.
     */
    private val entryClass: Class<*> by lazy { newEntry.get()?.let { it::class.java } ?: Any::class.java }

    public val property: Property<List<T>>
        get() = prop

    /**
     * Negative values are clamped, so a minimum of -3 reads as 0; missing metadata means no
     * minimum.
     */
    public val minEntries: Int
        get() = prop[MetaKeys.MIN]?.toInt()?.coerceAtLeast(0) ?: 0

    /**
     * Zero or negative means unbounded, so a maximum of 0 reads as Int.MAX_VALUE.
     */
    public val maxEntries: Int
        get() = prop[MetaKeys.MAX]?.toInt()?.takeIf { it > 0 } ?: Int.MAX_VALUE

    /**
     * Whether there is [defaults] to reset the list to
     */
    public val canReset: Boolean
        get() = defaults != null

    /**
     * A null property value reads as an empty list.
     */
    public fun entries(): List<T> = prop.get() ?: emptyList()

    public val size: Int
        get() = entries().size

    /**
     * The sub-menus of the entries, by index. Sub-menus are kept for entries that stay in the
     * list, compared by identity, and built for new ones.
     */
    @Synchronized
    public fun trees(): List<Tree> {
        val entries = entries()
        // Rebuilds only when the length or any element's identity differs; an equal but distinct
        // object counts as a change.
        if (entries.size != keys.size || entries.indices.any { entries[it] !== keys[it] }) {
            // reuse the sub-menus of the entries still in the list, in their order
            val pool = IdentityHashMap<Any?, ArrayDeque<Tree>>()
            // Each old entry gets a queue of its trees in order, so repeated references to the
            // same instance keep their trees in sequence. For example, keys [a,b,a] with trees
            // [t0,t1,t2] and new entries [a,a] yield [t0,t2].
            keys.forEachIndexed { index, key -> pool.getOrPut(key) { ArrayDeque() }.addLast(trees[index]) }
            trees = entries.mapIndexed { index, entry ->
                pool[entry]?.pollFirst() ?: loaded.remove(entry) ?: build(entry, index)
            }
            // Copied so that later changes to the property's list cannot silently change what
            // `keys` records.
            keys = ArrayList(entries)
            // Staged trees that no entry claimed are discarded, so they cannot be reused later by
            // mistake.
            loaded.clear()
        }
        // Titles are reassigned on every call because removing or moving entries shifts the
        // indices they are based on.
        trees.forEachIndexed { index, tree -> tree[MetaKeys.TITLE] = title(index) }
        return trees
    }

    /**
     * Whether the entries changed since they were last seen, notifying the listeners if so.
     */
    public fun pollChanges(): Boolean {
        // Compares and records under the lock, but notifies outside it, so listener code never
        // runs while holding this list's monitor.
        synchronized(this) {
            val entries = entries()
            if (sameEntries(entries, seen)) return false
            seen = ArrayList(entries)
        }

        this.notifyChanged()
        return true
    }

    /**
     * Registers a [listener] that is run whenever the entries of the list change, see [removeListener].
     */
    public fun addListener(listener: Runnable) {
        this.changeListeners += listener
    }

    public fun removeListener(listener: Runnable) {
        this.changeListeners -= listener
    }

    private fun notifyChanged() {
        this.changeListeners.forEach {
            // A failing listener is logged and does not stop the remaining ones.
            runCatching { it.run() }.onFailure { t -> LOGGER.error("tree list {} listener failed", prop.id, t) }
        }
        // Failures of the global listeners are swallowed without logging.
        listeners.forEach { runCatching { it.accept(this) } }
    }

    /**
     * The sub-menu of the entry at [index], `null` if there is none.
     */
    public fun tree(index: Int): Tree? {
        // May trigger a rebuild first; an index out of range gives null.
        return this.trees().getOrNull(index)
    }

    /**
     * The sub-menu of [entry], `null` if it is not in the list.
     */
    public fun treeOf(entry: T): Tree? {
        val trees = trees()
        // Searches `keys` rather than `entries()` because `trees()` keeps `keys` and `trees`
        // aligned by index.
        val index = keys.indexOfFirst { it === entry }
        return if (index < 0) null else trees[index]
    }

    /**
     * The index of [entry] in the list, `-1` if it is not in it.
     */
    public fun indexOf(entry: T): Int {
        return entries().indexOfFirst { it === entry }
    }

    /**
     * The title of entry [index], the `entryTitle` metadata if given, else a generic one.
     */
    public fun title(index: Int): String {
        // Blank metadata is treated the same as absent metadata.
        val title = prop.getMetadata<Any?>(ENTRY_TITLE)?.toString()?.takeIf { it.isNotBlank() }
        val arg = index + 1

        val i18n = Platform.i18n()
        // Tried in order: translation of the custom title, the default translation key, then the
        // raw pattern, each given the one-based index.
        if (title != null && i18n.hasTranslation(title))
            return i18n.translateString(title, arg)

        if (title == null && i18n.hasTranslation(DEFAULT_TITLE_KEY))
            return i18n.translateString(DEFAULT_TITLE_KEY, arg)

        // With no metadata and no translation, index 0 becomes "Entry 1". If formatting throws,
        // the pattern is returned unformatted.
        val pattern = title ?: DEFAULT_TITLE
        return runCatching { pattern.format(arg) }.getOrDefault(pattern)
    }

    /**
     * The enable toggle of [entry], see [entryToggle].
     */
    public fun toggleOf(entry: T): Property<Boolean>? {
        return treeOf(entry)?.let(this::entryToggle)
    }

    /**
     * The enable toggle inside the sub-menu [tree], the `entryToggle` metadata naming it.
     */
    public fun entryToggle(tree: Tree): Property<Boolean>? {
        // With no `entryToggle` metadata, no entry has a toggle.
        val toggleId = prop.getMetadata<Any?>(ENTRY_TOGGLE)?.toString()?.takeIf { it.isNotBlank() } ?: return null
        val entryToggle = findProperty(tree, toggleId) ?: return null
        // Accepts both the primitive and the boxed boolean type.
        if (entryToggle.type != Boolean::class.javaPrimitiveType && entryToggle.type != Boolean::class.java)
            return null
        return Property.recast(entryToggle)
    }

    /**
     * A new entry, built on its own and not stored. See [add].
     */
    public fun newEntry(): T = this.newEntry.get()

    /**
     * Adds a new entry. Ignored if the list is at its [maximum size][maxEntries].
     *
     * @return `false` if the entry could not be added
     */
    public fun add(): Boolean {
        val entries = this.entries()
        // At the maximum, nothing is built and false is returned.
        if (entries.size >= this.maxEntries) return false

        val grown = entries.toMutableList()
        // The new entry is always appended at the end.
        grown.add(this.newEntry.get())
        return this.replace(grown)
    }

    /**
     * Removes the entry at [index], entries after it shift up by one. Ignored if there is no
     * entry at [index], or the list is at its [minimum size][minEntries].
     *
     * @return `false` if the entry could not be removed
     */
    public fun remove(index: Int): Boolean {
        val entries = this.entries()
        // An index outside the list, or a list already at its minimum size, returns false without
        // touching the property.
        return if (index in entries.indices && entries.size > this.minEntries) {
            this.replace(entries.filterIndexed { i, _ -> i != index })
        } else false
    }

    /**
     * Moves the entry at [from] so that afterwards it is at [to], the entries in between shift
     * to make room. Ignored if either index has no entry, or they are the same.
     *
     * @return `false` if the entry could not be moved
     */
    public fun move(from: Int, to: Int): Boolean {
        val entries = this.entries().toMutableList()
        if (from !in entries.indices || to !in entries.indices || from == to) {
            return false
        }

        // For example, [a,b,c,d] with move(0,2) becomes [b,c,d] after removeAt and then [b,c,a,d],
        // leaving a at index 2.
        entries.add(to, entries.removeAt(from))
        return this.replace(entries)
    }

    /**
     * Replaces the whole list through the [property].
     * [minEntries] and [maxEntries] are kept, entries are added with [newEntry] or dropped to fit.
     *
     * @return `false` if the [property] refused it
     */
    public fun replace(entries: List<T>): Boolean {
        // The value stored can differ from the argument after `bounded`. Per the contract above, a
        // true result from `setReferential` means refusal, so it is negated.
        return !prop.setReferential(bounded(entries))
    }

    /**
     * Resets the list to the [defaults], through the [property].
     *
     * @return `false` if there are no [defaults], or the [property] refused it
     */
    public fun reset(): Boolean {
        // Without defaults it returns false before calling `replace`.
        return this.replace(this.defaults?.get() ?: return false)
    }

    // clamps the entries between the minimum and maximum size
    private fun bounded(entries: List<T>): ArrayList<T> {
        // Pads first and trims last. With a minimum of 2 and a maximum of 3, an empty list gains
        // two new entries and a list of 5 loses its last two. If the minimum exceeds the maximum,
        // the maximum wins.
        val out = ArrayList(entries)
        while (out.size < this.minEntries) out.add(this.newEntry.get())
        val max = this.maxEntries
        while (out.size > max) out.removeAt(out.lastIndex)
        return out
    }

    private fun build(entry: T, index: Int): Tree {
        // A failing builder yields an empty tree, so one broken entry still gets a sub-menu and
        // the list stays usable.
        val tree = try {
            this.entryTree.apply(entry, index)
        } catch (t: Throwable) {
            LOGGER.error("failed to build the settings of entry {} of list {}", index, prop.id, t)
            Tree.tree()
        }
        // For example, the third generated id of this list is "entry3".
        if (tree.id == null) tree.setID("entry${this.ids.incrementAndGet()}")

        // `SUBMENU` stops `findProperty` from descending into this tree from an outer one; `KEY`
        // lets `ofEntry` find the list from the tree.
        tree.addMetadata(SUBMENU, true)
        tree.addMetadata(KEY, this)
        Config.captureDefaults(tree)
        return tree
    }

    // the file form of the entries: each entry as a nested map of its settings, maps pass through as they are
    @ApiStatus.Internal
    public fun encode(entries: Any): Any? {
        // A value that is not a list encodes to null.
        val list = entries as? List<*> ?: return null
        return list.mapIndexedNotNull { index, entry ->
            when (entry) {
                // Null elements are dropped; maps are already in file form, such as elements not
                // yet rebuilt by `coerce`.
                null -> null
                is Map<*, *> -> entry
                else -> {
                    // Uses the current tree of that exact instance. Otherwise it builds a
                    // throwaway tree that is never stored, which still consumes an id from `ids`.
                    val tree = synchronized(this) {
                        this.trees.getOrNull(keys.indexOfFirst { it === entry })
                    } ?: this.build(entry as T, index)
                    this.values(tree)
                }
            }
        }
    }

    // entries read from a file are rebuilt into new entries from their stored settings, and other
    // file data is dropped; a list of real entries passes through as it is
    private fun coerce(entries: List<T>?): List<T>? {
        // When nothing needs converting, the same list instance is returned, so the identity-based
        // tree reuse in `trees()` still applies.
        if (entries == null || entries.none(::isFileData))
            return entries

        return entries.mapIndexedNotNull { index, entry ->
            when {
                entry is Map<*, *> -> try {
                    // A fresh entry receives its saved values through its tree. The tree is staged
                    // in `loaded` so `trees()` takes it over instead of building a second one.
                    val backup = this.newEntry.get()
                    val tree = this.build(backup, index)
                    tree.overwrite(stored(tree, entry), true, false, null)
                    synchronized(this) { this.loaded[backup] = tree }
                    backup
                } catch (t: Throwable) {
                    // A failure drops the whole entry rather than keeping it half-read.
                    LOGGER.error("dropped an entry of list {} that could not be read as {}", prop.id, this.entryClass.name, t)
                    null
                }

                // Lists and simple values that are not entries are dropped with an error.
                this.isFileData(entry) -> {
                    LOGGER.error("dropped an entry of list {} that is a {} instead of a {}", prop.id, entry?.javaClass?.name, this.entryClass.name)
                    null
                }

                else -> entry
            }
        }
    }

    // whether the element is data read from a file rather than an entry
    private fun isFileData(entry: Any?): Boolean {
        // An instance of the entry class is never file data, even if it is itself a Map or List.
        return !this.entryClass.isInstance(entry) && (entry is Map<*, *> || entry is List<*> || WrappingUtils.isSimpleObject(entry))
    }

    // the current values of the settings of a sub-menu, as nested maps the way they are written to file
    private fun values(tree: Tree): Map<String, Any?> {
        val map = LinkedHashMap<String, Any?>()
        tree.map.forEach { entry ->
            when (val value = entry.value) {
                is Tree -> map[entry.key] = this.values(value)

                is Property<*> -> {
                    // Void-typed properties and null values are left out of the map.
                    if (value.type == Void::class.java) return@forEach
                    val current = value.get() ?: return@forEach

                    // recursive, a tree list property holding another tree list
                    val nested = of(value)
                    // Tried in order: a nested tree list encodes itself, simple or
                    // non-serializable values are stored as they are, and anything else goes
                    // through ObjectSerializer.
                    map[entry.key] = nested?.encode(current) ?: if (WrappingUtils.isSimpleObject(current) || !ObjectSerializer.INSTANCE.isSerializable(current))
                        current
                    else ObjectSerializer.INSTANCE.serialize(current, true)
                }
            }
        }
        return map
    }

    // a tree of the saved values for the settings the live sub-menu still has, unknown keys are left out
    private fun stored(live: Tree, raw: Map<*, *>): Tree {
        // Shares the live tree's id, so the overwrite can match the two trees.
        val stored = Tree.tree(live.id)
        raw.forEach { entry ->
            if (entry.key !is String || entry.value == null) return@forEach
            val value = entry.value
            // Saved keys the live tree no longer has match neither branch and are ignored.
            when (val property = live[entry.key as String]) {
                is Tree -> if (value is Map<*, *>) {
                    stored.put(this.stored(property, value))
                }

                is Property<*> -> {
                    // maps are read back into the type of the setting, unless it is a nested list or a map itself
                    val type = WrappingUtils.getWrapped(property.type)
                    // Maps for a nested tree list stay raw so that list's own `coerce` converts
                    // them; Map-typed settings also keep the map.
                    val read = if (value is Map<*, *> && of(property) == null && !Map::class.java.isAssignableFrom(type)) {
                        try {
                            ObjectSerializer.INSTANCE.deserialize(value, type)
                        } catch (t: Throwable) {
                            LOGGER.error("could not read setting {} of an entry of list {} as {}", entry.key, prop.id, type.name, t)
                            // Only this setting is skipped; the rest of the entry is still read.
                            return@forEach
                        }
                    } else value
                    stored.put(Properties.simple(entry.key as String, null, null, read))
                }
            }
        }
        return stored
    }

    // looks for a property by id in the tree and the trees nested in it, not going into other sub-menus
    private fun findProperty(tree: Tree, id: String): Property<*>? {
        // A direct child takes precedence over matches in nested trees.
        tree.getProp(id)?.let { return it }
        tree.map.forEach { (_, value) ->
            if (value !is Tree || value.getMetadata<Any?>(SUBMENU) == true) return@forEach
            // Returns the first match in the map's iteration order.
            return findProperty(value, id) ?: return@forEach
        }
        return null
    }


    public companion object {
        /**
         * The metadata key under which a list property and the sub-menus of its entries hold the list.
         */
        public const val KEY: String = "treeList"

        /**
         * The metadata holding the format or translation key of an entry's title, see [title].
         */
        public const val ENTRY_TITLE: String = "entryTitle"

        /**
         * The metadata naming the boolean property that enables an entry, looked for inside each of its sub-menu.
         */
        public const val ENTRY_TOGGLE: String = "entryToggle"

        private val LOGGER = LogManager.getLogger("OneConfig/Config")

        // the metadata marking a tree as the sub-menu of an entry
        private const val SUBMENU: String = "submenu"
        private const val DEFAULT_TITLE_KEY: String = "oneconfig.list.entry"
        private const val DEFAULT_TITLE: String = "Entry %s"

        // notified whenever the entries of any list change, see addChangeListener
        private val listeners = CopyOnWriteArrayList<Consumer<TreeList<*>>>()

        /**
         * A list of type [T], the settings of each entry being built by [entryTree] from the entry
         * stored at an index.
         *
         * @param newEntry creates a new entry, used when adding entries and when reading them from a file
         * @param entryTree builds the settings of an entry, given the entry and its index
         * @param defaults the entries to [reset] to, if it is possible
         */
        @JvmStatic
        @JvmOverloads
        public fun <T : Any> property(
            id: String,
            title: Any?,
            description: Any?,
            getter: Supplier<List<T>>,
            setter: Consumer<List<T>>,
            newEntry: Supplier<out T>,
            entryTree: BiFunction<in T, Int, Tree>,
            defaults: Supplier<out List<T>>? = null,
        ): Property<List<T>> {
            // Created first because the setter closure below needs it; its `prop` is filled in
            // once the property exists.
            val list = TreeList(newEntry, entryTree, defaults)
            // coerce keeps a null value as it is
            val nullable = setter as Consumer<List<T>?>
            // Every write runs through `coerce`, so file data reaches the caller's setter only as
            // rebuilt entries.
            val prop = Properties.functional(getter, { value: List<T> ->
                nullable.accept(list.coerce(value))
            }, id, title, description, List::class.java as Class<List<T>>) as Property<List<T>>
            list.prop = prop
            prop.addMetadata(KEY, list)
            prop[MetaKeys.VISUALIZER] = Visualizer.TreeListVisualizer::class.java
            // Records the entries as seen before notifying, so a later `pollChanges` does not
            // report the same change a second time.
            prop.addCallback {
                synchronized(list) {
                    list.seen = ArrayList(list.entries())
                }
                list.notifyChanged()
                false
            }
            return prop
        }

        /**
         * Compares elements by identity, matching how `trees()` detects changes.
         */
        private fun sameEntries(a: List<Any?>, b: List<Any?>): Boolean =
            a.size == b.size && a.indices.all { a[it] === b[it] }

        /**
         * The list `prop` is bound to, `null` if it is not one.
         */
        @JvmStatic
        public fun of(prop: Property<*>): TreeList<*>? = prop.getMetadata(KEY) as? TreeList<*>

        /**
         * The list `tree` is the sub-menu of an entry of, `null` if it is not one.
         */
        @JvmStatic
        public fun ofEntry(tree: Tree): TreeList<*>? = tree.getMetadata(KEY) as? TreeList<*>

        /**
         * Registers a listener called with a list whenever the entries of any list change.
         */
        @JvmStatic
        @ApiStatus.Internal
        public fun addChangeListener(listener: Consumer<TreeList<*>>): Unit {
            // These listeners are shared by every list, unlike the per-list ones added with
            // `addListener`.
            listeners += listener
        }
    }
}
