/*
 * Builds the screen for adding or updating a mod through Hotwire, picked from a Modrinth search,
 * from the list of available updates or from a jar on disk. HotwireAdd holds the screen's preview
 * state and shows one of two views: when nothing is loading or planned, the view for the chosen
 * source; otherwise the plan card. Each source hands its choice to a callback that goes through
 * reviewer into review. review tags the request, resolves an icon and loads the JarPlan on the IO
 * dispatcher. The request counter in that shared state ties each background load to the request
 * that started it, so leavePreview, a source switch or a bridge revision change makes older
 * results be thrown away.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.nio.file.Path
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.future.await
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.api.ui.v1.a11y.Announce
import org.melmevik.oneconfig.api.ui.v1.api.TinyFdApi
import org.melmevik.oneconfig.api.ui.v1.components.Card
import org.melmevik.oneconfig.api.ui.v1.components.Chip
import org.melmevik.oneconfig.api.ui.v1.components.ControlStyle
import org.melmevik.oneconfig.api.ui.v1.components.EmptyState
import org.melmevik.oneconfig.api.ui.v1.components.IconButton
import org.melmevik.oneconfig.api.ui.v1.components.LoadState
import org.melmevik.oneconfig.api.ui.v1.components.ProgressBar
import org.melmevik.oneconfig.api.ui.v1.components.ScrollContainer
import org.melmevik.oneconfig.api.ui.v1.components.TextButton
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.shell.PageGutter
import org.melmevik.oneconfig.internal.ui.shell.pageSearchQuery
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.UITheme
import org.melmevik.oneconfig.internal.ui.themes.localTheme

@Composable
internal fun HotwireAdd() {
    // Without a bridge instance nothing on this screen can work, so only the unavailable notice is
    // shown.
    val bridge = HotwireBridge.instance
    if (bridge == null) {
        HotwireUnavailable()
        return
    }

    // A pending opening prompt takes over the whole screen until it is dismissed.
    val revision = HotwireBridge.revision
    // Keyed on the bridge revision, so the prompt is read again on each revision; dismissing it
    // only clears this local copy until the revision moves on.
    val prompt = remember(revision) { mutableStateOf(bridge.openingPrompt()) }
    prompt.value?.let { text ->
        OpeningPromptCard(text, remember(prompt) { { prompt.value = null } })
        return
    }

    val scope = rememberCoroutineScope()
    // Only decides which source view is shown; it does not reset itself when a plan card replaces
    // that view, so Back returns to the same source.
    val source = remember { mutableStateOf(AddSource.Modrinth) }
    // Hoisted so the catalog keeps its state while the plan card replaces the source view.
    val browse = remember { ModrinthBrowse() }
    // True from the start of review until its load finishes; while true the plan card shows the
    // download and checking progress.
    val reading = remember { mutableStateOf(false) }
    // The loaded plan; non-null together with reading is what switches the screen from the source
    // view to the plan card.
    val plan = remember { mutableStateOf<HotwireBridge.JarPlan?>(null) }
    val icon = remember { mutableStateOf<String?>(null) }
    // Request counter: every leavePreview increments it and every background step of review
    // compares its captured id against it, so only the newest request may write state.
    val request = remember { mutableIntStateOf(0) }
    // Tag of the current preview, made by HotwireBridge.newTag in review and used to pause or stop
    // that preview's downloads.
    val tag = remember { mutableStateOf("") }
    // Set by the first press of a plan action; an unstarted preview is dropped on revision change,
    // a started one is kept.
    val started = remember { mutableStateOf(false) }
    val currentRevision = HotwireBridge.revision
    // The revision the screen last saw or the one review started its preview under, compared
    // against the live revision below.
    val mounted = remember { mutableIntStateOf(currentRevision) }

    // The effect result is HotwireDisposeEffect, so leaving the screen stops this tag's downloads
    // and cancels a pending plan.
    DisposableEffect(Unit) {
        HotwireDisposeEffect(bridge, reading, tag, plan)
    }

    // A bridge revision change drops a preview that has not been started yet.
    LaunchedEffect(currentRevision) {
        // Example: a plan is loaded under revision 4 (mounted is 4); the bridge moves to 5 before
        // any action is pressed, so the preview is dropped; had an action been pressed, started
        // keeps it on screen.
        if (currentRevision != mounted.intValue && !started.value && (reading.value || plan.value != null)) {
            leavePreview(request, bridge, reading, tag, plan, started)
        }
        // Always updated, so the next revision change is measured from this one.
        mounted.intValue = currentRevision
    }

    Column(verticalArrangement = Arrangement.spacedBy(19.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = PageGutter),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Each source chip goes through show, so switching source also drops any preview and
            // invalidates its request.
            Chip(
                label = translated("oneconfig.page.hotwire.source.modrinth", "Modrinth"),
                selected = source.value == AddSource.Modrinth,
                onClick = remember(bridge) { { show(request, bridge, reading, tag, plan, started, source, AddSource.Modrinth) } },
                icon = "search",
            )
            Chip(
                label = translated("oneconfig.page.hotwire.source.updates", "Updates"),
                selected = source.value == AddSource.Updates,
                onClick = remember(bridge) { { show(request, bridge, reading, tag, plan, started, source, AddSource.Updates) } },
                icon = "refresh",
            )
            Chip(
                label = translated("oneconfig.page.hotwire.source.file", "From file"),
                selected = source.value == AddSource.File,
                onClick = remember(bridge) { { show(request, bridge, reading, tag, plan, started, source, AddSource.File) } },
                icon = "folder",
            )
            // Pushes the downloads chip to the end of the row.
            Spacer(Modifier.weight(1f))
            // An action chip rather than a source: it is never shown selected and only asks the
            // bridge to open the downloads folder.
            Chip(
                label = translated("oneconfig.page.hotwire.downloads_folder", "Downloads folder"),
                selected = false,
                onClick = remember(bridge) { bridge::openDownloads },
                icon = "external-link",
            )
        }
        // Checked before the source: a loading or loaded plan hides the source view entirely.
        if (reading.value || plan.value != null) {
            // Marks the plan as started and reports whether this was the first start.
            val confirm = remember { { val first = !started.value; started.value = true; first } }
            // Back goes through leavePreview, which invalidates the request, cancels the plan and
            // clears started.
            val back = remember(bridge) { { leavePreview(request, bridge, reading, tag, plan, started) } }
            PlanCard(bridge, reading.value, plan.value, icon.value, tag.value, started.value, confirm, back)
        } else {
            when (source.value) {
                AddSource.Modrinth -> {
                    // The lambdas are remembered on bridge and scope only; the states they capture
                    // are remembered objects, so they stay the same between recompositions.
                    val onHit = remember(bridge, scope) {
                        { hit: HotwireBridge.StoreHit -> storeHitCallback(bridge, scope, reading, plan, request, tag, started, mounted, icon, hit) }
                    }
                    val onUpdate = remember(bridge, scope) {
                        { update: HotwireBridge.StoreUpdate, hit: HotwireBridge.StoreHit -> storeUpdateCallback(bridge, scope, reading, plan, request, tag, started, mounted, icon, update, hit) }
                    }
                    // browse is passed in from above, so its hits, paging and scroll position
                    // survive while the plan card is shown.
                    ModrinthSource(bridge, browse, onHit, onUpdate)
                }
                AddSource.Updates -> {
                    val onUpdate = remember(bridge, scope) {
                        { update: HotwireBridge.StoreUpdate -> updatesCallback(bridge, scope, reading, plan, request, tag, started, mounted, icon, update) }
                    }
                    UpdatesSource(bridge, onUpdate)
                }
                AddSource.File -> {
                    // The pick lambda is not run here; it reaches review as part of the load, so
                    // the file selector opens on the IO dispatcher.
                    val onPick = remember(bridge, scope) {
                        { pick: () -> Path? -> filePickCallback(bridge, scope, reading, plan, request, tag, started, mounted, icon, pick) }
                    }
                    FileSource(onPick)
                }
            }
        }
    }
}

// Helpers of the add-screen that drop a pending plan, leave the preview, review a new plan
// and switch the shown source.

// Stop the downloads of the current tag while reading, and cancel the pending plan if any.
internal fun dropPending(
    bridge: HotwireBridge,
    reading: MutableState<Boolean>,
    tag: MutableState<String>,
    plan: MutableState<HotwireBridge.JarPlan?>,
) {
    // Only while reading: downloads for the tag may still be running then, but once the plan has
    // arrived only its onCancel is left to call.
    if (reading.value) bridge.stopDownloads(tag.value)
    // Also called when the plan came from a failed load; that plan is built with the four-argument
    // constructor, whose onCancel is not shown here.
    plan.value?.onCancel?.invoke()
}

// Invalidate the running request, drop what is pending and reset the preview state.
private fun leavePreview(
    request: MutableIntState,
    bridge: HotwireBridge,
    reading: MutableState<Boolean>,
    tag: MutableState<String>,
    plan: MutableState<HotwireBridge.JarPlan?>,
    started: MutableState<Boolean>,
) {
    // Incrementing first makes any icon or plan still loading for the old id be discarded or
    // cancelled when it finishes.
    request.intValue++
    dropPending(bridge, reading, tag, plan)
    reading.value = false
    plan.value = null
    started.value = false
}

// Start a new preview: resolve its icon and load its plan in the background. A failed load
// shows its message as the plan.
private fun review(
    scope: CoroutineScope,
    reading: MutableState<Boolean>,
    plan: MutableState<HotwireBridge.JarPlan?>,
    request: MutableIntState,
    bridge: HotwireBridge,
    tag: MutableState<String>,
    started: MutableState<Boolean>,
    planRevision: MutableIntState,
    planIcon: MutableState<String?>,
    name: String?,
    icon: () -> String?,
    load: (String) -> CompletableFuture<HotwireBridge.JarPlan>?,
) {
    // Only one preview at a time, and it has to be dropped first
    if (reading.value || plan.value != null) return
    // Drop whatever this session had going, then open a fresh tag
    leavePreview(request, bridge, reading, tag, plan, started)
    // Captured after leavePreview has incremented the counter, so this id belongs to the new
    // request alone.
    val id = request.intValue
    // A new tag per request keeps pause and stop calls aimed at this preview's downloads only.
    val planTag = HotwireBridge.newTag()
    tag.value = planTag
    // planRevision is the screen's mounted counter, so the revision check in HotwireAdd is
    // measured from when this preview started.
    planRevision.intValue = HotwireBridge.revision
    // Setting reading here is what puts the plan card, in its loading form, on screen.
    reading.value = true
    // Resolve the preview icon off the UI thread
    planIcon.value = null
    scope.launch {
        val path = withContext(Dispatchers.IO) { icon() }
        // A stale icon result is dropped, so a slow icon never lands on a newer preview.
        if (id == request.intValue) planIcon.value = path
    }
    scope.launch {
        // Cancellation is rethrown, any other failure is kept as the result
        val loaded = try {
            // The load may return no future; the null-safe await then gives a success holding
            // null. For a jar pick that was cancelled, this sets plan to null and reading to
            // false, so the source view comes back.
            Result.success(withContext(Dispatchers.IO) { load(planTag) }?.await())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        // Only a successful, non-null plan has anything to cancel if it turns out stale.
        val previous = loaded.getOrNull()
        // Example: the user presses Back while the plan loads; leavePreview moves the counter from
        // 3 to 4, this id is 3, so the loaded plan is cancelled instead of shown.
        if (id != request.intValue) {
            // A newer request replaced this one: cancel the stale plan
            previous?.onCancel?.invoke()
        } else {
            reading.value = false
            // A failure is still shown as a plan card: title from name, empty detail, the error
            // message as its only line and an empty fourth list.
            plan.value = loaded.getOrElse { failure ->
                val cause = failure.cause ?: failure
                HotwireBridge.JarPlan(name.orEmpty(), "", listOf(cause.message ?: cause.toString()), emptyList())
            }
        }
    }
}

// Leave the current preview and switch to the next source.
private fun show(
    request: MutableIntState,
    bridge: HotwireBridge,
    reading: MutableState<Boolean>,
    tag: MutableState<String>,
    plan: MutableState<HotwireBridge.JarPlan?>,
    started: MutableState<Boolean>,
    source: MutableState<AddSource>,
    next: AddSource,
) {
    // Leaving first keeps a preview from one source from staying open over the next.
    leavePreview(request, bridge, reading, tag, plan, started)
    source.value = next
}

@Composable
private fun RowIcon(key: Any, load: () -> String?) {
    // Loads the icon path off the main thread; restarts whenever the key changes.
    val path by produceState<String?>(null, key) {
        // Clearing first keeps the previous key's icon from showing while the new one loads.
        value = null
        // load may block, such as a file or network lookup, so it runs on the IO dispatcher.
        value = withContext(Dispatchers.IO) { load() }
    }
    // The box keeps its 36dp size even with no icon, so rows line up whether or not an icon has
    // loaded.
    Box(Modifier.size(36.dp)) {
        path?.let { IconOrPlaceholder(it) }
    }
}

@Composable
private fun AddCard(content: @Composable ColumnScope.() -> Unit) {
    // Shared frame for the file source and the plan card: inset by the page gutter, full width,
    // 24dp padding.
    Card(
        modifier = Modifier
            .padding(horizontal = PageGutter)
            .fillMaxWidth(),
        contentPadding = PaddingValues(24.dp)
    ) {
        AddCardContent(content)
    }
}

@Composable
private fun FileSource(onPicked: (() -> Path?) -> Unit) {
    // Read here, inside a composable, because FileSourceContent takes the theme as a plain
    // parameter.
    val theme = LocalTheme.current
    AddCard {
        FileSourceContent(theme, onPicked)
    }
}

private fun categoryLabel(tag: String, section: Boolean = false): String {
    // A blank tag stands for the "all" entry.
    val key = tag.ifBlank { "all" }
    val base = if (section) "hotwire.store.section.$key" else "hotwire.store.category.$key"
    // Fallback label: dashes become spaces and the first letter is capitalised.
    val fallback = key.replace('-', ' ').replaceFirstChar { it.uppercase() }
    return translated(base, fallback)
}

// The Modrinth source: category chips, the update-aware result list and the
// loading, error and empty states.
@Composable
private fun ModrinthSource(
    bridge: HotwireBridge,
    browse: ModrinthBrowse,
    onInstall: (HotwireBridge.StoreHit) -> Unit,
    onUpdate: (HotwireBridge.StoreUpdate, HotwireBridge.StoreHit) -> Unit,
) {
    val bridgeRevision = HotwireBridge.revision

    // Re-read whenever the bridge revision changes
    var warning by remember(bridgeRevision) { mutableStateOf(bridge.downloadsWarning()) }
    // A downloads warning replaces the whole source view, chips included, until dismissed.
    warning?.let { prompt ->
        OpeningPromptCard(prompt) { warning = null }
        return
    }

    // Trimmed so a trailing space does not start a new search.
    val query = pageSearchQuery().trim()
    // Read once when this source first appears; bridge revisions do not reload the categories.
    val categories = remember { bridge.storeCategories() }
    // The search identity: a change to query, category or revision is a new search, and
    // ModrinthBrowse.searched is compared against this list to tell paging from a fresh search.
    val search = listOf(query, browse.category, HotwireBridge.revision)
    // Also keyed on offset and retries, so Load more and Retry restart the same function, which
    // tells them apart through browse.
    LaunchedEffect(search, browse.offset, browse.retries) { modrinthSourceSearch(browse, search, bridge, query) }

    // Look for updates again whenever the bridge revision changes
    LaunchedEffect(HotwireBridge.revision) { HotwireUpdates.ensure() }

    // The chip whose name matches the chosen group is selected, otherwise the first one
    val group = categories.find { it.name == browse.group } ?: categories.firstOrNull()
    Row(
        modifier = Modifier.padding(horizontal = PageGutter),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // A group with more than one part is labelled as a section by its name; one part uses that
        // part's label; no parts falls back to the name.
        categories.forEach { category ->
            Chip(
                label = when { category.parts.size > 1 -> categoryLabel(category.name, section = true); else -> categoryLabel(category.parts.singleOrNull() ?: category.name) },
                selected = group?.name == category.name,
                modifier = Modifier,
                onClick = {
                    browse.group = category.name
                    browse.category = category.parts.firstOrNull() ?: category.name
                },
            )
        }
    }
    group?.parts?.takeIf { it.size > 1 }?.let { parts ->
        Row(
            modifier = Modifier.padding(horizontal = PageGutter),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The second row only appears for a group of two or more parts; picking a part changes
            // the category and, through the search key, starts a new search.
            parts.forEach { part ->
                Chip(
                    label = categoryLabel(part),
                    selected = browse.category == part,
                    modifier = Modifier,
                    onClick = { browse.category = part },
                )
            }
        }
    }

    val theme = LocalTheme.current
    // hits null means loading, a failed Result means the first page failed, and success holds the
    // accumulated pages.
    val hits = browse.hits
    when {
        hits == null -> EmptyState(translated("oneconfig.page.hotwire.modrinth.loading", "Searching Modrinth…"), Modifier.fillMaxWidth(), state = LoadState.Loading)
        // Only a failed first page reaches this branch; a failed later page is kept in moreFailed
        // and shown under the list.
        hits.isFailure ->
            EmptyState(
                title = translated("oneconfig.page.hotwire.modrinth.failed", "Couldn't reach Modrinth"),
                modifier = Modifier.fillMaxWidth(),
                state = LoadState.Error(hits.exceptionOrNull()?.let { it.cause ?: it }?.message.orEmpty()),
                onRetry = {
                    browse.hits = null
                    browse.retries++
                },
            )
        else -> {
            // A failed or missing update lookup counts as no updates, so installed and queued hits
            // are then all hidden.
            val updates = HotwireUpdates.found?.getOrNull().orEmpty()

            // Hits already installed or queued are left out unless an update is available
            val shown =
                remember(hits, updates) {
                    // Example: hit A installed with no update is dropped; hit B installed with an
                    // update is kept and paired with it; hit C not installed is kept with null.
                    hits.getOrThrow().mapNotNull { hit ->
                        val update = updates.find { it.projectId == hit.projectId }
                        if (update == null && (hit.installed || hit.queued)) null else hit to update
                    }
                }
            // An empty list only counts as empty once every page has been fetched
            val fetched = browse.fetched
            when {
                // Uses the raw fetched count, not the filtered list, so a page where every hit was
                // filtered out still shows Load more while the total is not reached.
                shown.isEmpty() && fetched >= browse.total ->
                    EmptyState(
                        title = translated(
                            "oneconfig.page.hotwire.modrinth.none",
                            "Nothing to add here. Mods you have or are adding at next launch are left out.",
                        ),
                        modifier = Modifier.fillMaxWidth(),
                        icon = "search",
                    )

                else -> {
                    // browse.list is passed as the list state, so scrolling is kept across the
                    // plan card and reset only by a fresh search.
                    ResultList(
                        shown,
                        { it.first.projectId },
                        { ModrinthLoadMore(browse, search, fetched, theme) },
                        browse.list,
                    ) { (hit, update) ->
                        val iconUrl = hit.iconUrl ?: hit.projectId
                        // Yields null when the hit has no icon URL, leaving the icon box empty.
                        val loadIcon = remember(hit) { { hit.iconUrl?.let { HotwireBridge.iconFor(it).toString() } } }
                        RowIcon(key = iconUrl, load = loadIcon)
                        Column(
                            Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(2.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(hit.title, color = theme.textColor, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            val byline = hit.author.takeIf { it.isNotBlank() }?.let { translated("oneconfig.header.byline", "by %s", it) }
                            Text(listOfNotNull(byline, hit.description).joinToString(" · "), color = theme.textColorSecondary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                        // "%,d" groups digits by the default locale, so 1234567 reads 1,234,567 in
                        // an English locale.
                        Text(translated("oneconfig.page.hotwire.modrinth.downloads", "%s downloads", String.format("%,d", hit.downloads)), color = theme.textColorSecondary, fontSize = 12.sp)
                        val openLabel = translated("oneconfig.page.hotwire.modrinth.open_named", "Open %s on Modrinth", hit.title)
                        // Remembered per hit so the button's callback stays the same between
                        // recompositions.
                        val openLinkName = remember(this, hit) { {
                            // Opening the browser happens on the common pool, and runCatching
                            // keeps any failure from escaping the task.
                            java.util.concurrent.CompletableFuture.runAsync {
                                runCatching { org.melmevik.oneconfig.utils.v1.NetworkUtils.browseLink("https://modrinth.com/project/${hit.projectId}") }
                            }
                            Unit
                        } }
                        IconButton("external-link", contentDescription = openLabel, onClick = openLinkName)
                        // The row offers Update when the search hit has a known update, else
                        // Install; both go through review.
                        if (update != null) {
                            val name = remember(onUpdate, update, hit) { { onUpdate(update, hit) } }
                            TextButton(translated("oneconfig.page.hotwire.modrinth.update", "Update"), name, style = ControlStyle.Primary, contentDescription = translated("oneconfig.page.hotwire.modrinth.update_named", "Update %s", hit.title))
                        } else {
                            val name = remember(onInstall, hit) { { onInstall(hit) } }
                            TextButton(translated("oneconfig.page.hotwire.modrinth.install", "Install"), name, style = ControlStyle.Primary, contentDescription = translated("oneconfig.page.hotwire.modrinth.install_named", "Install %s", hit.title))
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun UpdatesSource(bridge: HotwireBridge, onUpdate: (HotwireBridge.StoreUpdate) -> Unit) {
    val theme = localTheme.current
    val tick = HotwireBridge.revision
    // Keyed on the bridge revision, so the update lookup runs again after each revision change.
    LaunchedEffect(tick) { HotwireUpdates.ensure() }
    val query = pageSearchQuery().trim()
    // A failed lookup counts as unknown, same as no lookup yet.
    val all = HotwireUpdates.found?.getOrNull()
    when {
        all == null -> UnknownUpdates(Modifier.fillMaxWidth())
        all.isEmpty() -> EmptyState(
            title = translated("oneconfig.page.hotwire.updates.none", "Everything is up to date."),
            modifier = Modifier.fillMaxWidth(),
            icon = "check-circle"
        )
        else -> {
            // An empty query keeps every update; otherwise a case-insensitive match on name or mod
            // id is enough.
            val shown = all.filter { query.isEmpty() || it.name.contains(query, ignoreCase = true) || it.modId.contains(query, ignoreCase = true) }
            if (shown.isEmpty()) EmptyState(translated("oneconfig.page.hotwire.no_match", "Nothing matches."), Modifier.fillMaxWidth(), icon = "search")
            else ResultList(shown, { it.modId }) { UpdateRow(it, bridge, theme, onUpdate) }
        }
    }
}

@Composable
private fun <T> ResultList(
    items: List<T>,
    key: (T) -> Any,
    footer: @Composable () -> Unit = {},
    listState: LazyListState = rememberLazyListState(),
    row: @Composable RowScope.(T) -> Unit
) {
    // The scroll container and the lazy column share one list state, so the container can follow
    // the column's scroll position.
    ScrollContainer(listState, Modifier.fillMaxSize(), PageGutter) {
        LazyColumn(state = listState) {
            // Keys keep row state with its item when the list changes; each key must be unique
            // within the list.
            items(items, key = key) { item -> Row { row(item) } }
            // The footer is always the last item, even when the list is empty, which is how Load
            // more shows with no visible rows.
            item { footer() }
        }
    }
}

@Composable
private fun PlanLoading(bridge: HotwireBridge, tag: String, onCancel: () -> Unit) {
    val theme = LocalTheme.current
    // Watches the downloads for this tag; progress stays null until a download starts.
    val download = rememberDownloadWatch(bridge, tag)
    val progress = download.progress
    // Truncated, so a fraction of 0.456 shows as 45%.
    val percent = (download.fraction * 100).toInt()

    Text(
        when {
            progress == null -> translated("oneconfig.page.hotwire.switch.checking", "Checking what this changes…")
            // %% prints a literal percent sign after the number.
            progress.paused -> translated("oneconfig.page.hotwire.add.paused", "Paused at %s%%", percent)
            else -> translated("oneconfig.page.hotwire.add.downloading", "Downloading… %s%%", percent)
        },
        color = theme.textColorSecondary,
        fontSize = 14.sp,
    )
    // The bar only appears once a download is under way.
    if (progress != null) {
        ProgressBar(progress = download.fraction, modifier = Modifier.fillMaxWidth())
    }
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        if (progress != null) {
            // The button flips the paused flag for this tag's downloads: paused asks to resume,
            // running asks to pause.
            TextButton(
                text = if (progress.paused) {
                    translated("oneconfig.page.hotwire.add.resume", "Resume")
                } else {
                    translated("oneconfig.page.hotwire.add.pause", "Pause")
                }, onClick = { bridge.pauseDownloads(tag, !progress.paused) })
        }
        TextButton(text = translated("oneconfig.page.hotwire.add.cancel", "Cancel"), onClick = onCancel)
    }
}

@Composable
private fun PlanCard(
    bridge: HotwireBridge,
    reading: Boolean,
    plan: HotwireBridge.JarPlan?,
    icon: String?,
    tag: String,
    started: Boolean,
    onStart: () -> Boolean,
    onBack: () -> Unit,
) {
    val theme = LocalTheme.current
    // Reset whenever a different plan is shown.
    val outcomeState = remember(plan) { mutableStateOf<HotwireBridge.Result?>(null) }
    val outcome by outcomeState
    // The bridge's progress, polled once a frame.
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    val fractionState = remember { mutableFloatStateOf(0f) }
    var fraction by fractionState
    // Re-keyed on the outcome too, so the polling stops once a result arrives.
    LaunchedEffect(started, outcome) {
        // Cleared on every restart, so a stale busy flag from an earlier run does not linger.
        busy = false
        // One poll per rendered frame while started and no outcome is known yet.
        while (started && outcome == null) {
            // withFrameNanos suspends until the next frame, so the bridge is asked once per frame
            // rather than in a tight loop.
            withFrameNanos {
                // A null progress means the bridge has no work under way, which shows the waiting
                // text instead of the bar.
                val readyFraction = bridge.progress()
                busy = readyFraction != null
                fraction = readyFraction ?: 0f
            }
        }
    }
    AddCard {
        PlanCardContent(reading, plan, bridge, tag, onBack, started, theme, icon, outcomeState, busyState, fractionState, onStart)
    }
}


// An imported jar has no title or icon of its own; its plan is built from the file.
private fun reviewJar(
    bridge: HotwireBridge,
    review: (String, () -> String?, (String) -> CompletableFuture<HotwireBridge.JarPlan>?) -> Unit,
    jar: () -> Path?,
) {
    // The plan has an empty title and no icon. The selector runs inside load, on the IO
    // dispatcher; a cancelled pick returns null, so no future is made and review ends the preview.
    review("", { null }) { jar()?.let { p -> bridge.planFor(p) } }
}

private fun reviewHit(
    bridge: HotwireBridge,
    review: (String, () -> String?, (String) -> CompletableFuture<HotwireBridge.JarPlan>?) -> Unit,
    hit: HotwireBridge.StoreHit,
) {
    // The tag review passes in goes to storePlan, so the plan's downloads can be paused or stopped
    // under it.
    review(hit.title, { hit.iconUrl?.let { HotwireBridge.iconFor(it).toString() } }) { bridge.storePlan(hit, it) }
}

// Update found through a store search: the icon comes from the store hit.
private fun reviewUpdate(
    review: (HotwireBridge.StoreUpdate, () -> String?) -> Unit,
    update: HotwireBridge.StoreUpdate,
    hit: HotwireBridge.StoreHit,
) {
    // review is called with only the update and the icon, leaving the caller to supply the title
    // and the load.
    review(update) { hit.iconUrl?.let { HotwireBridge.iconFor(it).toString() } }
}

// Update of an installed mod: the icon comes from the installed version.
private fun reviewUpdate(
    bridge: HotwireBridge,
    review: (HotwireBridge.StoreUpdate, () -> String?) -> Unit,
    update: HotwireBridge.StoreUpdate,
) {
    // The icon is read from the installed version of the mod.
    review(update) { modIconPath(bridge, update.modId, update.installedVersion) }
}

@Composable
private fun BoxScope.AddCardContent(content: @Composable ColumnScope.() -> Unit) {
    // 14dp between the children of each add card.
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) { content() }
}

/**
 * The content of the add card: a plus icon with the title and hint, and a button
 * that hands [onPicked] a file selector for picking a mod jar.
 */
