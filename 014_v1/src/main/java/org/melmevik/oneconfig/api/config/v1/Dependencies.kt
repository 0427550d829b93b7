package org.melmevik.oneconfig.api.config.v1

import java.lang.ref.WeakReference

import org.jetbrains.annotations.ApiStatus
import org.melmevik.oneconfig.api.event.v1.events.TickEvent
import org.melmevik.oneconfig.api.event.v1.invoke.EventHandler

/**
 * Shows/enables this property only while [toggle] is turned on. Pass
 * [expected] as false to do the opposite. Re-evaluates whenever the toggle
 * changes.
 *
 * @param hide hide instead of showing it dimmed
 */
@ApiStatus.Experimental
@JvmOverloads
fun Property<*>.dependsOn(
    toggle: Property<Boolean>,
    expected: Boolean = true,
    hide: Boolean = false
) {
    var off = Property.Display.DISABLED
    if (hide) {
        off = Property.Display.HIDDEN
    }
    this.addDisplayCondition {
        // The property is shown unless the toggle holds the opposite of expected. With expected
        // false, it is shown only while the toggle is off.
        if (toggle.get() == !expected) off else Property.Display.SHOWN
    }
    // Registering as a dependent is what makes a change to the toggle re-run this condition.
    toggle.addDependent(this)
    this.addDependencyName(toggle)
}

/**
 * Hides this property while [condition] is true.
 *
 * @param watch properties read by [condition]; changes to them re-evaluate
 * the condition via dependent notification.
 * @param pollEveryTicks if above 0, the condition is also re-evaluated every
 * this many ticks, for inputs that are not observable state.
 */
@ApiStatus.Experimental
fun Property<*>.hiddenWhen(watch: Array<Property<*>>, pollEveryTicks: Int = 0, condition: () -> Boolean) {
    this.displayWhen(Property.Display.HIDDEN, watch, pollEveryTicks, condition)
}

/**
 * Disables this property while [condition] is true. @see [hiddenWhen].
 */
@ApiStatus.Experimental
fun Property<*>.disabledWhen(watch: Array<Property<*>>, pollEveryTicks: Int = 0, condition: () -> Boolean) {
    this.displayWhen(Property.Display.DISABLED, watch, pollEveryTicks, condition)
}

/**
 * Shows the properties under [children] based on [parent]'s value, hiding
 * them otherwise by default; pass [hide] as false to dim them instead.
 * [test] decides when the children are shown and defaults to requiring
 * [parent] to be true.
 *
 * @param children ids of properties or groups under this tree; groups are
 * followed to all of their properties, and the group itself gets no condition
 * @throws IllegalArgumentException if any id does not exist or [parent] is not a
 * property
 */
@ApiStatus.Experimental
fun Tree.showWhen(
    parent: String,
    vararg children: String,
    hide: Boolean = true,
    test: (Any?) -> Boolean = { it == true }
) {
    val parentProperty = this.requireProperty(parent)
    var off = Property.Display.DISABLED
    if (hide) {
        off = Property.Display.HIDDEN
    }
    children.forEach { child ->
        val node = this.requireNode(child)
        node.forEachProperty { property ->
            property.addDisplayCondition {
                if (test(parentProperty.get())) {
                    Property.Display.SHOWN
                } else {
                    off
                }
            }
            // Each child is registered on the parent separately. Unlike dependsOn, no dependency
            // name is recorded.
            parentProperty.addDependent(property)
        }
    }
}

/**
 * Makes every property under [option] depend on the boolean property
 * [toggle], see [dependsOn].
 *
 * @throws IllegalArgumentException if [option] or [toggle] does not exist, or
 * [toggle] is not a boolean property
 */
@ApiStatus.Experimental
@JvmOverloads
fun Tree.addDependency(option: String, toggle: String, hide: Boolean = false) {
    val enableProperty = this.requireToggle(toggle)
    this.requireNode(option).forEachProperty { property ->
        if (property !== enableProperty) {
            property.dependsOn(enableProperty, true, hide)
        }
    }
}

/**
 * Disables every property in this tree, except [toggle] itself, while
 * [toggle] is off.
 *
 * @throws IllegalArgumentException if [toggle] does not exist or is not a
 * boolean property
 */
