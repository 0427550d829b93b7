package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import org.melmevik.oneconfig.internal.ui.api.ConfigRegistry
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.asRenderText
import org.melmevik.oneconfig.internal.ui.components.settings.LocalOptionEnabled
import org.melmevik.oneconfig.internal.ui.components.settings.LocalOptionWidth
import org.melmevik.oneconfig.internal.ui.components.settings.LocalOptionWidthOrNull
import org.melmevik.oneconfig.internal.ui.components.settings.Option
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.search.CategoryGroup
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

/** One row of the settings list. */
sealed interface ConfigListEntry {
    val key: String

    class CategoryHeader(val title: String) : ConfigListEntry {
        override val key get() = "category:$title"
    }

    class SubcategoryHeader(val title: String, val category: String) : ConfigListEntry {
        override val key get() = "subcategory:$category/$title"
    }

    class Item(val node: SettingNode, val category: String, val index: Int) : ConfigListEntry {
        override val key get() = "item:$category/$index"
    }
}

/** The rows of one category: a header per subcategory (but a lone "General" one), then its settings. */
private fun listEntries(category: CategoryGroup): List<ConfigListEntry> = buildList {
    var index = 0
    val lone = category.subcategories.size == 1
    for (sub in category.subcategories) {
        if (!lone || sub.name != "General") add(ConfigListEntry.SubcategoryHeader(sub.name, category.name))
        for (node in sub.nodes) add(ConfigListEntry.Item(node, category.name, index++))
    }
}

/** Whether [node] is [target] or holds it. */
private fun holds(node: SettingNode, target: Any): Boolean = when (node) {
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

    // A search result planted a jump to one of these options: open its category and scroll it into view.
    val jump = navigation.pendingJump
    LaunchedEffect(jump, categories) {
        val target = jump ?: return@LaunchedEffect
        val category = categories.firstOrNull { c -> c.subcategories.any { s -> s.nodes.any { holds(it, target) } } }
            ?: return@LaunchedEffect
        selected = category.name
        val index = listEntries(category).indexOfFirst { it is ConfigListEntry.Item && holds(it.node, target) }
        navigation.consumeJump(target)
        scope.launch {
            val offset = (if (header != null) 1 else 0) + (if (toggle != null) 1 else 0)
            runCatching { listState.scrollToItem((index + offset).coerceAtLeast(0)) }
            highlight.play(target)
        }
    }

    val current = categories.firstOrNull { it.name == selected }
    // While the shell's search bar holds a query, the page lists the options of this config that match it.
    val query = LocalShell.current.search.query
    val index = remember(categories, id) { buildSearchIndex(categories, null, id?.let { ConfigRegistry.findById(it) }) }
    val found = remember(query, index) {
        if (id == null || query.isBlank()) null
        else searchResults(query, id, index).keys.mapIndexed { i, row -> ConfigListEntry.Item(row.node, row.category, i) }
    }
    val entries = remember(current, found) { found ?: current?.let(::listEntries).orEmpty() }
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
                    if (header != null) item(key = "header") { header() }
                    if (toggle != null) {
                        item(key = "toggle") {
                            SettingRow(toggle, translated("oneconfig.modconfig.enabled", "Enabled"), enabled = true) {
                                val on = rememberValue(toggle)
                                Switch(checked = on == true, onCheckedChange = { toggle.set(it) })
                            }
                        }
                    }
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
                    items(entries, key = { it.key }) { entry ->
                        CompositionLocalProvider(LocalOptionEnabled provides !locked) {
                            ConfigListRow(entry, highlight)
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
        is ConfigListEntry.SubcategoryHeader -> SubcategoryHeader(entry.title)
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
    Box(if (on) Modifier.background(tint.copy(alpha = 0.25f * highlight.strength.value), PolyTheme.shapes.medium) else Modifier) {
        content()
    }
}

@Composable
private fun CategoryHeader(title: String) {
    Text(title, style = PolyTheme.typography.heading, modifier = Modifier.padding(top = 12.dp, bottom = 4.dp))
}

@Composable
private fun SubcategoryHeader(title: String) {
    Text(title, style = PolyTheme.typography.label, color = PolyTheme.current.textColorSecondary, modifier = Modifier.padding(top = 10.dp, bottom = 2.dp))
}

/** An option as a row: title and description on the left, its widget on the right; hidden options take no row. */
@Composable
private fun OptionRow(prop: Property<*>) {
    val display = rememberDisplay(prop)
    if (display == Property.Display.HIDDEN) return
    val enabled = LocalOptionEnabled.current && display != Property.Display.DISABLED
    SettingRow(prop, prop.title?.asRenderText() ?: prop.id ?: "", enabled) { Option(prop) }
}

@Composable
private fun SettingRow(prop: Property<*>, title: String, enabled: Boolean, control: @Composable () -> Unit) {
    val theme = PolyTheme.current
    Row(
        Modifier.fillMaxWidth().heightIn(min = 44.dp).background(theme.componentBackground, theme.shapes.medium).padding(horizontal = 14.dp, vertical = 8.dp),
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
