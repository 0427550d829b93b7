/*
 * Shows a modal dialog with the changelog for one version link and renders the parsed commonmark
 * document as Compose UI. ModrinthChangelogDialog holds a DialogState fed by produceState, which
 * reads the ModrinthChangelogs cache first and loads only on a miss; a retry counter restarts that
 * producer. Once a changelog is loaded, MarkdownBlocks walks a node's children and MarkdownBlock
 * turns each block type into a composable. It recurses into lists and block quotes, passing a
 * list-nesting count that picks spacing and bullet styling. HTML blocks are flattened to plain
 * text by htmlText, and code blocks go through MarkdownCode.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.commonmark.node.BlockQuote
import org.commonmark.node.BulletList
import org.commonmark.node.FencedCodeBlock
import org.commonmark.node.Heading
import org.commonmark.node.HtmlBlock
import org.commonmark.node.IndentedCodeBlock
import org.commonmark.node.ListItem
import org.commonmark.node.Node
import org.commonmark.node.OrderedList
import org.commonmark.node.Paragraph
import org.commonmark.node.ThematicBreak
import org.melmevik.oneconfig.api.ui.v1.components.CodeBlock
import org.melmevik.oneconfig.api.ui.v1.components.ControlSize
import org.melmevik.oneconfig.api.ui.v1.components.DialogTitle
import org.melmevik.oneconfig.api.ui.v1.components.EmptyState
import org.melmevik.oneconfig.api.ui.v1.components.IconButton
import org.melmevik.oneconfig.api.ui.v1.components.LoadState
import org.melmevik.oneconfig.api.ui.v1.components.ModalDialog
import org.melmevik.oneconfig.api.ui.v1.components.ScrollContainer
import org.melmevik.oneconfig.api.ui.v1.components.TextButton
import org.melmevik.oneconfig.api.ui.v1.components.Divider
import org.melmevik.oneconfig.internal.ui.api.ModrinthChangelog
import org.melmevik.oneconfig.internal.ui.api.ModrinthChangelogs
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.api.ModrinthVersionLink
import org.melmevik.oneconfig.internal.ui.components.shellTransition
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.utils.v1.NetworkUtils

/**
 * The dialog takes 90% of the window width capped at this value, so a 1000dp window gives 680dp
 * and a 600dp window gives 540dp; its height is at most 85% of the window.
 */
private val DialogMaxWidth: Dp = 680.dp
private const val DialogWidthFraction = 0.90f
private const val DialogHeightFraction = 0.85f

