package org.melmevik.oneconfig.internal.ui.search

import java.util.IdentityHashMap

import org.melmevik.oneconfig.api.config.v1.Node
import org.melmevik.oneconfig.internal.ui.api.ConfigRegistry
import org.melmevik.oneconfig.internal.ui.api.TreeConfigData
import org.melmevik.oneconfig.internal.ui.components.asRenderText

object GlobalSettingIndex {
    /** Search rows keyed by node identity; replaced as a whole on every rebuild. */
    @Volatile
    private var rows: Map<Node, SearchRow> = emptyMap()

    /** The search row behind a ranked document, or null for non setting entries. */
    fun rowOf(document: SearchDocument<*>): SearchRow? =
        (document.payload as? Node)?.let { rows[it] }

    /**
     * Rebuild from scratch out of every tree-backed config that is shown in search.
     */
    fun rebuild() {
        // Keyed by identity, so equal nodes from different configs stay separate rows, matching
        // the identity lookup in rowOf.
        val next = IdentityHashMap<Node, SearchRow>()
        // Iterates over a copy of the registry's configs.
        for (config in ConfigRegistry.configs.toList()) {
            if (!ConfigRegistry.shouldShowInSearch(config)) continue
            val legacyConfig = config as? TreeConfigData ?: continue
            val tree = legacyConfig.tree ?: continue
            val modTitle = legacyConfig.title.asRenderText()
            next += buildSearchIndex(buildCategories(tree), modTitle, config)
        }
        // A single volatile write publishes the finished map, so readers see either the old index
        // or the complete new one.
        rows = next
    }
}
