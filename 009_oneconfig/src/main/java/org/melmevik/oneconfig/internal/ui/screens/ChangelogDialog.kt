/*
 * Shows a Modrinth version's changelog in a modal popup over a dimmed backdrop, moving through
 * loading, failed and loaded states. ModrinthChangelogDialog gets the changelog from
 * ModrinthChangelogs, then hands the parsed CommonMark document to MarkdownBlocks and
 * MarkdownBlock. Those two recurse through list items and block quotes, passing down a list depth
 * that sets indentation and spacing. Block HTML is flattened to plain text by htmlText, using the
 * tag regexes and the entity table, and code blocks are drawn by CodeBlock. The header and footer
 * stay pinned while only the body scrolls, and DialogButton and DialogMessage are shared by the
 * states and the footer.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.PopupProperties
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
import org.melmevik.oneconfig.api.ui.v1.components.EscapeCloses
import org.melmevik.oneconfig.internal.ui.api.ModrinthChangelogs
import org.melmevik.oneconfig.internal.ui.api.ModrinthVersionLink
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.IconButton
import org.melmevik.oneconfig.internal.ui.components.ScrollbarBox
import org.melmevik.oneconfig.internal.ui.components.ShellPopup
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.onClick
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.components.shellTransition
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.accent
import org.melmevik.oneconfig.internal.ui.themes.animateAccentColorAsState
import org.melmevik.oneconfig.internal.ui.util.cachedDropShadow
import org.melmevik.oneconfig.utils.v1.NetworkUtils

/** A modal showing a Modrinth version's changelog. */
@Composable
fun ModrinthChangelogDialog(link: ModrinthVersionLink, onDismiss: () -> Unit) {
    val theme = LocalTheme.current
    // The retry counter is keyed on the link, so opening a different version starts it again at
    // zero.
    val retry = remember(link) { mutableIntStateOf(0) }

    /* Starts from the cached changelog if there is one. A retry press bumps the counter,
       re-keying `produceState` so it loads the changelog again. */
    val changelog = ModrinthChangelogs.cached(link)
    // The initial value is used only on first composition. When link or the retry count changes,
    // the producer restarts, but the state keeps its last value until the producer assigns a new
    // one.
    val state by produceState<DialogState>(
        if (changelog != null) DialogState.Loaded(changelog) else DialogState.Loading,
        link,
        retry.intValue,
    ) {
        // Checks the cache again inside the producer, so a changelog cached since composition is
        // used without fetching. A cache miss falls through to get, and a null result from get
        // becomes Failed.
        value = when (val cached = ModrinthChangelogs.cached(link)) {
            null -> when (val fetched = ModrinthChangelogs.get(link)) {
                null -> DialogState.Failed
                else -> DialogState.Loaded(fetched)
            }
            else -> cached.let { DialogState.Loaded(it) }
        }
    }
    // Copying the delegated state into a plain local lets the when below smart-cast it to Loaded,
    // which a delegated property can't do.
    val current = state
    val loaded = current as? DialogState.Loaded
    // While loading or after a failure there is no parsed title, so the header shows the version
    // string instead.
    val title = loaded?.changelog?.title ?: link.version

    /* The shadow is remembered per shadow color. */
    val shadow = remember(theme.shadowColor) {
        // This shadow is only drawn when the theme enables shadows.
        Shadow(24.dp, theme.shadowColor, 0.dp, DpOffset(0.dp, 8.dp), 0.3f, BlendMode.SrcOver)
    }

    EscapeCloses(onDismiss)

    ShellPopup(
        WindowOrigin,
        onDismiss,
        /* Focusable, and outside clicks don't dismiss; the dim overlay below handles that. */
        PopupProperties(focusable = true, dismissOnClickOutside = false),
    ) {
        // BoxWithConstraints supplies maxHeight, which caps the dialog column at 85% of the
        // popup's height.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .background(theme.shadowColor.copy(alpha = 0.7f))
                /* Click-to-dismiss background. */
                .onClick(rememberInteractionSource(), onDismiss),
            contentAlignment = Alignment.Center,
        ) {
            // widthIn runs before fillMaxWidth, so the 90% applies to the already capped width. On
            // a 1000dp window the cap gives 680dp and the dialog is 612dp wide; on a 500dp window
            // it is 450dp. The popup colour is composited over an opaque page background, so a
            // translucent popup colour never lets the dim overlay show through.
            Column(
                modifier = Modifier
                    .widthIn(max = DialogMaxWidth)
                    .fillMaxWidth(0.9f)
                    .heightIn(max = maxHeight * 0.85f)
                    .shellTransition()
                    .then(if (theme.shadowEnabled) Modifier.cachedDropShadow(theme.popupShape, shadow) else Modifier)
                    .background(theme.popupBackground.compositeOver(theme.pageBackground.copy(alpha = 1f)), theme.popupShape)
                    .border(1.dp, theme.borderColor, theme.popupShape)
                    /* Swallows clicks so they don't fall through to the dimming background. */
                    .onClick(rememberInteractionSource()) {},
            ) {
                /* Pinned header with the title and the close button; it stays put while the body scrolls. */
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = DialogPadding, top = 16.dp, end = 14.dp, bottom = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The weight gives the title all width left over after the close button, so a
                    // long title wraps to two lines instead of pushing the button out.
                    Text(
                        text = title,
                        color = theme.textColor,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Medium,
                        maxLines = 2,
                        modifier = Modifier.weight(1f),
                    )
                    IconButton(
                        icon = "close",
                        modifier = Modifier.size(16.dp),
                        onClick = onDismiss,
                    )
                }

                // Branches on the local copy so each case sees the exact state, and Loaded exposes
                // its changelog.
                when (current) {
                    DialogState.Loading -> DialogMessage(
                        translated("oneconfig.changelog.modrinth.loading", "Loading the changelog"),
                    )

                    DialogState.Failed -> Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = DialogPadding, vertical = 24.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            translated("oneconfig.changelog.modrinth.failed", "Couldn't load this changelog"),
                            color = theme.textColorSecondary,
                            fontSize = 12.sp,
                        )
                        // Bumping the counter changes a produceState key, which restarts the load.
                        DialogButton(
                            text = translated("oneconfig.changelog.modrinth.retry", "Try again"),
                            primary = true,
                            onClick = { retry.intValue += 1 },
                        )
                    }

                    is DialogState.Loaded -> {
                        val body = current.changelog.document
                        // A document with no children shows the empty message instead of an empty
                        // scroll area.
                        if (body.firstChild == null) {
                            DialogMessage(translated("oneconfig.changelog.modrinth.empty", "This version has no changelog"))
                        } else {
                            // The scroll position is remembered per link, so another version opens
                            // at the top while a retry for the same link keeps it.
                            val scroll = remember(link) { ScrollState(0) }
                            // Within the height-capped column, the weight gives the body only the
                            // space left between the pinned header and footer, so overflow scrolls
                            // here rather than pushing the footer off.
                            ScrollbarBox(
                                scrollState = scroll,
                                endPadding = 12.dp,
                                modifier = Modifier.weight(1f),
                            ) {
                                Column(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .verticalScroll(scroll)
                                        .padding(start = DialogPadding, end = DialogPadding, bottom = 8.dp),
                                ) {
                                    // Top-level blocks start at depth 0, which gets the same zero
                                    // indent as depth 1.
                                    MarkdownBlocks(body, 0)
                                }
                            }
                        }
                    }
                }

                /* Pinned footer with the link to the version's page. */
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = DialogPadding, vertical = 14.dp),
                    horizontalArrangement = Arrangement.End,
                ) {
                    // runCatching keeps an exception from browseLink from leaving the click
                    // handler; the dialog simply stays open.
                    DialogButton(
                        text = translated("oneconfig.changelog.modrinth.open", "Open on Modrinth"),
                        primary = false,
                        leadingIcon = "external-link",
                        onClick = {
                            runCatching { NetworkUtils.browseLink(link.pageUrl) }
                        },
                    )
                }
            }
        }
    }
}