@Composable
private fun ColumnScope.FileSourceContent(theme: UITheme, onPicked: (() -> Path?) -> Unit) {
    // run only groups the two rows as one block.
    run {
        Row(
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon("plus", theme.textColor, Modifier.size(32.dp))
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    translated("oneconfig.page.hotwire.add.title", "Add or update a mod"),
                    color = theme.textColor,
                    fontSize = 18.sp,
                )
                Text(
                    translated(
                        "oneconfig.page.hotwire.add.hint",
                        "Pick a mod jar. Hotwire shows what it would change before anything happens, and updates the mod if it's already installed.",
                    ),
                    color = theme.textColorSecondary,
                    fontSize = 13.sp,
                )
            }
        }
        Row {
            TextButton(
                text = translated("oneconfig.page.hotwire.add.pick", "Choose a mod jar"),
                icon = "folder",
                onClick = remember(onPicked) {
                    {
                        // The selector itself is run by the receiver of onPicked
                        onPicked {
                            // Arguments are the dialog title, no starting path, the *.jar filter
                            // and its description; the result is what review's load receives.
                            TinyFdApi.getInstance().openFileSelector(
                                translated("oneconfig.page.hotwire.add.pick", "Choose a mod jar"),
                                null,
                                arrayOf("*.jar"),
                                translated("oneconfig.page.hotwire.add.pick_filter", "Mod jars"),
                            )
                        }
                    }
                },
                style = ControlStyle.Primary,
            )
        }
    }
}

