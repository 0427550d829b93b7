package org.melmevik.oneconfig.internal.ui.api

import java.nio.charset.StandardCharsets
import java.util.concurrent.CancellationException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.future.await
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.commonmark.node.BulletList
import org.commonmark.node.Code
import org.commonmark.node.Heading
import org.commonmark.node.ListItem
import org.commonmark.node.Node
import org.commonmark.node.Paragraph
import org.commonmark.node.Text
import org.commonmark.parser.Parser
import org.melmevik.oneconfig.api.platform.v1.ModInfo
import org.melmevik.oneconfig.api.ui.v1.ChangelogSource
import org.slf4j.LoggerFactory

/**
 * Reads the changelog that ships with the library and turns it into a [ChangelogView].
 *
 * The parse reads `## [version] - date` releases and the `###` category sections below them; list items
 * prefixed `API: ` are marked as developer-only.
 *
 * The bundled markdown is parsed on first access, not when the object is set up.
 */
object ChangelogData {

    private val logger = LoggerFactory.getLogger("OneConfig/Changelog")

    private const val RESOURCE = "/assets/oneconfig/CHANGELOG.md"
    private const val DEVELOPER_PREFIX = "API: "

    /**
     * The most recently loaded source paired with its view, so loading the same source again does not re-run it.
     */
    @Volatile
    private var loaded: Pair<ChangelogSource, ChangelogView>? = null

    /**
     * The releases parsed from the markdown that ships with the library.
     */
    public val releases: List<ChangelogRelease> by lazy {
        runCatching {
            // A missing resource yields null and an empty release list.
            ChangelogData::class.java.getResourceAsStream(RESOURCE)?.use { String(it.readBytes(), StandardCharsets.UTF_8) }
        }.onFailure { logger.error("Failed to read the bundled changelog", it) }
            .getOrNull()
            ?.let(::parse)
            ?: emptyList()
    }

    /**
     * The bundled changelog view with the running OneConfig version.
     */
    public val bundled: ChangelogView by lazy {
        val version = runCatching { ModInfo.loadedMods.firstOrNull { it.id == "oneconfig" }?.version }.getOrNull()
        ChangelogView(releases = releases, installedVersion = version?.let(::cleanVersion))
    }

    /**
     * The view to show without loading: the bundled changelog when [source] is null, the cached view when [source]
     * was the last one loaded, else null.
     */
    public fun cached(source: ChangelogSource?): ChangelogView? {
        if (source == null) return bundled
        // Identity, not equality: an equal but distinct source instance misses the cache and loads
        // again.
        return loaded?.takeIf { it.first === source }?.second
    }

    /**
     * Runs [source] off the calling thread, waits up to [LOAD_TIMEOUT] for the changelog it returns and parses it.
     * The result is cached; any failure, a timeout included, is logged and falls back to the bundled changelog.
     */
    public suspend fun load(source: ChangelogSource): ChangelogView {
        cached(source)?.let { return it }
        return try {
            // Only the call that produces the future runs on the IO pool; awaiting it below
            // suspends without holding an IO thread.
            val future = withContext(Dispatchers.IO) { source.load() }
            val text = withTimeoutOrNull(LOAD_TIMEOUT) {
                future.await()
            } ?: throw IllegalStateException("Timed out after $LOAD_TIMEOUT")
            // The pair is cached only after parsing succeeds, so a failed or timed-out source is
            // tried again on the next load.
            withContext(Dispatchers.IO) {
                ChangelogView(
                    releases = parse(text),
                    installedVersion = source.installedVersion()?.let(::cleanVersion),
                )
            }.also { loaded = source to it }
        } catch (t: Throwable) {
            // Cancelling the caller must still cancel, so this rethrows when the coroutine itself
            // is no longer active; a future that was cancelled on its own leaves the coroutine
            // active and falls back to the bundled view.
            if (t is CancellationException) currentCoroutineContext().ensureActive()
            logger.error("Changelog source {} failed, showing the bundled changelog", source.javaClass.name, t)
            bundled
        }
    }