@Composable
internal fun ModrinthChangelogDialog(link: ModrinthVersionLink, onDismiss: () -> Unit) {
    // Keyed on link, so the counter returns to 0 for a new link; because it is also a produceState
    // key, each increment reruns the producer.
    var attempt by remember(link) { mutableIntStateOf(0) }
    // The initial value is read from the cache synchronously, so a cached changelog appears
    // without a Loading frame first.
    val state by produceState<DialogState>(
        ModrinthChangelogs.cached(link)?.let { DialogState.Loaded(it) } ?: DialogState.Loading,
        link,
        attempt,
    ) {
        // The producer runs again whenever link or attempt changes, so the cache is checked again
        // and a hit returns without calling load.
        ModrinthChangelogs.cached(link)?.let {
            value = DialogState.Loaded(it)
            return@produceState
        }
        // Loading is set before the load so a retry from Failed shows the loading state again; a
        // null result from load becomes Failed.
        value = DialogState.Loading
        value = ModrinthChangelogs.load(link)?.let(DialogState::Loaded) ?: DialogState.Failed
    }

    // While loading or after a failure there is no changelog title, so the version string from the
    // link is shown instead.
    val title = (state as? DialogState.Loaded)?.changelog?.title ?: link.version

    // containerSize is in pixels, so both sizes go through the current density to get Dp before
    // the fractions are applied.
    val containerSize = LocalWindowInfo.current.containerSize
    val density = LocalDensity.current
    val dialogWidth = with(density) { containerSize.width.toDp() * DialogWidthFraction }.coerceAtMost(DialogMaxWidth)
    val dialogMaxHeight = with(density) { containerSize.height.toDp() * DialogHeightFraction }

    ModalDialog(
        onDismiss = onDismiss,
        modifier = Modifier.shellTransition().heightIn(max = dialogMaxHeight),
        width = dialogWidth,
        title = {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                DialogTitle(title, Modifier.weight(1f))
                IconButton(
                    icon = "close",
                    contentDescription = translated("oneconfig.changelog.modrinth.close", "Close"),
                    onClick = onDismiss,
                    size = ControlSize.Compact,
                )
            }
        },
        buttons = {
            TextButton(
                text = translated("oneconfig.changelog.modrinth.open", "Open on Modrinth"),
                leading = { Icon("external-link") },
                size = ControlSize.Compact,
                onClick = {
                    // Failures while opening the browser are ignored
                    runCatching { NetworkUtils.browseLink(link.pageUrl) }
                },
            )
        },
    ) {
        when (val current = state) {
            DialogState.Loading -> EmptyState(
                title = translated("oneconfig.changelog.modrinth.loading", "Loading the changelog"),
                state = LoadState.Loading,
                modifier = Modifier.fillMaxWidth(),
            )
            // Retrying only bumps attempt, which restarts the producer keyed on it.
            DialogState.Failed -> EmptyState(
                title = translated("oneconfig.changelog.modrinth.failed", "Couldn't load this changelog"),
                state = LoadState.Error(""),
                onRetry = { attempt++ },
                modifier = Modifier.fillMaxWidth(),
            )
            is DialogState.Loaded -> {
                val document = current.changelog.document
                // A parsed document with no child nodes shows an empty state instead of an empty
                // scroll area.
                if (document.firstChild == null) {
                    EmptyState(
                        title = translated("oneconfig.changelog.modrinth.empty", "This version has no changelog"),
                        modifier = Modifier.fillMaxWidth(),
                    )
                } else {
                    // Keyed on link, so a different link starts scrolled to the top.
                    val scroll = remember(link) { ScrollState(0) }
                    ScrollContainer(
                        state = scroll,
                        modifier = Modifier.weight(1f, fill = false),
                    ) {
                        Column(Modifier.fillMaxWidth().padding(bottom = 8.dp)) {
                            // The document root starts at nesting count 0; only lists raise it.
                            MarkdownBlocks(document, lists = 0)
                        }
                    }
                }
            }
        }
    }
}

/** What the dialog shows: the changelog while it loads, once it failed to, or once loaded. */
internal sealed interface DialogState {
    data object Loading : DialogState

    data object Failed : DialogState

    /**
     * Loaded is not a data class, so its equality is by identity and every new instance counts as
     * a changed state.
     */
    class Loaded(val changelog: ModrinthChangelog) : DialogState
}

/**
 * Follows next links from firstChild into a list; a node without children gives an empty list.
 */
private fun Node.childrenOf(): List<Node> = buildList {
    var child = firstChild
    while (child != null) {
        add(child)
        child = child.next
    }
}

@Composable
private fun MarkdownBlocks(parent: Node, lists: Int) {
    // Blocks are 8dp apart at nesting counts 0 and 1 and 4dp apart deeper.
    Column(verticalArrangement = Arrangement.spacedBy(if (lists <= 1) 8.dp else 4.dp)) {
        for (child in parent.childrenOf()) MarkdownBlock(child, lists)
    }
}