/** A centered, muted message for the loading and empty states. */
@Composable
private fun DialogMessage(text: String) {
    // The fixed 96dp height keeps the loading and empty states the same size.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(96.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = text, color = LocalTheme.current.textColorSecondary, fontSize = 12.sp)
    }
}

/** A small pill button: the primary one is filled with the accent, the others get a neutral tint. */
@Composable
private fun DialogButton(text: String, primary: Boolean, leadingIcon: String? = null, onClick: () -> Unit) {
    val theme = LocalTheme.current
    val interactionSource = rememberInteractionSource()
    val hovered by interactionSource.collectIsHoveredAsState()
    // Primary buttons use the accent; other buttons use an 8% wash of the text colour.
    val base = if (primary) accent else theme.textColor.copy(alpha = 0.08f)
    // On hover, a 12% text-colour layer is composited over the base, so both kinds of button
    // darken or lighten in step with the theme.
    val background by animateAccentColorAsState(
        hovered to primary,
        if (hovered) theme.textColor.copy(alpha = 0.12f).compositeOver(base) else base,
    )
    val ink = if (primary) theme.accentTextColor else theme.textColor
    // Padding comes after onClick, so the whole pill, padding included, takes clicks and shows the
    // hand cursor.
    Row(
        modifier = Modifier
            .clip(theme.buttonShape)
            .background(background, theme.buttonShape)
            .onClick(interactionSource, onClick)
            .pointerHoverIcon(PointerIcon.Hand)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (leadingIcon != null) {
            Icon(name = leadingIcon, color = ink, modifier = Modifier.size(12.dp))
        }
        Text(text = text, color = ink, fontSize = 12.sp, fontWeight = FontWeight.Medium)
    }
}