@Composable
private fun ModrinthLoadMore(
    browse: ModrinthBrowse,
    search: List<Any?>,
    loaded: Int,
    theme: UITheme,
) {
    // Only offer more while the shown results are the fully loaded ones and more hits remain.
    if (browse.searched == search && browse.offset == browse.loadedFrom && loaded < browse.total) {
        // Shown only while the hits on screen belong to the current search, no page fetch is
        // running (offset equals loadedFrom) and fewer than the total have been fetched.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Set when the last page fetch failed; it clears on the next successful fetch.
            browse.moreFailed?.let { reason ->
                val failed = translated("oneconfig.page.hotwire.modrinth.more_failed", "Couldn't load more: %s", reason)
                // Announced as well, so a screen reader user hears the failure without moving
                // focus.
                Announce(failed)
                Text(failed, color = theme.textColorSecondary, fontSize = 12.sp)
            }
            val more = translated("oneconfig.page.hotwire.modrinth.more", "Load more")
            // Setting offset to the fetched count restarts the search effect, which fetches the
            // page starting there. Example: total 120 and 20 fetched, so offset becomes 20 and the
            // next page is appended.
            TextButton(more, { browse.offset = loaded })
        }
    }
}

// One row of the updates list: icon, name with version change, and an update button.
@Composable
private fun RowScope.UpdateRow(u: HotwireBridge.StoreUpdate, bridge: HotwireBridge, theme: UITheme, onUpdate: (HotwireBridge.StoreUpdate) -> Unit) {
    // Keyed on the mod and its installed version, so the icon reloads when the installed version
    // changes.
    RowIcon(u.modId to u.installedVersion) { modIconPath(bridge, u.modId, u.installedVersion) }
    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(u.name, color = theme.textColor, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // Shows the version change from the installed version to the new one.
        Text(
            "${u.installedVersion} → ${u.newVersion}",
            color = theme.textColorSecondary,
            fontSize = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
    TextButton(
        translated("oneconfig.page.hotwire.modrinth.update", "Update"),
        { onUpdate(u) },
        style = ControlStyle.Primary,
        contentDescription = translated("oneconfig.page.hotwire.modrinth.update_named", "Update %s", u.name),
    )
}

// Lazy list content: one entry per item, followed by the footer.
private fun <T> LazyListScope.resultList(items: List<T>, key: ((T) -> Any)?, row: @Composable (T) -> Unit, trailing: @Composable () -> Unit = {}) {
    items(items, key = key) { row(it) }
    item { trailing() }
}

/** A plan's lines as a bulleted list. */
@Composable
private fun PlanLines(plan: HotwireBridge.JarPlan, theme: UITheme) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        plan.lines.forEach { line ->
            Text(text = "• $line", color = theme.textColor, fontSize = 13.sp)
        }
    }
}