@Composable
private fun MarkdownBlock(node: Node, lists: Int) {
    val theme = LocalTheme.current
    // depth is one less than the nesting count, floored at 0, so counts 0 and 1 both give 0 and
    // count 3 gives 2.
    val depth = (lists - 1).coerceAtLeast(0)
    val inlines = changelogInlineStyles()

    when (node) {
        is Heading -> {
            val text = inline(node, inlines)
            // Headings always use the depth-0 body style, and blank headings are skipped. Level 1
            // gets a fixed 20sp, level 2 takes size and weight from the theme's titleSmall, and
            // deeper levels only become Medium weight.
            if (text.isNotBlank()) BasicText(text, modifier = Modifier.padding(top = 8.dp), style = changelogBodyStyle(0).let { style ->
                when (node.level) {
                    1 -> style.copy(fontSize = 20.sp, fontWeight = FontWeight.Medium, lineHeight = 26.sp)
                    2 -> style.copy(fontSize = theme.typography.titleSmall.fontSize, fontWeight = theme.typography.titleSmall.fontWeight, lineHeight = 22.sp)
                    else -> style.copy(fontWeight = FontWeight.Medium)
                }
            })
        }

        is Paragraph -> {
            val text = inline(node, inlines)
            if (text.isNotBlank()) BasicText(text, style = changelogBodyStyle(depth))
        }

        is BulletList, is OrderedList -> {
            // A list raises the count for its items, and listDepth equals the list's own count, so
            // a top-level list gets 8dp spacing and a list nested inside its items gets 4dp.
            val childLists = lists + 1
            val listDepth = (childLists - 1).coerceAtLeast(0)
            // markerStartNumber may be null and then defaults to 1; a list starting at 3 numbers
            // its items 3., 4., 5.
            val startNumber = (node as? OrderedList)?.markerStartNumber ?: 1
            Column(verticalArrangement = Arrangement.spacedBy(if (listDepth == 0) 8.dp else 4.dp)) {
                // Only ListItem children are rendered, and index counts only those, so numbering
                // stays continuous.
                for ((index, item) in node.childrenOf().filterIsInstance<ListItem>().withIndex()) {
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        if (node is OrderedList) {
                            BasicText("${startNumber + index}.", style = changelogBodyStyle(listDepth).copy(color = theme.textColorSecondary))
                        } else {
                            // The bullet is a 4dp circle pushed down 8dp at the top level and 7dp
                            // when nested, with a fainter alpha when nested.
                            Box(
                                Modifier
                                    .padding(start = 4.dp, top = if (listDepth == 0) 8.dp else 7.dp)
                                    .size(4.dp)
                                    .background(theme.textColorSecondary.copy(alpha = if (listDepth == 0) 0.7f else 0.5f), theme.shapes.circle),
                            )
                        }
                        // Item content recurses with the raised count, so paragraphs inside an
                        // item use depth childLists minus one.
                        Column(Modifier.weight(1f)) { MarkdownBlocks(item, childLists) }
                    }
                }
            }
        }

        is BlockQuote -> Row(Modifier.height(IntrinsicSize.Min)) {
            // The row's IntrinsicSize.Min height lets this fillMaxHeight bar match the height of
            // the quoted content.
            Box(Modifier.width(2.dp).fillMaxHeight().background(theme.borderColor))
            // Quotes pass the count through unchanged, so a quote does not change list spacing.
            Column(Modifier.weight(1f).padding(start = 12.dp)) { MarkdownBlocks(node, lists) }
        }

        is FencedCodeBlock -> MarkdownCode(node.literal)
        is IndentedCodeBlock -> MarkdownCode(node.literal)
        is ThematicBreak -> Divider(Modifier.padding(vertical = 4.dp))
        is HtmlBlock -> {
            // A null literal becomes an empty string, which is blank and renders nothing.
            val text = node.literal.orEmpty().htmlText()
            if (text.isNotBlank()) BasicText(text, style = changelogBodyStyle(depth))
        }

        else -> Unit
    }
}

/**
 * Matches br tags and closing tags of block elements so they become newlines before the remaining
 * tags are stripped; otherwise adjacent blocks would run together on one line.
 */
private val htmlBreak = Regex("<br\\s*/?>|</(?:p|div|li|h[1-6]|tr|summary|details)>", RegexOption.IGNORE_CASE)
private val htmlTag = Regex("<[^>]*>")
/**
 * The "&amp;" entry stays last so "&amp;lt;" decodes to the literal text "&lt;" and not "<". An
 * earlier position would decode escaped entities twice.
 */
private val htmlEntities = listOf("&nbsp;" to " ", "&lt;" to "<", "&gt;" to ">", "&quot;" to "\"", "&#39;" to "'", "&apos;" to "'", "&amp;" to "&")

/**
 * Breaks become newlines, tags are removed, entities are decoded without regard to case, then
 * lines are trimmed and empty ones dropped; "<p>A &amp; B</p><br>  <b>C</b>" becomes "A & B\nC".
 */
private fun String.htmlText(): String =
    replace(htmlBreak, "\n")
        .replace(htmlTag, "")
        .let { text -> htmlEntities.fold(text) { acc, (entity, value) -> acc.replace(entity, value, ignoreCase = true) } }
        .lineSequence()
        .map(String::trim)
        .filter(String::isNotEmpty)
        .joinToString("\n")

@Composable
private fun MarkdownCode(literal: String?) {
    // Trailing newlines are stripped before the blank check, so a code block containing only line
    // breaks is not rendered.
    val code = literal.orEmpty().trimEnd('\n', '\r')
    if (code.isBlank()) return
    CodeBlock(code, maxHeight = Dp.Unspecified, wrap = true)
}
