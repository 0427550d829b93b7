/*
 * Shows a settings list for the properties that a group of HUDs have in common. A revision
 * counter, driven by the Hud revision listener, makes the shared set be found again when the HUDs
 * change. Each shared option gets a proxy that bumps the SharedEdits on change. The proxies are
 * grouped by category for HudCategoryList and freed when the set is replaced.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.internal.ui.screens.HudCategoryList
import org.melmevik.oneconfig.internal.ui.search.CategoryGroup
import org.melmevik.oneconfig.internal.ui.search.SettingNode
import org.melmevik.oneconfig.internal.ui.search.SubcategoryGroup
import org.melmevik.oneconfig.internal.ui.search.nodeGroup

// Counter that changes while the given HUDs are displayed, so dependent state gets recomputed.
@Composable
private fun rememberDisplayRevision(huds: List<Hud>): Int {
    val revision = remember(huds) { mutableIntStateOf(0) }
    DisposableEffect(huds) {
        // Takes only a revision at least as new as the one reported, so the stored value cannot
        // move backwards.
        val listener = { rev: Int -> if (Hud.displayRevision >= rev) revision.intValue = Hud.displayRevision }
        Hud.onRevision(listener)
        // Removes the listener when the HUD list changes or leaves composition, so a stale list
        // never updates this state.
        onDispose { Hud.offRevision(listener) }
    }
    return revision.intValue
}

@Suppress("UNCHECKED_CAST")
@Composable
private fun SharedPropertyRows(huds: List<Hud>, query: String, edits: SharedEdits) {
    val rev = rememberDisplayRevision(huds)
    // Keying on rev makes the search run again after each revision update, not only when the list
    // changes.
    val shared = remember(huds, rev) { SharedProperties.find(huds) }
    if (shared.isEmpty()) return
    val proxies = remember(shared, edits) {
        shared.associateWith { def -> def.proxy { edits.bump() } }
    }
    // Frees every proxy when the proxy map is rebuilt or the rows leave composition.
    DisposableEffect(proxies) { onDispose { proxies.values.forEach { it.free() } } }
    // Maps each rendered proxy back to its option, so a row can find its defaults and sharer.
    val bySharedProp = remember(proxies) {
        proxies.entries.associate { (option, proxy) -> proxy to (option to proxy) }
    }
    val categories = remember(proxies) {
        // LinkedHashMap keeps first-seen order: proxies in categories A, B, A give group A with
        // two leaves, then B.
        val byCategory = LinkedHashMap<String, LinkedHashMap<String, MutableList<SettingNode>>>()
        proxies.values.forEach { proxy ->
            val category = proxy.nodeGroup("category", "General")
            val subcategory = proxy.nodeGroup("subcategory", "General")
            byCategory.getOrPut(category) { LinkedHashMap() }
                .getOrPut(subcategory) { mutableListOf() }
                .add(SettingNode.Leaf(proxy))
        }
        byCategory.map { (category, subcats) ->
            CategoryGroup(category, subcats.map { (name, nodes) -> SubcategoryGroup(name, nodes) })
        }
    }
    HudCategoryList(categories = categories, query = query) { entry ->
        if (!entry.property.isVisible) return@HudCategoryList
        // Rows whose property is not one of these proxies are skipped.
        val (option, proxy) = bySharedProp[entry.property] ?: return@HudCategoryList
        // The proxy value may be wrapped in an Optional; it is unwrapped, then cast to Boolean.
        val sharedOn = option.sharer(proxy.get().let { v -> (if (v is sh.hit.hiton.Optional<*>) v.value else v) as Boolean })
        // The row counts as modified as soon as any backing property differs from its default.
        val allAtDefault = option.properties.all {
            Hit.equals(it.property.get().value, option.defaults[it.property])
        }
        PropertyLeaf(
            property = proxy,
            modified = !allAtDefault,
            showDefaultIndicator = false,
            onDefault = option.defaults.takeIf { !allAtDefault }?.let { defaults ->
                { option.sharer.cascade(option.properties.entries.associate { (target, holderProp) ->
                    val pair = bySharedProp[holderProp]
                    // Backing properties that have their own proxy take its current value; the
                    // others take their converted default.
                    val value = if (pair != null) (pair.second.get() as? sh.hit.hiton.Optional<*>)?.value else target.convert(defaults[target])
                    holderProp to value
                }); edits.bump() }
            },
            cascadeSource = if (!sharedOn) {
                // The cascade source is offered only when sharing is off.
                CascadeSourceInfo(option.sharer(false), true)
            } else {
                null
            },
            onCascade = if (!sharedOn) {
                { option.sharer.cascade(option.properties.entries.associate { it.value to (it.key.get() as? sh.hit.hiton.Optional<*>)?.value }); edits.bump() }
            } else null,
        )
    }
}