/** Stores and reports a finished hotwire result on the UI thread. */
private fun planCardResultHandler(outcome: MutableState<HotwireBridge.Result?>, bridge: HotwireBridge): (HotwireBridge.Result?, Throwable?) -> Unit =
    { result, error ->
        Platform.screen().runOnUiThread {
            // A missing result is turned into a failure built from the error.
            val done = result ?: HotwireBridge.failure(error!!)
            // Setting the outcome stops PlanCard's polling loop, since the loop is keyed on it,
            // and switches the status text to the bridge's description.
            outcome.value = done
            notifyHotwireResult(bridge, done)
            // Passes appliedNow and atNextStart combined, so the update list is refreshed once the
            // result is in.
            HotwireUpdates.refreshWhenDone(done.appliedNow + done.atNextStart)
        }
    }

// Body of the plan card: the plan's heading, its lines, the install progress and the action buttons.
@Composable
private fun ColumnScope.PlanCardContent(
    reading: Boolean,
    plan: HotwireBridge.JarPlan?,
    bridge: HotwireBridge,
    tag: String,
    onBack: () -> Unit,
    started: Boolean,
    theme: UITheme,
    icon: String?,
    outcomeState: MutableState<HotwireBridge.Result?>,
    workingState: MutableState<Boolean>,
    fractionState: MutableFloatState,
    onStart: () -> Boolean,
) {
    // A plan loading or not yet set shows progress, and its Cancel button is the same onBack as
    // Back.
    if (reading || plan == null) {
        PlanLoading(bridge, tag, onBack)
        return
    }
    val outcome by outcomeState
    val working by workingState
    val fraction by fractionState

    // Speak the whole plan once it is shown.
    Announce((listOf(plan.title, plan.detail) + plan.lines).filter { it.isNotBlank() }.joinToString(" "))

    Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
        if (icon != null) {
            Icon(icon, theme.textColor, Modifier.size(48.dp))
        }
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(plan.title, color = theme.textColor, fontSize = 18.sp)
            if (plan.detail.isNotBlank()) {
                Text(plan.detail, color = theme.textColorSecondary, fontSize = 13.sp)
            }
        }
    }

    // weight with fill = false lets the lines take only the height they need, and scroll once they
    // would push the buttons off the card.
    ScrollContainer(modifier = Modifier.weight(1f, fill = false)) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            for (line in plan.lines) {
                Text(line, color = theme.textColor, fontSize = 13.sp)
            }
        }
    }

    // Status only appears after an action has been pressed: the outcome when known, else working
    // with a percentage, else waiting.
    if (started) {
        val done = outcome
        Text(
            when {
                done != null -> bridge.describe(done)
                working -> translated("oneconfig.page.hotwire.add.working", "Hotwire is working on it\u2026 %s%%", (fraction * 100).toInt())
                else -> translated("oneconfig.page.hotwire.add.waiting", "Waiting for Hotwire\u2026")
            },
            color = theme.textColorSecondary,
            fontSize = 13.sp,
        )
        if (working) {
            ProgressBar(fraction, Modifier.fillMaxWidth())
        }
    }

    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        TextButton(translated("oneconfig.page.hotwire.add.back", "Back"), onBack)
        // Action buttons disappear after the first start, leaving only Back.
        if (!started) {
            plan.actions.forEach { action ->
                TextButton(
                    action.label,
                    {
                        // onStart is true only on the first press, so one plan runs its attempt at
                        // most once.
                        if (onStart()) {
                            // The handler stores the result in outcomeState and reports it,
                            // whether the attempt succeeded or failed.
                            action.attempt().whenComplete(planCardResultHandler(outcomeState, bridge))
                        }
                    },
                    style = if (action.primary) ControlStyle.Primary else ControlStyle.Secondary,
                    // Only the primary action reads out the plan's lines as well.
                    contentDescription = spokenWith(action.label, listOf(plan.title) + if (action.primary) plan.lines else emptyList()),
                )
            }
        }
    }
}

