package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorProducer
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.net.URI
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import org.commonmark.node.Code
import org.commonmark.node.Emphasis
import org.commonmark.node.HardLineBreak
import org.commonmark.node.HtmlInline
import org.commonmark.node.Link
import org.commonmark.node.Node
import org.commonmark.node.SoftLineBreak
import org.commonmark.node.StrongEmphasis
import org.melmevik.oneconfig.api.ui.v1.ChangelogSource
import org.melmevik.oneconfig.api.ui.v1.ChangelogSources
import org.melmevik.oneconfig.api.ui.v1.components.BadgeTone
import org.melmevik.oneconfig.api.ui.v1.components.EmptyState
import org.melmevik.oneconfig.api.ui.v1.components.LoadState
import org.melmevik.oneconfig.api.ui.v1.components.MasterDetailLayout
import org.melmevik.oneconfig.api.ui.v1.components.NavItem
import org.melmevik.oneconfig.api.ui.v1.components.ScrollContainer
import org.melmevik.oneconfig.api.ui.v1.components.SectionHeader
import org.melmevik.oneconfig.api.ui.v1.components.SectionHeaderDefaults
import org.melmevik.oneconfig.api.ui.v1.components.StatusDot
import org.melmevik.oneconfig.api.ui.v1.components.Badge
import org.melmevik.oneconfig.api.ui.v1.components.keyNavigable
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme
import org.melmevik.oneconfig.internal.ui.api.ChangeKind
import org.melmevik.oneconfig.internal.ui.api.ChangelogData
import org.melmevik.oneconfig.internal.ui.api.ChangelogEntry
import org.melmevik.oneconfig.internal.ui.api.ChangelogGroup
import org.melmevik.oneconfig.internal.ui.api.ChangelogRelease
import org.melmevik.oneconfig.internal.ui.api.ModrinthChangelogs
import org.melmevik.oneconfig.internal.ui.api.ModrinthVersionLink
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.search.searchMatches
import org.melmevik.oneconfig.internal.ui.shell.PageGutter
import org.melmevik.oneconfig.internal.ui.shell.pageSearchQuery
import org.melmevik.oneconfig.internal.ui.themes.accent
import org.melmevik.oneconfig.internal.ui.themes.localTheme
import org.melmevik.oneconfig.utils.v1.NetworkUtils

/** The installed version, so the matching release can be marked and reached. */
private val LocalInstalledVersion = compositionLocalOf<String?> { null }

/** The selected release's version, and the source it was selected in. */
private var selection: Pair<ChangelogSource?, String>? by mutableStateOf(null)

/** The Modrinth release a changelog reference points to, shown in a dialog on top of the page. */
internal var openedVersion: ModrinthVersionLink? by mutableStateOf(null)

/** A raw web link in changelog text, which the notes don't mark up themselves. */
private val bareUrl = Regex("""https?://[^\s<>()]+""", RegexOption.IGNORE_CASE)

/** Reached whenever a link in the release notes is clicked, rendered in the page or marked up in the source. */
private val ChangelogLinkListener = LinkInteractionListener { link ->
    (link as? LinkAnnotation.Clickable)?.let { openChangelogLink(it.tag) }
}

/** Width of the version list pane. */
private val VersionListWidth = 200.dp

/** The installed version provided to this screen. */
private val installedVersion: String?
    @Composable get() = LocalInstalledVersion.current

/**
 * Follows a link from the changelog text: references to a mod's releases open in the dialog,
 * web addresses open in the browser.
 */
fun openChangelogLink(url: String) {
    val target = url.trim()
    // Release references are checked before the scheme, so one written as an https address still
    // opens in the dialog and not the browser.
    ModrinthChangelogs.parseLink(target)?.let {
        openedVersion = it
        return
    }
    // Only web addresses are offered to the browser.
    val scheme = runCatching { URI(target).scheme?.lowercase(Locale.ROOT) }.getOrNull()
    if (scheme == "http" || scheme == "https") {
        // A failure to open the browser is swallowed, so it never propagates out of the click
        // handler.
        runCatching { NetworkUtils.browseLink(target) }
    }
}

/** The translated name of a change kind. */
private fun ChangeKind.label(): String = translated(key, heading)

/** A date laid out for the current language, or null when the notes record no release date. */
private fun formatDate(date: String?, style: FormatStyle): String? {
    date ?: return null
    // LocalDate.parse takes ISO dates such as "2024-01-31". Anything else is shown exactly as
    // recorded instead of being dropped.
    return runCatching { LocalDate.parse(date).format(DateTimeFormatter.ofLocalizedDate(style)) }
        .getOrDefault(date)
}

/**
 * The release series a version belongs to: its first two parts, so "0.8.0-beta3" and "0.8.16" both
 * belong to "0.8".
 */