/**
 * Walks CommonMark's sibling chain from firstChild through next; a node with no children yields an
 * empty list.
 */
private fun childrenOf(node: Node): List<Node> = buildList {
    var child = node.firstChild
    while (child != null) {
        add(child)
        child = child.next
    }
}

/** Renders a CommonMark node's children natively with the shell's type and colors.
 *  Block types without a case here are skipped. */
@Composable
private fun MarkdownBlocks(parent: Node, listDepth: Int) {
    /* Tighter spacing inside nested lists. */
    Column(verticalArrangement = Arrangement.spacedBy(if (listDepth <= 1) 8.dp else 4.dp)) {
        // Depths 0 and 1 get 8dp between blocks; deeper nesting gets 4dp.
        childrenOf(parent).forEach { MarkdownBlock(it, listDepth) }
    }
}

/**
 * Draws one block node. listDepth counts the lists around it: paragraphs and HTML text indent by
 * listDepth minus one, floored at zero, and lists render their items one level deeper. Node types
 * with no case below render nothing.
 */
@Composable
private fun MarkdownBlock(node: Node, listDepth: Int) {
    val theme = LocalTheme.current
    // Depths 0 and 1 both map to indent 0, and depth 2 maps to 1, so text in a top-level list item
    // lines up with unlisted text.
    val indent = (listDepth - 1).coerceAtLeast(0)
    val inlineStyles = changelogInlineStyles()
    when (node) {
        is Heading -> {
            val annotated = inline(node, inlineStyles)
            // Headings whose inline content is blank are skipped, so they leave no empty 8dp gap.
            if (!annotated.isBlank()) {
                /* Headings step up from the body style by level. */
                val style = changelogBodyStyle(0).let {
                    // Level 1 becomes 20sp on 26sp lines and level 2 becomes 16sp on 22sp lines.
                    // Level 3 and deeper keep the body size and only gain medium weight.
                    when (node.level) {
                        1 -> it.copy(fontSize = 20.sp, fontWeight = FontWeight.Medium, lineHeight = 26.sp)
                        2 -> it.copy(fontSize = 16.sp, fontWeight = FontWeight.Medium, lineHeight = 22.sp)
                        else -> it.copy(fontWeight = FontWeight.Medium)
                    }
                }
                BasicText(annotated, style = style, modifier = Modifier.padding(top = 8.dp))
            }
        }
        is Paragraph -> {
            val annotated = inline(node, inlineStyles)
            if (!annotated.isBlank()) {
                BasicText(annotated, style = changelogBodyStyle(indent))
            }
        }
        is BulletList, is OrderedList -> {
            // A top-level list (listDepth 0) gets depth 1 and marker indent 0, which means 8dp
            // spacing, 0.7-alpha bullets and an 8dp bullet offset. A list nested in an item
            // (listDepth 1) gets depth 2 and marker indent 1, which means 4dp spacing, 0.5 alpha
            // and a 7dp offset.
            val depth = listDepth + 1
            /* Markers use the same depth as the item content. */
            val markerIndent = (depth - 1).coerceAtLeast(0)
            val ordered = node as? OrderedList
            // A missing start number counts from 1; a list starting at 3 with three items is
            // numbered 3., 4. and 5.
            val start = ordered?.markerStartNumber ?: 1
            Column(verticalArrangement = Arrangement.spacedBy(if (markerIndent == 0) 8.dp else 4.dp)) {
                // Only ListItem children are drawn, and the index counts only those, so numbering
                // has no gaps.
                childrenOf(node).filterIsInstance<ListItem>().forEachIndexed { index, item ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        if (node is OrderedList) {
                            BasicText(
                                text = "${start + index}.",
                                style = changelogBodyStyle(markerIndent).copy(color = theme.textColorSecondary),
                            )
                        } else {
                            Box(
                                modifier = Modifier
                                    .padding(start = 4.dp, top = if (markerIndent == 0) 8.dp else 7.dp)
                                    .size(4.dp)
                                    .background(
                                        theme.textColorSecondary.copy(alpha = if (markerIndent == 0) 0.7f else 0.5f),
                                        CircleShape,
                                    ),
                            )
                        }
                        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                            // Item content recurses at the list's depth, so its paragraphs get the
                            // same indent as the marker beside them.
                            MarkdownBlocks(item, depth)
                        }
                    }
                }
            }
        }
        is BlockQuote -> Row(modifier = Modifier.height(IntrinsicSize.Min)) {
            // The row's intrinsic minimum height lets this 2dp bar fill exactly the height of the
            // quoted content.
            Box(Modifier.width(2.dp).fillMaxHeight().background(theme.borderColor))
            Column(modifier = Modifier.weight(1f).padding(start = 12.dp), verticalArrangement = Arrangement.Top) {
                // Quotes pass listDepth through unchanged, so they add no list nesting of their
                // own.
                MarkdownBlocks(node, listDepth)
            }
        }
        /* Fenced and indented both land here; same body-size text, banded with the chip tint. */
        is FencedCodeBlock -> CodeBlock(node.literal)
        is IndentedCodeBlock -> CodeBlock(node.literal)
        is ThematicBreak -> Box(Modifier.fillMaxWidth().padding(vertical = 4.dp).height(1.dp).background(theme.borderColor))
        is HtmlBlock -> {
            /* Raw HTML blocks are reduced to their text. */
            val text = htmlText(node.literal ?: "")
            // HTML that is only tags or whitespace renders nothing.
            if (!text.isBlank()) {
                BasicText(text, style = changelogBodyStyle(indent))
            }
        }
        else -> Unit
    }
}