/**
 * Builds the load step for an update: given the request's tag, plans updating just this one mod.
 */
private fun reviewUpdate(bridge: HotwireBridge, update: HotwireBridge.StoreUpdate) =
    { it: String -> bridge.planUpdate(listOf(update), it) }

/**
 * The source shown while no preview is open; HotwireAdd starts on Modrinth.
 */
private enum class AddSource {
    File,
    Modrinth,
    Updates,
}

/**
 * Browse state of the Modrinth source, kept outside that composable so it survives the plan card.
 * searched holds the search key the current hits belong to; fetched counts raw hits from pages
 * fetched so far, before dedupe.
 */
private class ModrinthBrowse {

    // Active group; null = none selected
    var group: String? by mutableStateOf(null)

    // Selected category; empty = none
    var category: String by mutableStateOf("")

    /**
     * null while a first page loads, a failure when it failed, otherwise all hits fetched so far
     * for the current search.
     */
    var hits: Result<List<HotwireBridge.StoreHit>>? by mutableStateOf(null)

    // Total hit count
    var total by mutableIntStateOf(0)

    // Search results; null = no active search
    var searched: List<Any?>? by mutableStateOf(null)

    // Page offset of the search, and the offset the current hits were
    // loaded from (-1 = none)
    var offset by mutableIntStateOf(0)
    /**
     * Not snapshot state, so changing it alone does not recompose; it is read next to offset,
     * which is state.
     */
    var loadedFrom = -1