private fun seriesOf(version: String) = version.split('.', '-').take(2).joinToString(".")

/** The changelog page: the versions beside the selected release's notes. */
@Composable
fun Changelog() {
    // Surrounding spaces in the search box do not affect matching or the no-match message.
    val query = pageSearchQuery().trim()

    val source = ChangelogSources.active()

    // openedVersion outlives this screen, so it is cleared when the page leaves composition.
    // Otherwise the dialog would reappear on the next visit.
    DisposableEffect(Unit) { onDispose { openedVersion = null } }

    openedVersion?.let { link ->
        ModrinthChangelogDialog(link) { openedVersion = null }
    }

    // The cached data is used at once if present. A load starts only when nothing is cached and a
    // source exists. Keying on source reruns this when the active source changes.
    val view = produceState(initialValue = ChangelogData.cached(source), source) {
        value = ChangelogData.cached(source)
        if (value == null && source != null) value = ChangelogData.load(source)
    }
        .value

    if (view == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            EmptyState(
                translated("oneconfig.changelog.loading", "Loading the changelog"),
                state = LoadState.Loading,
            )
        }
        return
    }

    val releases = view.releases

    // Filtering is redone only when the query or the releases change. The query is lowercased with
    // the root locale, so matching does not depend on the user's language.
    val shown = remember(query, releases) {
        if (query.isBlank()) releases
        else releases.filter { searchMatches(it.searchText, query.lowercase(Locale.ROOT)) }
    }
    // An empty release list and a search with no matches get different messages.
    if (shown.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            if (releases.isEmpty()) {
                EmptyState(
                    translated("oneconfig.changelog.empty", "No changelog was bundled with this build"),
                )
            } else {
                EmptyState(
                    translated("oneconfig.changelog.nomatch", "No releases match \"%s\"", query),
                    icon = "search",
                )
            }
        }
        return
    }

    // A selection only applies to the source it was made in.
    val selectedVersion = selection?.takeIf { it.first === source }?.second
    // The stored selection comes first, then the installed version, then the newest shown release.
    // shown.first() cannot throw, because an empty list returned above.
    val selected = shown.firstOrNull { it.version == selectedVersion }
        ?: shown.firstOrNull { it.version == view.installedVersion }
        ?: shown.first()
    // Entries and the detail pane read the installed version from here, not from a parameter.
    CompositionLocalProvider(LocalInstalledVersion provides view.installedVersion) {
        MasterDetailLayout(
            modifier = Modifier.padding(start = PageGutter),
            listWidth = VersionListWidth,
            gap = 0.dp,
            list = {
                VersionList(
                    shown,
                    selected,
                    onSelect = { selection = source to it.version },
                )
            },
            detail = { ReleaseDetail(selected) },
        )
    }
}

/** The versions, with a header for the release series a run of versions shares. */
@Composable
private fun VersionList(
    releases: List<ChangelogRelease>,
    selected: ChangelogRelease,
    onSelect: (ChangelogRelease) -> Unit,
) {
    val listState = rememberLazyListState()

    // Grouped once the versions are known, and not once per item: the indices handed to the lazy
    // list have to follow exactly the section headers emitted here.
    val series = remember(releases) { releases.groupBy { seriesOf(it.version) }.entries.toList() }

    // Bring the selected version into view, a few rows below the top.
    LaunchedEffect(releases) {
        // The effect is keyed on releases only, so clicking another version never moves the list.
        // It re-scrolls only when the shown list changes, such as after a search.
        var index = 0
        for ((_, versions) in series) {
            // This count must match the one header item emitted per series below, or the scroll
            // target drifts by one row per series.
            index++ // past this series' header
            val at = versions.indexOf(selected)
            if (at >= 0) {
                // The selected row sits at item index + at, because every series adds one header
                // item before its versions. Subtracting 3 leaves three rows above it. With a first
                // series of 5 versions, the third version of the second series is item 9, and the
                // list scrolls to item 6, its series header.
                listState.scrollToItem((index + at - 3).coerceAtLeast(0))
                break
            }
            index += versions.size
        }
    }

    ScrollContainer(
        state = listState,
        modifier = Modifier.width(VersionListWidth).fillMaxHeight(),
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(bottom = PageGutter),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            series.forEachIndexed { i, (series, versions) ->
                item(key = "series:$series") {
                    SectionHeader(
                        series,
                        modifier = Modifier.width(VersionListWidth - 16.dp),
                        contentPadding = PaddingValues(
                            start = 6.dp,
                            top = if (i == 0) 0.dp else 14.dp,
                            bottom = 2.dp,
                        ),
                        textStyle = SectionHeaderDefaults.labelStyle,
                        color = OneConfigTheme.current.textColor.copy(alpha = 0.8f),
                        uppercase = false,
                    )
                }
                versions.forEach { release ->
                    item(key = release.version) {
                        VersionEntry(
                            release = release,
                            isSelected = release === selected,
                            onClick = { onSelect(release) },
                        )
                    }
                }
            }
        }
    }
}

