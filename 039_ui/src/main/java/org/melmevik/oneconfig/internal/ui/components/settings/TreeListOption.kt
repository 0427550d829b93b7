/*
 * Renders a TreeList as editable rows and keeps the row state and the list in step in both
 * directions. TreeListOption builds a ListEntriesState whose change callback writes row edits back
 * into the list. rememberTreeListChanges counts change notifications and polls the lists every
 * frame, so edits made elsewhere re-seed the rows. The one-element synced array, shared by the
 * callback and the effect, holds the last entry list both sides agreed on, and it is refreshed
 * after every write or re-seed.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import org.melmevik.design.ui.components.ControlSize
import org.melmevik.design.ui.components.IconButton
import org.melmevik.design.ui.components.control
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.TreeList
import org.melmevik.oneconfig.internal.ui.api.settings.BooleanOptionData
import org.melmevik.oneconfig.internal.ui.api.settings.TreeListOptionData
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.navigation.graph.ModConfigRoute
import org.melmevik.oneconfig.internal.ui.screens.LocalConfigId
import org.melmevik.oneconfig.internal.ui.screens.LocalSubmenuPath
import org.melmevik.oneconfig.internal.ui.screens.rememberDisplay
import org.melmevik.oneconfig.internal.ui.search.entryPath
import org.melmevik.oneconfig.internal.ui.search.rowHead
import org.melmevik.oneconfig.internal.ui.shell.LocalShell

/**
 * Shows a [TreeList] as rows. Each entry can be opened on its own config page, and the
 * entry's row head, if it has one, is shown inline as a switch.
 */
@Composable
fun TreeListOption(data: TreeListOptionData) {
    @Suppress("UNCHECKED_CAST")
    val list = data.list as TreeList<Any>
    val configId = LocalConfigId.current
    val submenuPath = LocalSubmenuPath.current
    val navigation = LocalShell.current.navigation
    val cellEnabled = LocalOptionEnabled.current

    // [synced] holds the last entry list seen from [list]; entries compared by identity.
    // An edit that did not come from this widget re-seeds the row state instead of being replaced.
    val synced = remember(data.prop) { arrayOf<List<Any>>(ArrayList(list.entries())) }
    val boxed = remember(data.prop) {
        // The callback needs the state it belongs to, which exists only once the constructor
        // returns, so any call made before created is assigned is ignored.
        var created: ListEntriesState<Any>? = null
        val rows = ListEntriesState(synced[0]) { values ->
            val owner = created ?: return@ListEntriesState
            // An unchanged list means the edit came from these rows: replace is tried, and if it
            // is refused or the list ends up holding other entries than the rows, the rows are
            // pulled back to the list.
            if (sameEntries(list.entries(), synced[0])) {
                if (!list.replace(values) || !sameEntries(list.entries(), owner.values)) {
                    owner.replace(list.entries())
                }
                synced[0] = ArrayList(list.entries())
            } else {
                // The list moved on since the baseline, so the row edit is dropped and the rows
                // are re-seeded from the list.
                synced[0] = ArrayList(list.entries())
                owner.replace(synced[0])
            }
        }
        created = rows
        rows
    }
    // A remembered list gives rememberTreeListChanges a stable key, so listeners are not
    // re-registered on every recomposition.
    val entryLists = remember(list) { listOf<TreeList<*>>(list) }
    val changes = rememberTreeListChanges(entryLists)
    // Restarts on every revision; the identity check skips writes made by this widget, since the
    // callback has already moved synced to match.
    LaunchedEffect(changes) {
        val current = list.entries()
        if (!sameEntries(current, synced[0])) {
            synced[0] = ArrayList(current)
            boxed.replace(current)
        }
    }

    // An unbounded list is passed on as a max of 0.
    val showMax = list.maxEntries.let { if (it == Int.MAX_VALUE) 0 else it }
    // New entries go through the rows, so they reach the list through the callback above.
    val addCallback = { -> boxed.add(list.newEntry()) }
    ListOptionContainer(
        boxed, reorderable = true, maxEntries = showMax, addText = data.addText,
        onAdd = addCallback,
        minEntries = list.minEntries,
    ) { entry, ctx ->
        val title = list.title(boxed.indexOf(entry.id))
        val openEntry: (() -> Unit)? = configId?.let { id ->
            {
                // The index is looked up on click rather than captured, so a reordered list opens
                // the right entry; an entry no longer in the list gives -1, and nothing happens.
                val position = list.indexOf(entry.value)
                if (position >= 0) navigation.navigate(
                    ModConfigRoute(id, null, entryPath(submenuPath, data.prop, position)),
                )
            }
        }
        Text(
            text = title,
            style = LocalTheme.current.typography.label,
            modifier = Modifier
                .weight(1f)
                .then(
                    if (openEntry != null) Modifier.control(
                        title, openEntry, enabled = cellEnabled,
                    ) else Modifier,
                ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            color = ctx.contentColor,
        )

        // The entry's row head, if any, is drawn inline as a switch.
        val inline = list.treeOf(entry.value)?.rowHead()
        if (inline != null) {
            val state = rememberDisplay(inline)
            // Hidden heads are left out; disabled ones are still drawn, but switched off.
            if (state != Property.Display.HIDDEN) BooleanOption(
                BooleanOptionData(Property.recast<Boolean>(inline), style = BooleanOptionData.Style.Switch),
                enabled = cellEnabled && state != Property.Display.DISABLED,
            )
        }

        // Opens the entry's own config page.
        if (openEntry != null) IconButton(
            icon = "settings",
            contentDescription = translated("oneconfig.list.edit", "Edit"),
            onClick = openEntry,
            enabled = cellEnabled,
            size = ControlSize.Compact,
        )
    }
}

// Entry values are compared by identity: two distinct entries may compare equal and must not
// count as unchanged.
private fun sameEntries(a: List<*>, b: List<*>): Boolean {
    if (a.size != b.size) return false
    // Example: [x] against [y], where x == y but x !== y, is reported as changed.
    for (i in a.indices) if (a[i] !== b[i]) return false
    return true
}

/** A revision counter that ticks whenever one of [lists] reports a change. */
@Composable
fun rememberTreeListChanges(lists: List<TreeList<*>>): Int {
    var revision by remember(lists) { mutableIntStateOf(0) }
    DisposableEffect(lists) {
        // The same Runnable instance is passed to add and remove, so disposal detaches exactly
        // what was attached.
        val listener = Runnable { revision++ }
        lists.forEach { it.addListener(listener) }
        onDispose { lists.forEach { it.removeListener(listener) } }
    }
    // Poll the lists for changes on every frame.
    LaunchedEffect(lists) {
        // The loop ends only when the effect is cancelled, which happens when lists changes or the
        // composable leaves composition.
        while (true) {
            withFrameNanos { lists.forEach { it.pollChanges() } }
        }
    }
    // Returning the state value makes the caller read it, so each tick recomposes the caller and
    // restarts effects keyed on it.
    return revision
}
