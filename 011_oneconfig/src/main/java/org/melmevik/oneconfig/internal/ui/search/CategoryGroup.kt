package org.melmevik.oneconfig.internal.ui.search

import org.melmevik.oneconfig.api.config.v1.MetaKeys
import org.melmevik.oneconfig.api.config.v1.Node
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Tree
import org.melmevik.oneconfig.api.config.v1.internal.ConfigVisualizer
import org.melmevik.oneconfig.internal.ui.api.ConfigData
import org.melmevik.oneconfig.internal.ui.components.asRenderText
import java.util.IdentityHashMap

/** A category of a config page with its subcategories, in the order the config declares them. */
class CategoryGroup(val name: String, val subcategories: List<SubcategoryGroup>)

class SubcategoryGroup(val name: String, val nodes: List<SettingNode>)

/** The category or subcategory ([key]) a node is listed under; [default] when it names none. */
fun Node.nodeGroup(key: String, default: String): String =
    (getMetadata<Any?>(key) as? String)?.takeIf { it.isNotBlank() } ?: default

/** The switch that turns a subtree (an accordion) on and off, as the config marks it. */
fun Tree.rowHead(): Property<Boolean>? = getMetadata<Property<*>?>("enableToggle")?.let { Property.recast(it) }

/** Whether the page draws this option: it names a visualizer and is not marked hidden. */
private fun Property<*>.isShown(): Boolean =
    getMetadata<Any?>(MetaKeys.VISUALIZER.name) != null && getMetadata<Any?>(MetaKeys.HIDDEN.name) != true

/**
 * Sorts the options of [tree] into its categories and subcategories. A subtree is an accordion holding its own
 * options; hidden options, options without a visualizer and a subtree's head switch are not listed as rows of their own.
 */
fun buildCategories(tree: Tree): List<CategoryGroup> {
    val byCategory = LinkedHashMap<String, LinkedHashMap<String, MutableList<SettingNode>>>()
    val head = tree.rowHead()
    tree.onAll { _, node ->
        if (node === head || node.getMetadata<Any?>(MetaKeys.HIDDEN.name) == true) return@onAll
        // an option without a visualizer (an @Include field) is saved, not shown
        if (node is Property<*> && !node.isShown()) return@onAll
        val setting = when (node) {
            is Property<*> -> SettingNode.Leaf(node)
            is Tree -> {
                val accordionHead = node.rowHead()
                val body = mutableListOf<Property<*>>()
                node.onAll { _, child -> if (child is Property<*> && child !== accordionHead && child.isShown()) body.add(child) }
                SettingNode.Accordion(node, accordionHead, body)
            }
            else -> return@onAll
        }
        byCategory.getOrPut(node.nodeGroup("category", ConfigVisualizer.DEFAULT_CATEGORY)) { LinkedHashMap() }
            .getOrPut(node.nodeGroup("subcategory", ConfigVisualizer.DEFAULT_SUBCATEGORY)) { mutableListOf() }
            .add(setting)
    }
    return byCategory.map { (name, subs) -> CategoryGroup(name, subs.map { (sub, nodes) -> SubcategoryGroup(sub, nodes) }) }
}

/** One search row per listed node (and per option inside an accordion), keyed by node identity. */
fun buildSearchIndex(categories: List<CategoryGroup>, modTitle: String?, config: ConfigData?): Map<Node, SearchRow> {
    val rows = IdentityHashMap<Node, SearchRow>()
    for (category in categories) for (sub in category.subcategories) for (node in sub.nodes) {
        when (node) {
            is SettingNode.Leaf -> rows[node.prop] = SearchRow(modTitle, category.name, sub.name, null, node, config)
            is SettingNode.Accordion -> {
                val label = node.tree.title?.asRenderText()
                rows[node.tree] = SearchRow(modTitle, category.name, sub.name, label, node, config)
                node.head?.let { rows[it] = SearchRow(modTitle, category.name, sub.name, label, SettingNode.Leaf(it), config) }
                node.body.forEach { rows[it] = SearchRow(modTitle, category.name, sub.name, label, SettingNode.Leaf(it), config) }
            }
            is SettingNode.Submenu -> rows[node.tree] = SearchRow(modTitle, category.name, sub.name, null, node, config, node.path)
        }
    }
    return rows
}

/** Whether opening [row] shows [payload]: the row's node is the payload or holds it. */
fun leadsTo(row: SearchRow, payload: Any?): Boolean = when (val node = row.node) {
    is SettingNode.Leaf -> node.prop === payload
    is SettingNode.Accordion -> node.tree === payload || node.head === payload || node.body.any { it === payload }
    is SettingNode.Submenu -> node.tree === payload
}

/** Whether a keybind document stands for an option that is shown. */
fun isShownKeybind(payload: Any?): Boolean =
    payload is Property<*> && payload.display != Property.Display.HIDDEN