    // Fetch counter
    var fetched by mutableIntStateOf(0)

    // Scroll state of the result list
    var list: LazyListState by mutableStateOf(LazyListState())

    // Retry press count
    var retries by mutableIntStateOf(0)

    // Message of the failed load; null = no failure
    var moreFailed: String? by mutableStateOf(null)
}

private suspend fun modrinthSourceSearch(browse: ModrinthBrowse, search: List<Any?>, bridge: HotwireBridge, query: String) {
    // A new search while paged past the first page: resetting offset re-keys the effect and the
    // next run fetches the first page.
    if (browse.searched != search && browse.offset != 0) {
        browse.offset = 0
        browse.loadedFrom = 0
        return
    }
    // Paging means the hits already belong to this search, so only a new page may be needed.
    val paging = browse.searched == search
    if (paging) {
        // offset above loadedFrom means Load more was pressed; equal means the effect restarted
        // for another reason and nothing is fetched.
        if (browse.offset > browse.loadedFrom) {
            // The existing hits are kept so the new page is appended to them rather than replacing
            // them.
            val earlier = browse.hits?.getOrNull().orEmpty()
            // cancellation is rethrown, every other failure becomes a failed Result
            val result = try {
                Result.success(bridge.searchStore(query, browse.category, browse.offset).await())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Result.failure(e)
            }
            // On success the page is appended and the counters move on; on failure offset rolls
            // back to loadedFrom, which re-keys the effect into a run that fetches nothing and
            // shows Load more again with the error.
            result.fold(
                onSuccess = { page ->
                    browse.total = page.total
                    browse.hits = Result.success(HotwireBridge.appendPage(earlier, page.hits))
                    browse.fetched = browse.offset + page.hits.size
                    browse.loadedFrom = browse.offset
                    browse.moreFailed = null
                },
                onFailure = { error ->
                    val cause = error.cause ?: error
                    browse.moreFailed = cause.message ?: ""
                    browse.offset = browse.loadedFrom
                },
            )
        }
        return
    }
    // The effect is cancelled on each key change, so typing within 350 ms of the last key press
    // starts no request.
    delay(350)  // debounce
    val page = try {
        // A fresh search always starts from offset 0.
        Result.success(bridge.searchStore(query, browse.category, 0).await())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        Result.failure(e)
    }
    browse.total = page.getOrNull()?.total ?: 0
    // Duplicate project ids within the page are dropped before the hits are shown.
    browse.hits = page.map { it.hits.distinctBy(HotwireBridge.StoreHit::projectId) }
    // Counts the raw page size, before dedupe, because Load more uses it as the next offset.
    browse.fetched = page.getOrNull()?.hits?.size ?: 0
    // A fresh list state scrolls a new search back to the top.
    browse.list = LazyListState()
    browse.loadedFrom = 0
    browse.moreFailed = null
    // Recording the search marks later runs with the same key as paging.
    browse.searched = if (page.isSuccess) search else null // a failed first fetch leaves no baseline
}

