/*
 * Shows the keybinds page: it gathers keybind groups from every registered config and keybind
 * provider, filters them by the page search query, and lists each group as a section of editable
 * keybind rows. Keybinds rebuilds the groups when either registry's revision changes. It passes
 * them to rememberKeybindSearchResults, which runs searchKeybindGroups on a background dispatcher
 * and publishes the result together with the query it answered. While a query is active, every
 * section is shown expanded and cannot be collapsed. Each row gets its conflict list from one map
 * read per composition of the page.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import java.util.IdentityHashMap
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.ui.v1.components.EmptyState
import org.melmevik.oneconfig.api.ui.v1.components.LoadState
import org.melmevik.oneconfig.api.ui.v1.components.ScrollContainer
import org.melmevik.oneconfig.internal.OneConfigConfig
import org.melmevik.oneconfig.internal.ui.api.ConfigRegistry
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.asRenderText
import org.melmevik.oneconfig.internal.ui.components.blockInteraction
import org.melmevik.oneconfig.internal.ui.components.isEmptyText
import org.melmevik.oneconfig.internal.ui.components.localizedDescription
import org.melmevik.oneconfig.internal.ui.components.localizedTitle
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.components.scrollFade
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.components.settings.Option
import org.melmevik.oneconfig.internal.ui.components.settings.OptionMoreButton
import org.melmevik.oneconfig.internal.ui.components.settings.KeybindConflicts
import org.melmevik.oneconfig.internal.ui.components.settings.optionContextMenu
import org.melmevik.oneconfig.internal.ui.components.settings.rememberChangedFromDefault
import org.melmevik.oneconfig.internal.ui.components.settings.rememberOptionMenu
import org.melmevik.oneconfig.internal.ui.keybind.KeybindEntry
import org.melmevik.oneconfig.internal.ui.keybind.KeybindGroup
import org.melmevik.oneconfig.internal.ui.keybind.KeybindGroupCollapseStore
import org.melmevik.oneconfig.internal.ui.keybind.KeybindProviderRegistry
import org.melmevik.oneconfig.internal.ui.keybind.collectAllKeybindGroups
import org.melmevik.oneconfig.internal.ui.search.SearchCorpus
import org.melmevik.oneconfig.internal.ui.search.SearchDocument
import org.melmevik.oneconfig.internal.ui.search.SearchScope
import org.melmevik.oneconfig.internal.ui.search.searchMatches
import org.melmevik.oneconfig.internal.ui.shell.PageGutter
import org.melmevik.oneconfig.internal.ui.shell.pageSearchQuery
import org.melmevik.oneconfig.internal.ui.shell.rememberRestorableLazyListState
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

@Composable
fun Keybinds() {
    val configRevision = ConfigRegistry.revision
    val configs = ConfigRegistry.configs.toList()
    val providerRevision = KeybindProviderRegistry.revision.intValue
    // Reading both revision counters here and using them as remember keys makes the groups
    // recompute whenever a config or provider registration changes. A changed config list also
    // triggers a recompute.
    val groups = remember(configRevision, providerRevision, configs) { collectAllKeybindGroups() }
    // A keybind changed here is written to its config's file, as on the config's own settings page.
    configs.forEach { config -> ConfigRegistry.findTree(config.id)?.let { tree -> key(config.id) { SaveOnChange(tree, config.id) } } }
    // Trimming keeps surrounding spaces from starting a new search or counting as a non-blank
    // query.
    val query = pageSearchQuery().trim()
    val searchResults = rememberKeybindSearchResults(groups, query)
    val searchedGroups = searchResults.groups
    // With a blank query every group is shown. Otherwise the last finished search result is shown.
    // That may still belong to the previous query until the new search completes. It is null only
    // before any search has finished, and that empty list leads to the Searching... state below.
    val viewGroups = if (query.isBlank()) groups else searchedGroups ?: emptyList()
    val listState = rememberRestorableLazyListState("keybinds", query, searchResults.query)
    val conflictMap = KeybindConflicts.conflictMap()
    val searching = query.isNotBlank()
    ScrollContainer(listState, Modifier.fillMaxSize(), PageGutter) {
        LazyColumn(
            modifier = Modifier.fillMaxSize().scrollFade(listState),
            state = listState,
            contentPadding = PaddingValues(horizontal = PageGutter),
        ) {
            // The keymap receives both the filtered groups and the full set.
            item("keymap") { KeybindKeymap(viewGroups, groups) }
            item("keymap-separator") { keybindsItem() }
            // The empty state has three cases. A blank query means no keybinds exist at all. A
            // null search result means a search is still pending. Anything else means the finished
            // search found nothing.
            if (viewGroups.isEmpty()) {
                item("empty") {
                    Box(Modifier.fillMaxWidth().padding(top = 8.dp).padding(vertical = 32.dp), contentAlignment = Alignment.Center) {
                        when {
                            query.isBlank() -> EmptyState(translated("oneconfig.search.no_keybinds", "No keybinds available."), icon = "keyboard")
                            searchedGroups == null -> EmptyState(translated("oneconfig.search.searching", "Searching..."), state = LoadState.Loading)
                            else -> EmptyState(translated("oneconfig.search.no_keybinds_match", "No keybinds match \"%s\"", query), icon = "search")
                        }
                    }
                }
            }
            viewGroups.forEachIndexed { index, group ->
                val storedCollapsed = KeybindGroupCollapseStore.isCollapsed(group.modId)
                val collapsed = if (searching) false else storedCollapsed
                // The header key includes the config revision, so section items get new identities
                // after any config registry change.
                groupedSection(
                    header = "group:$configRevision:${group.modId}",
                    title = group.modTitle,
                    entries = group.entries,
                    collapsed = collapsed,
                    collapsible = !searching,
                    firstSection = index == 0,
                    spacing = 8.dp,
                    customIcon = group.modIcon,
                    key = KeybindEntry::prop,
                    countLabel = ::keybindCountLabel,
                    onToggle = { KeybindGroupCollapseStore.setCollapsed(group.modId, !storedCollapsed) },
                ) { entry ->
                    key(configRevision, entry.prop) {
                        KeybindRow(
                            entry = entry,
                            conflictsWith = conflictMap[entry.prop].orEmpty(),
                        )
                    }
                }
            }
        }
    }
}

/**
 * The effect restarts whenever the groups or the query change, and a restart cancels any search
 * still running. A blank query publishes null without searching. The query is stored after the
 * groups, so the pair reports which query the groups answered. Before the first run, both values
 * are null.
 */