/** Used by [htmlText] to reduce block HTML to its text: line breaks and block boundaries become
 *  newlines, every other tag is stripped, and common entities are decoded (`&amp;` last, so an
 *  escaped `&amp;lt;` comes out as `&lt;`). */
private val htmlBreak = Regex("<br\\s*/?>|</(?:p|div|li|h[1-6]|tr|summary|details)>", RegexOption.IGNORE_CASE)
/**
 * Matches any tag up to its first closing angle bracket. It runs after htmlBreak, so break and
 * block-closing tags have already become newlines.
 */
private val htmlTag = Regex("<[^>]*>")
/**
 * Entities are replaced in this order. Decoding &amp; before &lt; would turn an escaped &amp;lt;
 * into a literal angle bracket.
 */
private val htmlEntities = listOf(
    "&nbsp;" to " ", "&lt;" to "<", "&gt;" to ">",
    "&quot;" to "\"", "&#39;" to "'", "&apos;" to "'", "&amp;" to "&",
)

private fun htmlText(html: String): String {
    // For example, "<p>A</p><p>B &amp;lt; C</p>" becomes "<p>A\n<p>B &amp;lt; C\n" after breaks
    // and "A\nB &amp;lt; C\n" after stripping tags. Only &amp; then matches, which leaves "B &lt;
    // C".
    var flattened = htmlTag.replace(htmlBreak.replace(html, "\n"), "")
    // Matching ignores case, so `&LT;` decodes the same as `&lt;`.
    for ((entity, char) in htmlEntities) flattened = flattened.replace(entity, char, ignoreCase = true)
    // Each line is trimmed and blank lines are dropped, so runs of breaks collapse into single
    // newlines and the example ends as "A\nB &lt; C".
    return flattened
        .lines()
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .joinToString("\n")
}

/** A literal code block at body size, banded with the theme's chip background. Blank blocks render nothing. */
@Composable
private fun CodeBlock(literal: String?) {
    val theme = LocalTheme.current
    // Trailing line breaks are trimmed so the band has no empty last row. A null or blank literal
    // returns before any layout is emitted.
    val code = (literal ?: "").trimEnd('\n', '\r').ifBlank { return }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(theme.chipBackground, theme.buttonShape)
            .padding(horizontal = 10.dp, vertical = 8.dp),
    ) {
        // Body style at 12sp on 18sp lines, matching the dialog's secondary text size.
        BasicText(code, style = changelogBodyStyle(0).copy(fontSize = 12.sp, lineHeight = 18.sp))
    }
}

/**
 * Shared by the header start, the body sides, the failed state and the footer, so their content
 * lines up on the same edge.
 */
private val DialogPadding = 20.dp
/**
 * The most width the dialog can take, however large the window.
 */
private val DialogMaxWidth = 680.dp