private fun reviewIconPath(icon: () -> String?): String? = runCatching(icon).getOrNull()

private fun reviewLoadedPlan(
    load: (String) -> CompletableFuture<HotwireBridge.JarPlan>,
    planTag: String,
): CompletableFuture<HotwireBridge.JarPlan> = load(planTag)

private class HotwireDisposeEffect(
    private val bridge: HotwireBridge,
    private val reading: MutableState<Boolean>,
    private val tag: MutableState<String>,
    private val plan: MutableState<HotwireBridge.JarPlan?>,
) : DisposableEffectResult {
    // Runs when HotwireAdd leaves composition; it stops downloads and cancels the plan but leaves
    // the remembered states as they are.
    override fun dispose() = dropPending(bridge, reading, tag, plan)
}

/** [review] over this screen's states, in the form the review helpers take. */
private fun reviewer(
    bridge: HotwireBridge,
    scope: CoroutineScope,
    reading: MutableState<Boolean>,
    plan: MutableState<HotwireBridge.JarPlan?>,
    request: MutableIntState,
    tag: MutableState<String>,
    started: MutableState<Boolean>,
    planRevision: MutableIntState,
    planIcon: MutableState<String?>,
): (String, () -> String?, (String) -> CompletableFuture<HotwireBridge.JarPlan>?) -> Unit =
    { name, icon, load -> review(scope, reading, plan, request, bridge, tag, started, planRevision, planIcon, name, icon, load) }