@Composable
private fun rememberKeybindSearchResults(
    groups: List<KeybindGroup>,
    query: String,
): KeybindSearchResults {
    val groupState = remember { mutableStateOf<List<KeybindGroup>?>(null) }
    val queryState = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(groups, query) {
        groupState.value = if (query.isBlank()) null else withContext(Dispatchers.Default) { searchKeybindGroups(groups, query) }
        queryState.value = query
    }
    return KeybindSearchResults(groupState.value, queryState.value)
}

/**
 * Each entry's property is mapped by reference to its group and entry, so search documents can be
 * traced back to the row they came from. If one property object appears in two groups, the later
 * group wins. The result keeps the input group order rather than search rank.
 */
internal fun searchKeybindGroups(groups: List<KeybindGroup>, query: String): List<KeybindGroup> {
    val owners = IdentityHashMap<Property<*>, KeybindOwner>()
    groups.forEach { group ->
        group.entries.forEach { owners[it.prop] = KeybindOwner(group, it) }
    }

    // This returns null when a document's payload is not a Property or belongs to none of the
    // given groups.
    fun ownerOf(document: SearchDocument<*>): KeybindOwner? = (document.payload as? Property<*>)?.let(owners::get)

    // Hits are bucketed by the owning group's modId. Documents with no owner fall into the null
    // bucket, which is dropped. Within a bucket, only documents that map back to an entry are
    // kept.
    val hits = SearchCorpus.searchGrouped(query, setOf(SearchScope.Keybinds)) { ownerOf(it)?.group?.modId }
        .mapNotNull { (modId, documents) ->
            if (modId == null) null else modId to documents.mapNotNull { ownerOf(it)?.entry }
        }
        .toMap()
    // Lowercasing with the root locale keeps matching independent of the user's default locale.
    val q = query.lowercase(Locale.ROOT)
    // a group matching by title or id keeps all its entries, otherwise only the entries that were hit
    return groups.mapNotNull { group ->
        if (searchMatches(group.modTitle.asRenderText(), q) || searchMatches(group.modId, q)) {
            group
        } else {
            // A group not matched by title or id keeps only its hit entries, and it is dropped
            // when there are none. For example, with groups A (entries x, y) and B (entry z), and
            // a query that hits only x, the result is A with just x, and B is removed.
            hits[group.modId]?.takeIf { it.isNotEmpty() }?.let { group.copy(entries = it) }
        }
    }
}

