package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.melmevik.design.ui.components.Switch
import org.melmevik.design.ui.components.TabItem
import org.melmevik.design.ui.components.TabRow
import org.melmevik.design.ui.components.Text
import org.melmevik.design.ui.components.UiText
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.oneconfig.api.config.v1.ConfigManager
import org.melmevik.oneconfig.api.config.v1.Node
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Tree
import org.melmevik.oneconfig.internal.OneConfigConfig
import org.melmevik.oneconfig.internal.ui.api.ConfigRegistry
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.asRenderText
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.components.settings.LocalOptionEnabled
import org.melmevik.oneconfig.internal.ui.components.settings.LocalOptionWidth
import org.melmevik.oneconfig.internal.ui.components.settings.LocalOptionWidthOrNull
import org.melmevik.oneconfig.internal.ui.components.settings.Option
import org.melmevik.oneconfig.internal.ui.components.settings.OptionMoreButton
import org.melmevik.oneconfig.internal.ui.components.settings.optionContextMenu
import org.melmevik.oneconfig.internal.ui.components.settings.rememberChangedFromDefault
import org.melmevik.oneconfig.internal.ui.components.settings.rememberOptionMenu
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.search.CategoryGroup
import org.melmevik.oneconfig.internal.ui.search.ConfigListEntry
import org.melmevik.oneconfig.internal.ui.search.SettingNode
import org.melmevik.oneconfig.internal.ui.search.buildCategories
import org.melmevik.oneconfig.internal.ui.search.buildSearchIndex
import org.melmevik.oneconfig.internal.ui.shell.LocalShell
import java.util.function.Consumer
import java.util.function.Predicate

/** The id of the config whose settings are shown, for widgets that open pages of it; null outside a config page. */
val LocalConfigId = staticCompositionLocalOf<String?> { null }

/** The submenu path of the settings shown ("a/b"), or null at a config's root. */
val LocalSubmenuPath = staticCompositionLocalOf<String?> { null }

/** The display of [prop] (shown, disabled, hidden), following its changes. */
@Composable
fun rememberDisplay(prop: Property<*>): Property.Display {
    var display by remember(prop) { mutableStateOf(prop.display) }
    DisposableEffect(prop) {
        val listener = Consumer<Property.Display> { display = it }
        prop.addDisplayListener(listener)
        display = prop.display
        onDispose { prop.removeDisplayListener(listener) }
    }
    return display
}

/**
 * The rows of one category: a section per subcategory, titled (and collapsible) but for a lone "General" one, kept
 * collapsed or open under an id of [pageKey].
 */
private fun pageRows(category: CategoryGroup, pageKey: String): List<PageRow> {
    var index = 0
    val lone = category.subcategories.size == 1
    return category.subcategories.map { sub ->
        PageRow.Section(
            "$pageKey/${category.name}/${sub.name}",
            sub.name.takeUnless { lone && it == "General" },
            sub.nodes.map { ConfigListEntry.Item(it, category.name, index++) },
        )
    }
}

/** The list key of the [itemIndex]-th option of the section that is the page's [rowIndex]-th row. */
internal fun sectionItemKey(rowIndex: Int, itemIndex: Int): String = "item:$rowIndex/$itemIndex"

/**
 * The keys of the page's list in order, as [ConfigScreen] lays it out from [rows]: the header (with the mod's switch),
 * a mod list selector, then each row (a heading; a section's title, then its options unless it is collapsed). While a
 * search is shown ([hasSearch]) the list holds its results instead of the rows.
 */
internal fun pageListKeys(rows: List<PageRow>, hasHeader: Boolean, modListSelector: Boolean, hasSearch: Boolean): List<String> = buildList {
    if (hasHeader) add("header")
    if (modListSelector) add("mod-list-selector")
    if (hasSearch) return@buildList
    rows.forEachIndexed { i, row ->
        when (row) {
            is PageRow.Heading -> add("heading:$i")
            is PageRow.Section -> {
                if (row.title != null) add("section:$i")
                if (!SectionCollapse.isCollapsed(row.id)) row.items.indices.forEach { add(sectionItemKey(i, it)) }
            }
        }
    }
}