/** Plans adding the store mod [hit]. */
private fun storeHitCallback(
    bridge: HotwireBridge, scope: CoroutineScope, reading: MutableState<Boolean>, plan: MutableState<HotwireBridge.JarPlan?>,
    request: MutableIntState, tag: MutableState<String>, started: MutableState<Boolean>, planRevision: MutableIntState,
    planIcon: MutableState<String?>, hit: HotwireBridge.StoreHit,
) = reviewHit(bridge, reviewer(bridge, scope, reading, plan, request, tag, started, planRevision, planIcon), hit)

/** Plans the [update] found through the store hit [hit]. */
private fun storeUpdateCallback(
    bridge: HotwireBridge, scope: CoroutineScope, reading: MutableState<Boolean>, plan: MutableState<HotwireBridge.JarPlan?>,
    request: MutableIntState, tag: MutableState<String>, started: MutableState<Boolean>, planRevision: MutableIntState,
    planIcon: MutableState<String?>, update: HotwireBridge.StoreUpdate, hit: HotwireBridge.StoreHit,
) {
    // The update's name becomes the preview title, and its load plans the update under the
    // request's tag.
    val review = reviewer(bridge, scope, reading, plan, request, tag, started, planRevision, planIcon)
    // This overload takes the icon from the store hit.
    reviewUpdate({ u, icon -> review(u.name, icon, reviewUpdate(bridge, u)) }, update, hit)
}

/** Plans the [update] of an installed mod. */
private fun updatesCallback(
    bridge: HotwireBridge, scope: CoroutineScope, reading: MutableState<Boolean>, plan: MutableState<HotwireBridge.JarPlan?>,
    request: MutableIntState, tag: MutableState<String>, started: MutableState<Boolean>, planRevision: MutableIntState,
    planIcon: MutableState<String?>, update: HotwireBridge.StoreUpdate,
) {
    val review = reviewer(bridge, scope, reading, plan, request, tag, started, planRevision, planIcon)
    // This overload takes the icon from the installed version of the mod.
    reviewUpdate(bridge, { u, icon -> review(u.name, icon, reviewUpdate(bridge, u)) }, update)
}

/** Plans the change to the jar [pick] hands back. */
private fun filePickCallback(
    bridge: HotwireBridge, scope: CoroutineScope, reading: MutableState<Boolean>, plan: MutableState<HotwireBridge.JarPlan?>,
    request: MutableIntState, tag: MutableState<String>, started: MutableState<Boolean>, planRevision: MutableIntState,
    planIcon: MutableState<String?>, pick: () -> Path?,
) = reviewJar(bridge, reviewer(bridge, scope, reading, plan, request, tag, started, planRevision, planIcon), pick)