/** A single version: its name with the date beside it, and a dot on the one that is installed. */
@Composable
private fun VersionEntry(release: ChangelogRelease, isSelected: Boolean, onClick: () -> Unit) {
    val theme = localTheme.current
    val dateSize = theme.typography.caption.fontSize
    // Outside this screen's provider the installed version is null, so no entry is marked.
    val isInstalled = release.version == installedVersion
    val date = formatDate(release.date, FormatStyle.SHORT)
    NavItem(
        selected = isSelected,
        label = release.version,
        onClick = onClick,
        modifier = Modifier.width(VersionListWidth - 16.dp),
        trailing = { content ->
            if (isInstalled) {
                // The dot takes the item's on-accent colour, so it stays visible when the item is
                // selected.
                StatusDot(BadgeTone.Accent, onAccent = content.onAccent)
            }
            Spacer(Modifier.weight(1f))
            date?.let {
                Text(
                    it,
                    color = Color.Unspecified,
                    fontSize = dateSize,
                    maxLines = 1,
                    colorProducer = remember(content) { ColorProducer { content.secondary() } },
                )
            }
        },
    )
}

/** The selected release: its version and date, and what changed, grouped by kind. */
@Composable
private fun ReleaseDetail(release: ChangelogRelease) {
    val theme = localTheme.current

    // A fresh scroll position for each release.
    val scrollState = remember(release.version) { ScrollState(0) }

    // Notes for players come first; notes for mod developers follow under their own heading.
    val forYou = release.groups.mapNotNull { group ->
        group.entries.filter { !it.forDevelopers }.takeIf { it.isNotEmpty() }?.let { ChangelogGroup(group.kind, it) }
    }
    // Each kind keeps only its developer notes, and kinds left with none are dropped. Kinds stay
    // in the release's order.
    val forDevelopers = release.groups.mapNotNull { group ->
        group.entries.filter { it.forDevelopers }.takeIf { it.isNotEmpty() }?.let { ChangelogGroup(group.kind, it) }
    }

    ScrollContainer(
        state = scrollState,
        modifier = Modifier.fillMaxSize(),
        gutter = PageGutter,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth()
                .keyNavigable()
                .focusable()
                .padding(start = 18.dp, bottom = PageGutter),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(
                        text = release.version,
                        fontSize = theme.typography.display.fontSize,
                        fontWeight = FontWeight.SemiBold,
                        color = theme.textColor,
                    )
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        formatDate(release.date, FormatStyle.LONG)?.let {
                            Text(
                                text = it,
                                fontSize = theme.typography.small.fontSize,
                                color = theme.textColorSecondary,
                            )
                        }
                        if (release.version == installedVersion) {
                            Badge(translated("oneconfig.changelog.installed", "Installed"))
                        }
                    }
                }
            }

            forYou.forEach { KindSection(it, false) }
            // The developer heading appears only when at least one developer note exists.
            if (forDevelopers.isNotEmpty()) {
                SectionHeader(
                    translated("oneconfig.changelog.developers", "For mod developers"),
                    rule = false,
                    contentPadding = PaddingValues(top = 32.dp),
                    textStyle = OneConfigTheme.current.typography.titleSmall,
                )
                forDevelopers.forEach { KindSection(it, true) }
            }
        }
    }
}

/** The changes of one kind, the kind's name over its notes. */
@Composable
private fun KindSection(group: ChangelogGroup, developers: Boolean) {
    SectionHeader(
        group.kind.label(),
        contentPadding = PaddingValues(start = 2.dp, top = if (developers) 16.dp else 24.dp, bottom = 8.dp),
        textStyle = SectionHeaderDefaults.labelStyle,
        color = OneConfigTheme.current.textColor.copy(alpha = 0.8f),
    )
    EntryList(group.entries, 0)
}

/**
 * A nested list in miniature: a dot per item, and items of further detail indented beneath.
 */
