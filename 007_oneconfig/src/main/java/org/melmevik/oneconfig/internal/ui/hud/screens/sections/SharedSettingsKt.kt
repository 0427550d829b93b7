package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.internal.ui.screens.HudCategoryList
import org.melmevik.oneconfig.internal.ui.search.CategoryGroup
import org.melmevik.oneconfig.internal.ui.search.SettingNode
import org.melmevik.oneconfig.internal.ui.search.SubcategoryGroup
import org.melmevik.oneconfig.internal.ui.search.nodeGroup

/**
 * Shows one shared choice as a labeled control.
 *
 * The shown value is the resolved single value, or the first hud's value when
 * the selected huds disagree.
 *
 * @param option The shared choice definition to display and edit.
 * @param huds The hud configurations affected by the shared choice value.
 * @param edits The shared edit tracker passed to the selection handler.
 * @param width Width passed to the choice control.
 */
@Composable
private fun <E> SharedChoiceControl(option: SharedChoice<E>, huds: List<Hud>, edits: SharedEdits, width: Dp) {
    val value = option.resolve(huds)
    val mixed = value.isMixed()
    val single = (value as? SharedValue.Single)
    // When the huds disagree this reads the first hud, so an empty list throws
    // NoSuchElementException unless the resolved value is single.
    val shown = single?.value ?: option.read(huds.first())
    // This is -1 when the shown value is not among option.values.
    val selected = option.values.indexOf(shown)
    // Keyed on all three inputs so the callback never writes to a stale hud list or tracker.
    val onSelect: (Int) -> Unit = remember(option, huds, edits) {
        { selected ->
            val chosen = option.values.getOrNull(selected)
            // getOrNull drops out-of-range indices such as -1, so nothing is written or bumped.
            if (chosen != null) {
                option.write(huds, chosen)
                // The bump comes after the write so the tracker only counts applied changes.
                edits.bump()
            }
        }
    }

    val icon = option.icon
    LabeledControl(
        label = option.label,
        mixed = mixed
    ) {
        sharedChoiceContent(
            option = option,
            mixed = mixed,
            selected = selected,
            onSelect = onSelect,
            icon = icon,
            width = width
        )
    }
}

/**
 * Tracks a UI-only display revision counter for one hud list.
 *
 * The counter is reset when the hud list changes and is maintained by a
 * disposable effect keyed on the hud list.
 *
 * @param huds The hud configurations whose revision is tracked.
 * @return The current display revision value.
 */
@Composable
private fun rememberDisplayRevision(huds: List<Hud>): Int {
    // Keyed on huds, so a new list starts again at 0.
    val revision = remember(huds) { mutableIntStateOf(0) }
    DisposableEffect(huds) {
        rememberDisplayRevisionEffect(huds, revision, this)
    }
    return rememberDisplayRevisionValue(revision)
}

/**
 * Shows the properties shared by the selected hud configurations, grouped by
 * category and subcategory and filtered by the search query.
 *
 * @param huds The selected hud configurations.
 * @param query The currently entered search filter for settings and categories.
 * @param edits The shared edit tracker bumped by the property proxies.
 */
@Composable
private fun SharedPropertyRows(huds: List<Hud>, query: String, edits: SharedEdits) {
    val revision = rememberDisplayRevision(huds)
    // Including revision in the key re-runs the lookup whenever the revision changes, even for the
    // same list.
    val shared = remember(huds, revision) { SharedProperties.find(huds) }
    if (shared.isEmpty()) return
    // One proxy per shared property; each proxy bumps the edit tracker.
    val proxies = remember(shared, edits) {
        shared.associateWith { p ->
            p.proxy { edits.bump() }
        }
    }
    // Keyed on proxies, so it is disposed and rerun whenever the proxy map is rebuilt.
    DisposableEffect(proxies) {
        sharedPropertyRowsEffect(proxies, this)
    }
    // Proxy to its shared property and the proxy itself.
    val bySharedProp = remember(proxies) {
        proxies.entries.associate { it.value to (it.key to it.value) }
    }
    // Group the proxies by category and subcategory, defaulting to "General".
    val categories = remember(proxies) {
        // Linked maps keep categories and subcategories in the order their first proxy appears.
        val tree = linkedMapOf<String, LinkedHashMap<String, MutableList<SettingNode>>>()
        proxies.values.forEach { proxy ->
            val category = proxy.nodeGroup("category", "General")
            val subcategory = proxy.nodeGroup("subcategory", "General")
            tree.getOrPut(category) { linkedMapOf() }
                .getOrPut(subcategory) { mutableListOf() }
                .add(SettingNode.Leaf(proxy))
        }
        tree.map { (category, subcategories) ->
            CategoryGroup(category, subcategories.map { SubcategoryGroup(it.key, it.value) })
        }
    }
    HudCategoryList(groups = categories, query = query) { entry ->
        sharedPropertyRowsEntry(
            bySharedProp = bySharedProp,
            edits = edits,
            entry = entry
        )
    }
}
