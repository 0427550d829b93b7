/*
 * Turns each config the registry shows in search into documents, using the same category and
 * subcategory grouping the settings page builds with buildCategories. Each listed row is flattened
 * into the nodes it stands for, so every option inside an accordion is found on its own. Documents
 * keep their category, subcategory and mod title, which later searches can group by.
 */
package org.melmevik.oneconfig.internal.ui.search

import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Tree
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind
import org.melmevik.oneconfig.internal.ui.api.ConfigRegistry
import org.melmevik.oneconfig.internal.ui.components.asRenderText

/**
 * The registered configs as search documents: one per mod (scope Mods, payload its [ConfigData][org.melmevik.oneconfig.internal.ui.api.ConfigData])
 * and one per listed option or accordion (scopes Options and the config's own, payload the node; keybind options
 * are also in Keybinds). Rebuilds [GlobalSettingIndex] on the way, so every option document has its row.
 */
object ConfigDocumentSource : SearchDocumentSource {
    override fun documents(): List<SearchDocument<*>> {
        GlobalSettingIndex.rebuild()
        val out = mutableListOf<SearchDocument<*>>()
        // Walks a copy of the registry's list.
        for (config in ConfigRegistry.configs.toList()) {
            if (!ConfigRegistry.shouldShowInSearch(config)) continue
            val modTitle = config.title.asRenderText()
            out += SearchDocument(
                "mod:${config.id}",
                setOf(SearchScope.Mods),
                SearchMetadata(title = modTitle, id = config.id, description = config.description, tags = listOfNotNull(config.authors)),
                config,
            )
            // A config without a tree still keeps its mod document; only its option documents are
            // skipped.
            val tree = ConfigRegistry.findTree(config.id) ?: continue
            for (category in buildCategories(tree)) for (sub in category.subcategories) for (node in sub.nodes) {
                // An accordion with a head switch and two body options gives four nodes: the tree,
                // the head and both options.
                val nodes = when (node) {
                    is SettingNode.Leaf -> listOf(node.prop)
                    is SettingNode.Accordion -> listOf(node.tree) + listOfNotNull(node.head) + node.body
                    is SettingNode.Submenu -> listOf(node.tree)
                }
                for (n in nodes) {
                    // A node with no title, or a blank one, gets no document; this moves on to the
                    // next node only.
                    val title = n.title?.asRenderText()?.takeIf { it.isNotBlank() } ?: continue
                    // Counts as a keybind if the declared type or the current value is a
                    // OneConfigKeybind.
                    val keybind = n is Property<*> && (n.type == OneConfigKeybind::class.java || n.get() is OneConfigKeybind)
                    val scopes = buildSet {
                        add(SearchScope.Options)
                        add(SearchScope.Config(config.id))
                        if (keybind) add(SearchScope.Keybinds)
                    }
                    // The "tree:" prefix keeps a subtree's id apart from an option with the same
                    // id, e.g. "option:x:tree:hud" against "option:x:hud", since the corpus keeps
                    // only the first document per id.
                    out += SearchDocument(
                        "option:${config.id}:${if (n is Tree) "tree:" else ""}${n.id}",
                        scopes,
                        SearchMetadata(
                            title = title,
                            id = n.id,
                            description = n.description,
                            category = category.name,
                            subcategory = sub.name,
                            modTitle = modTitle,
                            path = "${config.id}/${n.id}",
                        ),
                        n,
                    )
                }
            }
        }
        return out
    }
}