@Composable
private fun EntryList(entries: List<ChangelogEntry>, depth: Int) {
    val theme = localTheme.current

    val body = changelogBodyStyle(depth)
    val styles = changelogInlineStyles()

    Column(
        modifier = Modifier.padding(start = (depth * 16).dp),
        verticalArrangement = Arrangement.spacedBy(if (depth == 0) 8.dp else 4.dp),
    ) {
        entries.forEach { entry ->
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                    Box(
                        modifier = Modifier
                            .padding(start = 4.dp, top = if (depth == 0) 8.dp else 7.dp)
                            .size(4.dp)
                            .background(
                                color = theme.textColorSecondary
                                    .copy(alpha = if (depth == 0) 0.7f else 0.5f),
                                shape = theme.shapes.circle,
                            ),
                    )
                    // Notes with parsed markdown are styled; the rest are shown as plain text.
                    BasicText(
                        text = entry.paragraph?.let { inline(it, styles) } ?: AnnotatedString(entry.text),
                        style = body,
                    )
                }
                // Children are drawn one level deeper, with smaller, dimmer text and dots.
                if (entry.children.isNotEmpty()) EntryList(entry.children, depth + 1)
            }
        }
    }
}

/** The screen's body text, before markup does anything to a word of it. */
@Composable
fun changelogBodyStyle(depth: Int): TextStyle {
    val theme = localTheme.current
    return TextStyle(
        color = if (depth == 0) theme.textColor else theme.textColorSecondary,
        fontSize = if (depth == 0) theme.typography.body.fontSize else theme.typography.small.fontSize,
        fontFamily = theme.typography.family,
        lineHeight = if (depth == 0) 20.sp else 18.sp,
    )
}

/** How the markup a note was written in is drawn. */
@Composable
fun changelogInlineStyles(): InlineStyles {
    val theme = localTheme.current
    // The accent colour is read once here and shared by the link's normal and hovered styles.
    val accent = accent
    return InlineStyles(
        bold = SpanStyle(fontWeight = FontWeight.SemiBold),
        italic = SpanStyle(fontStyle = FontStyle.Italic),
        code = SpanStyle(
            fontSize = theme.typography.small.fontSize,
            background = theme.chipBackground,
        ),
        link = TextLinkStyles(
            style = SpanStyle(
                color = accent,
                fontWeight = FontWeight.Medium,
                textDecoration = TextDecoration.Underline,
            ),
            hoveredStyle = SpanStyle(color = accent.copy(alpha = 0.75f)),
        ),
    )
}

/**
 * The span styles for each kind of inline markup a note can contain.
 */
class InlineStyles(
    val bold: SpanStyle,
    val italic: SpanStyle,
    val code: SpanStyle,
    val link: TextLinkStyles,
)

/**
 * Walks one paragraph of markdown and returns it as styled text: the structure of the changelog as
 * inline formatting around the same words.
 */
fun inline(node: Node, styles: InlineStyles): AnnotatedString {
    val builder = AnnotatedString.Builder()
    fun appendText(literal: String, linked: Boolean) {
        // Outside a markdown link, bare web addresses become links too.
        if (linked) return builder.append(literal)
        var drawn = 0
        for (match in bareUrl.findAll(literal)) {
            // Trailing punctuation belongs to the sentence, not the address.
            val address = match.value.trimEnd('.', ',', ';', ':', '!', '?', '\'', '"')
            // This appends the plain text between the previous address and this one.
            builder.append(literal.substring(drawn, match.range.first))
            builder.withLink(LinkAnnotation.Clickable(address, styles.link, ChangelogLinkListener)) {
                append(address)
            }
            drawn = match.range.first + address.length
        }
        builder.append(literal.substring(drawn))
    }
    fun walk(node: Node, linked: Boolean) {
        var child: Node? = node.firstChild
        while (child != null) {
            // Nodes not listed, such as the paragraph wrapper, are walked through, so their text
            // still appears without added styling.
            when (val current = child) {
                is org.commonmark.node.Text -> appendText(current.literal, linked)
                is StrongEmphasis -> {
                    // Every push is popped after its children, so a style never spills past the
                    // node that opened it.
                    builder.pushStyle(styles.bold)
                    walk(current, linked)
                    builder.pop()
                }
                is Emphasis -> {
                    builder.pushStyle(styles.italic)
                    walk(current, linked)
                    builder.pop()
                }
                is Code -> {
                    // Inline code is padded with a space on each side.
                    builder.pushStyle(styles.code)
                    builder.append(" ${current.literal} ")
                    builder.pop()
                }
                is Link -> builder.withLink(
                    LinkAnnotation.Clickable(current.destination, styles.link, ChangelogLinkListener),
                ) { walk(current, linked = true) }
                is HtmlInline -> {} // inline HTML is dropped
                is SoftLineBreak -> builder.append(" ")
                is HardLineBreak -> builder.append("\n")
                else -> walk(current, linked)
            }
            // Children are visited in document order by following next links from firstChild.
            child = child.next
        }
    }
    /**
     * Only the node's children are rendered, and the node itself adds no style.
     */
    walk(node, linked = false)
    return builder.toAnnotatedString()
}