@ApiStatus.Experimental
infix fun Tree.disableAllUnless(toggle: String) {
    val enableProperty = this.requireToggle(toggle)
    this.forEachProperty { property ->
        if (property !== enableProperty) {
            // This skips the toggle for the same reason as addDependency. The defaults dim the
            // other properties rather than hiding them.
            property.dependsOn(enableProperty)
        }
    }
}

/**
 * Adds a computed display condition that works with any value supplier, not
 * only boolean properties. [watch] wires invalidation, and [pollEveryTicks]
 * re-evaluates the condition periodically when above 0.
 */
private fun Property<*>.displayWhen(
    off: Property.Display,
    watch: Array<Property<*>>,
    pollEveryTicks: Int,
    predicate: () -> Boolean
) {
    this.addDisplayCondition { if (predicate()) off else Property.Display.SHOWN }
    watch.forEach { input ->
        input.addDependent(this)
    }
    // Zero or a negative count means no polling.
    if (pollEveryTicks > 0) {
        this.pollDisplay(pollEveryTicks)
    }
}

/**
 * Revaluates this property's display every [everyTicks] ticks, on
 * [TickEvent.End]. Only a weak reference to the property is held; the
 * listener removes itself once the property has been collected.
 */
private fun Property<*>.pollDisplay(everyTicks: Int) {
    val ref = WeakReference(this)
    var ticks = 0
    // The weak reference lets the property be collected while the handler is still registered. The
    // handler removes itself on the first tick after that.
    EventHandler.ofRemoving(TickEvent.End::class.java) { _: TickEvent.End ->
        // returning true removes the handler
        val self = ref.get() ?: return@ofRemoving true
        ticks++
        if (ticks >= everyTicks) {
            ticks = 0
            self.revaluateDisplay()
        }
        false
    }.register()
}

/**
 * Records the dependency's title, or else its id, in this property's
 * "dependencyNames" metadata, once.
 */
private fun Property<*>.addDependencyName(dependency: Property<*>) {
    // If the dependency has neither a title nor an id, nothing is recorded.
    val label = dependency.title?.toString() ?: dependency.getID() ?: return
    val names = this.getOrPutMetadata("dependencyNames") { ArrayList<Any?>(3) } as MutableList<Any?>
    // This keeps a label once, even when the same toggle is added again.
    if (!names.contains(label)) {
        names.add(label)
    }
}

/**
 * Resolves a node by id, falling back to a dot-separated path.
 */
private fun Tree.requireNode(id: String): Node {
    var node = this.get(id)
    if (node == null) {
        // A direct id match wins. Only on a miss is "a.b" retried as the path a, b.
        if (id.contains('.')) {
            node = this.get(*id.split('.').toTypedArray())
        }
        if (node == null) {
            throw IllegalArgumentException("Tree ${this.getID()} does not contain $id")
        }
    }
    return node
}

/**
 * Resolves a property child by id.
 */
private fun Tree.requireProperty(id: String): Property<*> {
    val node = this.requireNode(id)
    val source = (node as? Property<*>?) as Property<*>?
    if (source == null) {
        throw IllegalArgumentException("$id in tree ${this.getID()} is not a property")
    }
    return source
}

/**
 * Resolves a boolean toggle by id.
 */
private fun Tree.requireToggle(id: String): Property<Boolean> {
    val source = this.requireProperty(id)
    // Only the primitive boolean type passes, so a property typed as the boxed Boolean class is
    // rejected.
    if (source.type != Boolean::class.javaPrimitiveType) {
        val s = "$id in tree ${this.getID()} is not a boolean property"
        throw IllegalArgumentException(s.toString())
    }
    return source as Property<Boolean>
}

/**
 * Runs [action] for every property reachable from this node, passing through
 * trees.
 */
private fun Node.forEachProperty(action: (Property<*>) -> Unit) {
    // Nodes that are neither properties nor trees are skipped, and a tree itself never gets the
    // action.
    when (this) {
        is Property<*> -> action(this)
        is Tree -> this.onAll { _, child ->
            child.forEachProperty(action)
        }
    }
}
