package org.melmevik.oneconfig.internal.ui.search

import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Tree
import org.melmevik.oneconfig.api.config.v1.TreeList

/*
 * Submenu paths of a config page: segments joined by '/', each either the id of a subtree or "listId:index", the
 * sub-menu of one entry of a tree list. The path of an entry follows the entry when the list is reordered.
 */

/** One step of a submenu path: the tree it opens and, for a list entry, the list it belongs to. */
class SubmenuStep(val list: TreeList<*>?, val tree: Tree)

private const val ENTRY_SEPARATOR = ':'

/** The path of entry [index] of the tree list [prop], below [submenuPath] (null at the config's root). */
fun entryPath(submenuPath: String?, prop: Property<*>, index: Int): String {
    val segment = "${prop.id}$ENTRY_SEPARATOR$index"
    return if (submenuPath.isNullOrEmpty()) segment else "$submenuPath/$segment"
}

/** The steps [path] leads through from this tree, or null when a segment names nothing there. */
fun Tree.submenuSteps(path: String): List<SubmenuStep>? {
    var current = this
    val steps = mutableListOf<SubmenuStep>()
    for (segment in path.split('/')) {
        if (segment.isEmpty()) return null
        val step = if (ENTRY_SEPARATOR in segment) {
            val listId = segment.substringBeforeLast(ENTRY_SEPARATOR)
            val index = segment.substringAfterLast(ENTRY_SEPARATOR).toIntOrNull() ?: return null
            val list = current.getProp(listId)?.let { TreeList.of(it) } ?: return null
            SubmenuStep(list, list.tree(index) ?: return null)
        } else {
            SubmenuStep(null, current.get(segment) as? Tree ?: return null)
        }
        steps += step
        current = step.tree
    }
    return steps
}

/** The trees [path] leads through from [tree], or null when it doesn't resolve. */
fun submenuTrail(tree: Tree, path: String): List<Tree>? = tree.submenuSteps(path)?.map { it.tree }

@JvmName("submenuTrailOf")
fun Tree.submenuTrail(path: String): List<Tree>? = submenuTrail(this, path)

/**
 * The path these steps (resolved from [named]) have now: a list entry that moved gets its new index, and the path
 * ends before an entry that is gone (null when that is the first step).
 */
fun List<SubmenuStep>.followEntries(named: String): String? {
    val segments = named.split('/')
    val out = mutableListOf<String>()
    for ((i, step) in withIndex()) {
        val segment = segments.getOrNull(i) ?: break
        val list = step.list
        if (list == null) {
            out += segment
            continue
        }
        val index = list.trees().indexOfFirst { it === step.tree }
        if (index < 0) break
        out += "${segment.substringBeforeLast(ENTRY_SEPARATOR)}$ENTRY_SEPARATOR$index"
    }
    return out.joinToString("/").ifEmpty { null }
}
