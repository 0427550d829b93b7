package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.internal.ui.screens.HudCategoryList
import org.melmevik.oneconfig.internal.ui.search.CategoryGroup
import org.melmevik.oneconfig.internal.ui.search.SettingNode
import org.melmevik.oneconfig.internal.ui.search.SubcategoryGroup
import org.melmevik.oneconfig.internal.ui.search.nodeGroup

/**
 * The Shared tab body rendered in category mode: one
 * [HudCategoryList][org.melmevik.oneconfig.internal.ui.screens.HudCategoryList]
 * rendering every [SharedProperty]'s proxy [Property] as its own row, grouped and nested by
 * category/subcategory off the proxy's `"category"`/`"subcategory"` properties (both
 * defaulting to `"General"`).
 *
 * The proxies are keyed by their [SharedProperty] and recreated whenever the shared set
 * changes. `bySharedProp` maps each proxy back to its `(SharedProperty, proxy)` pair.
 */
@Composable
private fun SharedPropertyRows(huds: List<Hud>, query: String, edits: SharedEdits) {
    // Recompute the shared set whenever the huds or their displayed values change.
    val revision = rememberDisplayRevision(huds)
    val shared = remember(huds, revision) { SharedProperties.find(huds) }
    // With no shared properties nothing is rendered and no proxies are created.
    if (shared.isEmpty()) {
        return
    }
    // Each proxy reports its changes through edits::bump.
    val proxies = remember(shared, edits) { shared.associateWith { it.proxy(edits::bump) } }
    // Disposes every proxy when the map is replaced by a new shared set or the rows leave
    // composition, so stale proxies are not kept after recreation.
    DisposableEffect(proxies) { onDispose { proxies.values.forEach { it.dispose() } } }
    // Rebuilt only when the proxies change, so lookups stay in step with the current map.
    val bySharedProp = remember(proxies) { proxies.entries.associate { (option, proxy) -> proxy to (option to proxy) } }
    val categories =
        remember(proxies) {
            // LinkedHashMap keeps categories and subcategories in the order their first proxy
            // appears, so row order follows the shared set.
            val rawGroups = LinkedHashMap<String, LinkedHashMap<String, MutableList<SettingNode>>>()
            proxies.values.forEach { proxy ->
                val cat = proxy.nodeGroup("category", "General")
                val sub = proxy.nodeGroup("subcategory", "General")
                rawGroups
                    .getOrPut(cat) { LinkedHashMap() }
                    .getOrPut(sub) { mutableListOf() }
                    .add(SettingNode.Leaf(proxy))
            }
            rawGroups.map { (cat, subs) ->
                CategoryGroup(cat, subs.map { (name, nodes) -> SubcategoryGroup(name, nodes) })
            }
        }
    HudCategoryList(categories, query) { entry ->
        categoryEntryContent(bySharedProp, edits, entry)
    }
}