/**
 * Only a count of exactly 1 uses the singular text. Zero and every other count use the plural
 * form, for example "0 keybinds".
 */
internal fun keybindCountLabel(count: Int): String =
    if (count == 1) {
        translated("oneconfig.keybinds.section.count.one", "1 keybind")
    } else {
        translated("oneconfig.keybinds.section.count", "%s keybinds", count)
    }

/**
 * One row for a keybind property shows an optional icon, the title, description and location, and
 * any conflict warning, then the property's editor and an optional action menu button.
 */
@Composable
private fun KeybindRow(
    entry: KeybindEntry,
    conflictsWith: List<Property<*>>,
) {
    val theme = LocalTheme.current
    val prop = entry.prop
    val display = rememberDisplay(prop)
    // A hidden property renders nothing, so its row takes no space in the section.
    if (display == Property.Display.HIDDEN) return
    // A disabled property stays visible but dimmed. Only its editor is blocked from input, while
    // the context menu stays attached to the whole row.
    val enabled = display != Property.Display.DISABLED
    val menu = rememberOptionMenu(prop)
    val interaction = rememberInteractionSource()
    val hovered by interaction.collectIsHoveredAsState()
    // When the action button is shown, the row's end padding shrinks from 16 to 8 dp to make room
    // for it.
    val showActionButton = OneConfigConfig.showOptionActionButtons
    val revert = rememberChangedFromDefault(prop)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .hoverable(interaction)
            .optionContextMenu(menu)
            .padding(
                start = 16.dp,
                end = if (showActionButton) 8.dp else 16.dp,
                top = 12.dp,
                bottom = 12.dp,
            ),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The text column is dimmed with the same alpha as the editor, so the whole row reads as
        // disabled. An icon is drawn only if the property's "icon" metadata is a String.
        Row(
            modifier = Modifier
                .weight(1f)
                .padding(end = 4.dp)
                .alpha(displayAlpha(display)),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            (prop.getMetadata("icon") as? String)?.let { Icon(it, tint = theme.textColor, modifier = Modifier.size(32.dp)) }
            Column(verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start) {
                Text(
                    text = prop.localizedTitle(),
                    style = theme.typography.headingMedium,
                    color = theme.textColor,
                )
                // The description line is omitted when it is absent or renders as empty text.
                prop.localizedDescription()?.takeIf { !it.isEmptyText() }?.let { description ->
                    Text(
                        text = description,
                        color = theme.textColorSecondary,
                        fontSize = theme.typography.label.fontSize,
                    )
                }
                // The property's category and subcategory are shown as a caption, separated by a
                // slash.
                Text(
                    text = "${entry.category} / ${entry.subcategory}",
                    color = theme.textColorSecondary,
                    fontSize = theme.typography.caption.fontSize,
                )
                if (conflictsWith.isNotEmpty()) {
                    // Conflicting properties are listed by display name, joined with commas, for
                    // example "Conflicts with Zoom, Sprint".
                    val names = conflictsWith.joinToString(", ", transform = KeybindConflicts::displayName)
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon("alert-circle", tint = theme.error, modifier = Modifier.size(12.dp))
                        Text(
                            translated("oneconfig.keybind.conflicts", "Conflicts with %s", names),
                            color = theme.error,
                            fontSize = theme.typography.caption.fontSize,
                        )
                    }
                }
            }
        }
        // The editor gets the same alpha as the text column, and its input is blocked only when
        // the property is disabled.
        Box(Modifier.alpha(displayAlpha(display)).blockInteraction(!enabled)) {
            Option(prop)
        }
        if (showActionButton) {
            // Passing hover and enabled state lets the button react to the pointer over the whole
            // row and reflect whether the option can be edited.
            OptionMoreButton(menu, hovered, changedFromDefault = revert, optionEnabled = enabled)
        }
    }
}

/**
 * A null groups value means there is no search result yet or the query is blank. A null query
 * means no search has been published yet.
 */
private data class KeybindSearchResults(
    val groups: List<KeybindGroup>?,
    val query: String?,
)

/**
 * This links a searched property back to the group and entry it was listed under.
 */
private data class KeybindOwner(
    val group: KeybindGroup,
    val entry: KeybindEntry,
)