/** Whether [node] is [target] or holds it. */
internal fun holds(node: SettingNode, target: Any): Boolean = when (node) {
    is SettingNode.Leaf -> node.prop === target
    is SettingNode.Accordion -> node.tree === target || node.head === target || node.body.any { it === target }
    is SettingNode.Submenu -> node.tree === target
}

/** Every property of [tree] and its subtrees. */
private fun Tree.allProperties(): List<Property<*>> = buildList {
    onAll { _, node ->
        when (node) {
            is Property<*> -> add(node)
            is Tree -> addAll(node.allProperties())
        }
    }
}

/**
 * The settings of a config tree: its categories as tabs, each listing its subcategories and options, every option
 * with the widget its visualizer draws. [locked] (the mod is off) disables every option but the mod's own
 * [toggle], shown on top. A change is written to the config's file half a second after the last edit and when the
 * page is left. A search jump planted on the navigation opens the option's category, scrolls to it and
 * highlights it. While the shell's search bar holds a query, the options matching it are listed instead.
 *
 * @param id the config's id (its tree is the one saved); null saves [tree] itself
 * @param submenu the submenu path [tree] stands for, handed to widgets opening deeper submenus
 */
@Composable
fun ConfigScreen(
    tree: Tree,
    initialCategory: String? = null,
    pageKey: String = tree.id ?: "",
    locked: Boolean = false,
    toggle: Property<Boolean>? = null,
    id: String? = null,
    submenu: String? = null,
    header: (@Composable () -> Unit)? = null,
) {
    val categories = remember(tree) { buildCategories(tree) }
    var selected by remember(tree, initialCategory) {
        mutableStateOf(categories.firstOrNull { it.name == initialCategory }?.name ?: categories.firstOrNull()?.name)
    }
    val listState = rememberLazyListState()
    val highlight = remember { JumpHighlight() }
    val scope = rememberCoroutineScope()
    val navigation = LocalShell.current.navigation

    SaveOnChange(tree, id)

    val current = categories.firstOrNull { it.name == selected }
    val rows = remember(current, pageKey) { current?.let { pageRows(it, pageKey) }.orEmpty() }
    // The page's header and the mod's own switch share the list's first row.
    val top: (@Composable () -> Unit)? = if (header == null && toggle == null) null else {
        {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                header?.invoke()
                if (toggle != null) {
                    SettingRow(toggle, translated("oneconfig.modconfig.enabled", "Enabled"), enabled = true) {
                        val on = rememberValue(toggle)
                        Switch(checked = on == true, onCheckedChange = { toggle.set(it) })
                    }
                }
            }
        }
    }
    // While the shell's search bar holds a query, the page lists the options of this config that match it.
    val query = LocalShell.current.search.query

    // A search result planted a jump to one of these options: open its category, then its section, scroll it into
    // view and highlight it.
    val jump = navigation.pendingJump
    LaunchedEffect(jump, rows) {
        val target = jump ?: return@LaunchedEffect
        val category = categories.firstOrNull { c -> c.subcategories.any { s -> s.nodes.any { holds(it, target) } } }
            ?: return@LaunchedEffect
        // the rows of the option's category take the jump once it is open
        if (category.name != selected) {
            selected = category.name
            return@LaunchedEffect
        }
        jumpToOption(target, rows, top, query, scope, navigation, listState, pageKey, highlight)
    }
    val index = remember(categories, id) { buildSearchIndex(categories, null, id?.let { ConfigRegistry.findById(it) }) }
    val found = remember(query, index) {
        if (id == null || query.isBlank()) null
        else searchResults(query, id, index).keys.mapIndexed { i, row -> ConfigListEntry.Item(row.node, row.category, i) }
    }
    // The widgets' width (a slider's track, a text field) follows the page's: two fifths of it, at most 300dp.
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val optionWidth = (maxWidth * 0.4f).coerceAtMost(300.dp)
        CompositionLocalProvider(LocalConfigId provides id, LocalSubmenuPath provides submenu, LocalOptionWidth provides optionWidth, LocalOptionWidthOrNull provides optionWidth) {
            Column(Modifier.fillMaxSize()) {
                if (categories.size > 1 && found == null) {
                    TabRow(
                        tabs = categories.map { TabItem(it.name, UiText.literal(it.name)) },
                        selected = selected ?: categories.first().name,
                        onSelect = { selected = it },
                        modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp),
                        fill = false,
                    )
                }
                LazyColumn(
                    Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(horizontal = 24.dp, vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    if (top != null) item(key = "header") { top() }
                    if (found?.isEmpty() == true) {
                        item(key = "no-results") {
                            Text(translated("oneconfig.search.no_results", "No options match \"%s\".", query), color = PolyTheme.current.textColorSecondary)
                        }
                    }
                    if (categories.isEmpty()) {
                        item(key = "empty") {
                            Text(translated("oneconfig.modconfig.empty", "This config has no options."), color = PolyTheme.current.textColorSecondary)
                        }
                    }
                    if (found != null) {
                        items(found, key = { it.key }) { entry ->
                            CompositionLocalProvider(LocalOptionEnabled provides !locked) {
                                ConfigListRow(entry, highlight)
                            }
                        }
                    } else {
                        rows.forEachIndexed { i, row ->
                            if (row !is PageRow.Section) return@forEachIndexed
                            val collapsed = SectionCollapse.isCollapsed(row.id)
                            if (row.title != null) {
                                item(key = "section:$i") { SubcategoryHeader(row.title, collapsed) { SectionCollapse.toggle(row.id) } }
                            }
                            if (!collapsed) {
                                row.items.forEachIndexed { j, entry ->
                                    item(key = sectionItemKey(i, j)) {
                                        CompositionLocalProvider(LocalOptionEnabled provides !locked) {
                                            ConfigListRow(entry, highlight)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/** The current value of [prop], following its writes. */
@Composable
private fun rememberValue(prop: Property<*>): Any? {
    var value by remember(prop) { mutableStateOf(prop.get()) }
    DisposableEffect(prop) {
        val callback = Predicate<Any?> { value = it; false }
        val typed: Property<Any?> = Property.recast(prop)
        typed.addCallback(callback)
        onDispose { typed.removeCallback(callback) }
    }
    return value
}

/**
 * Writes the config to its file when its options change (after half a second without further edits) and when the
 * page is left with unsaved edits. A value a callback refused is not set, so the file keeps the last good one.
 */
@Composable
internal fun SaveOnChange(tree: Tree, id: String?) {
    var edits by remember(tree) { mutableIntStateOf(0) }
    var saved by remember(tree) { mutableIntStateOf(0) }
    val save = remember(tree, id) {
        {
            val root = id?.let { ConfigRegistry.findTree(it) } ?: tree
            ConfigManager.active().save(root)
        }
    }
    DisposableEffect(tree) {
        val props = tree.allProperties()
        // Runs before the value is set: the save below waits for the write and leaves a refused value out.
        val callback = Predicate<Any?> { edits++; false }
        props.forEach { Property.recast<Any?>(it).addCallback(callback) }
        onDispose {
            props.forEach { Property.recast<Any?>(it).removeCallback(callback) }
            if (edits != saved) save()
        }
    }
    LaunchedEffect(edits) {
        if (edits == saved) return@LaunchedEffect
        delay(500)
        save()
        saved = edits
    }
}

@Composable
private fun ConfigListRow(entry: ConfigListEntry, highlight: JumpHighlight) {
    when (entry) {
        is ConfigListEntry.CategoryHeader -> CategoryHeader(entry.title)
        is ConfigListEntry.SubcategoryHeader -> SubcategoryHeader(entry.title, collapsed = false, onToggle = null)
        is ConfigListEntry.Item -> when (val node = entry.node) {
            is SettingNode.Leaf -> Highlighted(node.prop, highlight) { OptionRow(node.prop) }
            is SettingNode.Accordion -> Highlighted(node.tree, highlight) { AccordionRow(node, highlight) }
            is SettingNode.Submenu -> Unit
        }
    }
}

@Composable
private fun Highlighted(target: Any, highlight: JumpHighlight, content: @Composable () -> Unit) {
    val on = highlight.target === target
    val tint = PolyTheme.accent
    Box {
        content()
        // drawn over the row, whose own background would hide a tint behind it
        if (on) Box(Modifier.matchParentSize().background(tint.copy(alpha = 0.25f * highlight.strength.value), PolyTheme.shapes.medium))
    }
}

@Composable
private fun CategoryHeader(title: String) {
    Text(title, style = PolyTheme.typography.heading, modifier = Modifier.padding(top = 12.dp, bottom = 4.dp))
}

/** A subcategory's title; a click on it ([onToggle]) folds its options away or opens them again. */
@Composable
private fun SubcategoryHeader(title: String, collapsed: Boolean, onToggle: (() -> Unit)?) {
    val theme = PolyTheme.current
    Row(
        Modifier.then(if (onToggle != null) Modifier.clickable(onClick = onToggle) else Modifier).padding(top = 10.dp, bottom = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, style = PolyTheme.typography.label, color = theme.textColorSecondary)
        if (onToggle != null) Icon(if (collapsed) "chevron-right" else "down", modifier = Modifier.padding(start = 6.dp))
    }
}

/** An option as a row: title and description on the left, its widget on the right; hidden options take no row. */
@Composable
private fun OptionRow(prop: Property<*>) {
    val display = rememberDisplay(prop)
    if (display == Property.Display.HIDDEN) return
    val enabled = LocalOptionEnabled.current && display != Property.Display.DISABLED
    SettingRow(prop, prop.title?.asRenderText() ?: prop.id ?: "", enabled) { Option(prop) }
}

/** An option's row: its title and description, its [control], and the option's menu (right-click, or the trailing more button). */
@Composable
private fun SettingRow(prop: Property<*>, title: String, enabled: Boolean, control: @Composable () -> Unit) {
    val theme = PolyTheme.current
    val menu = rememberOptionMenu(prop)
    val interaction = rememberInteractionSource()
    val hovered by interaction.collectIsHoveredAsState()
    Row(
        Modifier.fillMaxWidth().heightIn(min = 44.dp).background(theme.componentBackground, theme.shapes.medium)
            .hoverable(interaction).optionContextMenu(menu).padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f).alpha(if (enabled) 1f else theme.disabledAlpha)) {
            Text(title, style = theme.typography.body)
            prop.description?.takeIf { it.isNotBlank() }?.let {
                Text(it, style = theme.typography.small, color = theme.textColorSecondary)
            }
        }
        Spacer(Modifier.width(16.dp))
        // the widget takes at most seven tenths of the row, so a wide one leaves its title room
        Box(Modifier.weight(2.4f, fill = false)) {
            CompositionLocalProvider(LocalOptionEnabled provides enabled) { control() }
        }
        if (OneConfigConfig.showOptionActionButtons) {
            OptionMoreButton(menu, hovered, Modifier.padding(start = 8.dp), rememberChangedFromDefault(prop), enabled)
        }
    }
}

/** A subtree as a collapsible group, with its on/off switch (if the config marks one) in the header. */
@Composable
private fun AccordionRow(node: SettingNode.Accordion, highlight: JumpHighlight) {
    val theme = PolyTheme.current
    var collapsed by remember(node.tree) { mutableStateOf(node.tree.getMetadata<Boolean?>("collapsed") ?: false) }
    LaunchedEffect(highlight.target) {
        if (highlight.target != null && holds(node, highlight.target!!)) collapsed = false
    }
    val headOn = node.head?.let { rememberValue(it) }
    Column(Modifier.fillMaxWidth().background(theme.componentBackground, theme.shapes.medium)) {
        Row(
            Modifier.fillMaxWidth().clickable { collapsed = !collapsed }.padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(if (collapsed) "chevron-right" else "down", modifier = Modifier.padding(end = 8.dp))
            Column(Modifier.weight(1f)) {
                Text(node.tree.title?.asRenderText() ?: node.tree.id ?: "", style = theme.typography.body)
                node.tree.description?.takeIf { it.isNotBlank() }?.let {
                    Text(it, style = theme.typography.small, color = theme.textColorSecondary)
                }
            }
            node.head?.let { head ->
                // the head (a master toggle) names no visualizer: it is drawn as the group's switch
                Switch(checked = headOn == true, onCheckedChange = { Property.recast<Boolean>(head).set(it) }, enabled = LocalOptionEnabled.current)
            }
        }
        if (!collapsed) {
            val bodyEnabled = node.head == null || headOn == true
            Column(Modifier.padding(start = 12.dp, end = 4.dp, bottom = 8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                for (prop in node.body) {
                    CompositionLocalProvider(LocalOptionEnabled provides (LocalOptionEnabled.current && bodyEnabled)) {
                        Highlighted(prop, highlight) { OptionRow(prop) }
                    }
                }
            }
        }
    }
}
