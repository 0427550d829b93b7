@file:JvmName("TreeObjects")

package org.melmevik.oneconfig.api.config.v1

import org.jetbrains.annotations.ApiStatus
import org.melmevik.oneconfig.api.config.v1.collect.impl.OneConfigCollector
import org.melmevik.oneconfig.api.ui.v1.OptionWidgets

/**
 * Builds a [Tree] from an object using the [OneConfigCollector], then wires up the
 * properties' display conditions.
 *
 * If [id] is null, the id of [obj] is used when it is a [Config].
 */
@ApiStatus.Experimental
fun treeFromObject(obj: Any, id: String? = null): Tree {
    val tree = Tree(id ?: (obj as? Config)?.id, null, null, null)
    OneConfigCollector().handle(tree, obj, 0)
    // Runs after collection so every property a condition names is already in the tree.
    tree.wireConditions(ArrayDeque())
    return tree
}

/**
 * Replaces a property's selectable option values and refreshes its widgets.
 *
 * [labels] maps raw value -> display label; options without a label show their raw value.
 * If [labels] is empty, the label metadata is cleared.
 */
@ApiStatus.Experimental
@JvmOverloads
fun Property<*>.setOptions(options: List<String>, labels: Map<String, String> = emptyMap()) {
    // Keeps the existing shape: an array stays an array, anything else becomes a list.
    if (getMetadata<Any>(MetaKeys.OPTIONS.name) is Array<*>) addMetadata(MetaKeys.OPTIONS.name, options.toTypedArray())
    else this[MetaKeys.OPTIONS] = options.toList()
    removeMetadata("optionsKey")
    if (type == String::class.java) addMetadata("optionValues", options.toList())
    // Labels line up index-for-index with options, e.g. options [a, b] with {a→"A"} gives ["A",
    // "b"].
    this[MetaKeys.LABELS] = if (labels.isEmpty()) null else options.map { labels[it] ?: it }
    OptionWidgets.refresh(this)
}

private fun Tree.wireConditions(enclosing: ArrayDeque<Tree>) {
    // Innermost tree first; the matching removeFirst restores the stack for sibling trees.
    enclosing.addFirst(this)
    onAll { _: String, node: Node ->
        when (node) {
            is Tree -> node.wireConditions(enclosing)
            is Property<*> -> {
                // Ends only this node's callback, so the remaining nodes are still visited.
                val ids = node.consumeMetadata<Array<String>>("conditions") ?: return@onAll
                for (id in ids) {
                    // search the innermost enclosing tree first, falling back to a dotted path
                    val p = enclosing.asSequence().mapNotNull {
                        it.getProp(id) ?: if (id.indexOf('.') >= 0) it.getProp(*id.split('.').toTypedArray()) else null
                    }.firstOrNull() ?: throw IllegalArgumentException(
                        "Property ${node.ID} is dependant on property $id, but that property does not exist"
                    )
                    // Only primitive boolean properties can gate display; any other type throws.
                    if (p.type == Boolean::class.javaPrimitiveType)
                        node.addDisplayCondition(Property.recast<Boolean>(p), false)
                    else throw IllegalArgumentException(
                        "Property ${node.ID} is dependant on property $id, but it is not a boolean property"
                    )
                }
            }
        }
    }
    enclosing.removeFirst()
}
