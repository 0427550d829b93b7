/*
 * Models a searchable setting as a lone property, an accordion of an optional head plus body
 * properties, or a submenu with a path and grouped content.
 */
package org.melmevik.oneconfig.internal.ui.search

import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Tree

sealed interface SettingNode {
    data class Leaf(val prop: Property<*>) : SettingNode
    data class Accordion(val tree: Tree, val head: Property<*>?, val body: List<Property<*>>) : SettingNode
    data class Submenu(
        val tree: Tree,
        val head: Property<*>?,
        val path: String,
        val content: List<CategoryGroup>,
    ) : SettingNode
}