    /**
     * A release version reduced to what the header compares and shows: build metadata dropped, blank as absent.
     */
    private fun cleanVersion(version: String): String? = version.substringBefore('+').trim().takeIf { it.isNotEmpty() }

    /**
     * How long a [load] may wait for a source's future before showing the bundled changelog.
     */
    private val LOAD_TIMEOUT = 30.toDuration(DurationUnit.SECONDS)

    /**
     * `## [version]` with an optional ` - date`, or a bare `## version` with an optional ` - date`.
     */
    private val releaseHeading = Regex("""^\[?([^]\s]+)]?(?:\s*-\s*(\S+))?""")

    public fun parse(markdown: String): List<ChangelogRelease> {
        val releases = mutableListOf<ChangelogRelease>()
        var version: String? = null
        var releaseDate: String? = null
        var groups = mutableListOf<ChangelogGroup>()
        var kind: ChangeKind? = null

        // Stores the release collected so far, skipping "Unreleased" and releases without any group.
        fun finish() {
            val v = version ?: return
            if (!v.equals("Unreleased", ignoreCase = true) && groups.isNotEmpty()) {
                releases += ChangelogRelease(version = v, date = releaseDate, groups = groups)
            }
        }

        var node = Parser.builder().build().parse(markdown).firstChild
        while (node != null) {
            when {
                node is Heading && node.level == 2 -> {
                    finish()
                    // For "[1.0.0] - x" this gives version "1.0.0" and date "x". With no match the
                    // version stays null and later lists are ignored until the next release
                    // heading.
                    val match = releaseHeading.find(plainText(node).trim())
                    version = match?.groupValues?.get(1)
                    // An absent date group comes back as an empty string, so it is turned into
                    // null.
                    releaseDate = match?.groupValues?.get(2)?.takeIf(String::isNotEmpty)
                    groups = mutableListOf()
                    kind = null
                }
                node is Heading && node.level == 3 -> {
                    val title = plainText(node).trim()
                    // An unrecognised section title clears the kind, so its lists are dropped.
                    kind = ChangeKind.entries.firstOrNull { it.heading.equals(title, ignoreCase = true) }
                }
                node is BulletList && version != null -> kind?.let { k ->
                    val entries = entries(node)
                    // Merge a repeated section (Added ... Added) into the group it already opened.
                    val existing = groups.indexOfFirst { it.kind == k }
                    if (existing >= 0) {
                        // The merged group keeps the position where that kind first appeared.
                        groups[existing] = ChangelogGroup(kind = k, entries = groups[existing].entries + entries)
                    } else {
                        groups += ChangelogGroup(kind = k, entries = entries)
                    }
                }
            }
            node = node.next
        }
        // The last release has no following heading to flush it.
        finish()
        return releases
    }

    private fun entries(list: BulletList): List<ChangelogEntry> = children(list).filterIsInstance<ListItem>().map { item ->
        val paragraph = item.firstChild as? Paragraph
        val marker = paragraph?.firstChild as? Text
        val developerOnly = marker?.literal?.startsWith(DEVELOPER_PREFIX) == true
        // The prefix is stripped from the node itself, so the inline paragraph kept on the entry
        // renders without it. It is only found when it opens the first text run, so a styled
        // prefix is not detected.
        if (developerOnly) marker.literal = marker.literal.removePrefix(DEVELOPER_PREFIX)

        val subEntries = children(item).filterIsInstance<BulletList>().flatMap(::entries)
        ChangelogEntry(
            paragraph = paragraph,
            text = paragraph?.let(::plainText).orEmpty(),
            forDevelopers = developerOnly,
            children = subEntries,
        )
    }

    private fun children(node: Node): List<Node> = buildList {
        var c = node.firstChild
        while (c != null) {
            add(c)
            c = c.next
        }
    }

    /**
     * Line breaks add no text, so words split across source lines are joined with no space between
     * them.
     */
    private fun plainText(node: Node): String = buildString {
        fun walk(n: Node) {
            when (n) {
                is Text -> append(n.literal)
                is Code -> append(n.literal)
                else -> children(n).forEach(::walk)
            }
        }
        walk(node)
    }
}
