@file:JvmName("Dependencies")

package org.melmevik.oneconfig.api.config.v1

import java.lang.ref.WeakReference
import org.jetbrains.annotations.ApiStatus
import org.melmevik.oneconfig.api.event.v1.events.TickEvent
import org.melmevik.oneconfig.api.event.v1.invoke.EventHandler

/**
 * Declares that [this] [Property] should only be relevant (in the UI) while [toggle] evaluates
 * to [expected] (`true` by default) — e.g. `tuningKnob.dependsOn(enableTuning)` greys out the
 * knob while the toggle is off. The property is only made unavailable while [toggle] holds the
 * opposite of [expected].
 *
 * The condition is re-evaluated whenever [toggle] is set, as this property is registered as
 * one of its dependents.
 *
 * @param toggle the boolean property controlling this one.
 * @param expected the toggle value for which this property is relevant (default `true`).
 * @param hide if `true` this property is *hidden* while the condition is unmet; if `false`
 * (default) it is merely *disabled* ([Property.Display.DISABLED]).
 */
@ApiStatus.Experimental
@JvmOverloads
fun Property<*>.dependsOn(toggle: Property<Boolean>, expected: Boolean = true, hide: Boolean = false) {
    val unmetState = if (hide) Property.Display.HIDDEN else Property.Display.DISABLED
    // The state is unmet only when the toggle holds exactly the opposite of expected. Any other
    // value leaves the property shown.
    addDisplayCondition { if (toggle.get() == !expected) unmetState else Property.Display.SHOWN }
    toggle.addDependent(this)
    addDependencyName(toggle)
}

/**
 * Hides this property while [condition] evaluates to `true`. Re-evaluated whenever any of
 * [watch] is set, and, if [pollEveryTicks] is positive, additionally every [pollEveryTicks]
 * game ticks.
 */
@ApiStatus.Experimental
fun Property<*>.hiddenWhen(vararg watch: Property<*>, pollEveryTicks: Int = 0, condition: () -> Boolean) =
    displayWhen(Property.Display.HIDDEN, watch, pollEveryTicks, condition)

/** Greys out (still rendered, non-interactive) this property while [condition] is true. */
@ApiStatus.Experimental
fun Property<*>.disabledWhen(vararg watch: Property<*>, pollEveryTicks: Int = 0, condition: () -> Boolean) =
    displayWhen(Property.Display.DISABLED, watch, pollEveryTicks, condition)

private fun Property<*>.displayWhen(
    unmetState: Property.Display,
    watch: Array<out Property<*>>,
    pollEveryTicks: Int,
    condition: () -> Boolean,
) {
    addDisplayCondition { if (condition()) unmetState else Property.Display.SHOWN }
    watch.forEach { it.addDependent(this) }
    // A zero or negative interval means no tick subscription is made at all.
    if (pollEveryTicks > 0) pollDisplay(pollEveryTicks)
}

private fun Property<*>.pollDisplay(everyTicks: Int) {
    val ref = WeakReference(this)
    var ticks = 0
    // The handler reaches the property only through the weak reference, so the subscription never
    // keeps a discarded property alive. Returning true unregisters the handler, and false keeps
    // it.
    EventHandler.ofRemoving(TickEvent.End::class.java) { _ ->
        val self = ref.get() ?: return@ofRemoving true // property was garbage collected: drop the subscription
        // Pre-increment makes the first re-evaluation land on the everyTicks-th tick. For example,
        // with everyTicks = 20, ticks 20, 40, 60… re-evaluate.
        if (++ticks >= everyTicks) {
            ticks = 0
            self.revaluateDisplay()
        }
        false
    }.register()
}

/**
 * Shows every property under each of [children] only while [test] accepts the value of the
 * property [parent]; otherwise they are hidden ([hide] = `true`, default) or disabled.
 * By default the properties are shown while [parent] is `true`.
 */
@ApiStatus.Experimental
fun Tree.showWhen(parent: String, vararg children: String, hide: Boolean = true, test: (Any?) -> Boolean = { it == true }) {
    val source = requireProperty(parent)
    val unmetState = if (hide) Property.Display.HIDDEN else Property.Display.DISABLED
    for (child in children) {
        requireNode(child).forEachProperty { prop ->
            prop.addDisplayCondition { if (test(source.get())) Property.Display.SHOWN else unmetState }
            source.addDependent(prop)
        }
    }
}

/**
 * Makes every property found under [option] depend on the boolean property [toggle]
 * (see [dependsOn]). The toggle property itself is skipped.
 *
 * @param hide forwarded to [dependsOn] for every property found under [option].
 */
@ApiStatus.Experimental
@JvmOverloads
fun Tree.addDependency(option: String, toggle: String, hide: Boolean = false) {
    val togglePropertyRef = requireToggle(toggle)
    // The identity check keeps the toggle from depending on itself, which would let it disable its
    // own control.
    requireNode(option).forEachProperty { if (it !== togglePropertyRef) it.dependsOn(togglePropertyRef, hide = hide) }
}

/**
 * Greys out (disabling but keeping it rendered) every property in this tree while [toggle] is
 * off — e.g. `manager.disableAllUnless("globalHalt")`. This walks every property from the root,
 * so groups not nested under the toggle are affected too. The toggle property itself is exempt.
 */
@ApiStatus.Experimental
fun Tree.disableAllUnless(toggle: String) {
    val togglePropertyRef = requireToggle(toggle)
    forEachProperty { if (it !== togglePropertyRef) it.dependsOn(togglePropertyRef) }
}

/**
 * The whole id is looked up first, so a key containing dots still resolves directly. Only if that
 * fails is the id split into a path, so "a.b" becomes get("a", "b").
 */
private fun Tree.requireNode(id: String): Node =
    get(id) ?: (if (id.contains('.')) get(*id.split('.').toTypedArray()) else null)
        ?: throw IllegalArgumentException("Tree ${this.id} does not contain $id")

private fun Tree.requireProperty(id: String): Property<*> {
    val result = requireNode(id)
    return result as? Property<*> ?: throw IllegalArgumentException("$id in tree ${this.id} is not a property")
}

@Suppress("UNCHECKED_CAST")
private fun Tree.requireToggle(id: String): Property<Boolean> {
    val result = requireProperty(id)
    return if (result.type == Boolean::class.java)
        result as Property<Boolean>
    else throw IllegalArgumentException("$id in tree ${this.id} is not a boolean property")
}

private fun Property<*>.addDependencyName(toggle: Property<*>) {
    // The title is preferred over the id. If both are null, no name is recorded.
    val name = toggle.title?.toString() ?: toggle.id ?: return
    @Suppress("UNCHECKED_CAST")
    val names = getOrPutMetadata("dependencyNames") { ArrayList<Any?>(3) } as MutableList<Any>
    // Repeated dependsOn calls with the same toggle add its name only once.
    if (name !in names) names.add(name)
}

/**
 * Nodes that are neither Property nor Tree are skipped silently.
 */
private fun Node.forEachProperty(action: (Property<*>) -> Unit) {
    when (this) {
        is Property<*> -> action(this)
        is Tree -> this.onAll { _, child -> child.forEachProperty(action) }
    }
}
