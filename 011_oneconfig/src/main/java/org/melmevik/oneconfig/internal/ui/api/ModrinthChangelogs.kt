package org.melmevik.oneconfig.internal.ui.api

import com.google.gson.JsonObject
import java.net.URLDecoder
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.commonmark.node.Code
import org.commonmark.node.Heading
import org.commonmark.node.Node
import org.commonmark.node.Text
import org.commonmark.parser.Parser
import org.melmevik.oneconfig.utils.v1.JsonUtils
import org.melmevik.oneconfig.utils.v1.NetworkUtils
import org.slf4j.LoggerFactory

/**
 * Resolves, caches, and parses Modrinth changelogs.
 */
object ModrinthChangelogs {
    private val logger = LoggerFactory.getLogger("OneConfig/Changelog")

    private const val USER_AGENT = "Sample/OneConfig (sample.example)"
    private const val TIMEOUT_MS = 10_000

    /** modrinth.com/<type>/<slug>/version/<versionNumber> links. */
    private val versionLink =
        Regex("""^https?://(?:www\.)?modrinth\.com/[^/?#]+/([^/?#]+)/version/([^/?#]+)/?(?:[?#].*)?$""", RegexOption.IGNORE_CASE)

    private val cache = ConcurrentHashMap<ModrinthVersionLink, ModrinthChangelog>()

    /** Project id/slug -> display title. */
    private val projectTitles = ConcurrentHashMap<String, String>()

    /** Parses a Modrinth version page URL into its project and version, or null if it isn't one. */
    fun parseLink(url: String): ModrinthVersionLink? {
        val match = versionLink.matchEntire(url.trim()) ?: return null
        val version = decode(match.groupValues[2])
        // A "latest" link names no fixed version and is rejected.
        if (version.equals("latest", ignoreCase = true)) return null
        return ModrinthVersionLink(decode(match.groupValues[1]), version)
    }

    /** The changelog if [load] has already fetched it. */
    fun cached(link: ModrinthVersionLink): ModrinthChangelog? = cache[link]

    /** Parsed changelog under its resolved title, or null if the fetch/parse failed. Hits the network (IO dispatcher). */
    suspend fun load(link: ModrinthVersionLink): ModrinthChangelog? {
        // No lock, so two concurrent loads of one link may both fetch; the later result overwrites
        // the earlier in the cache.
        cache[link]?.let { return it }
        return try {
            withContext(Dispatchers.IO) {
                val text = NetworkUtils.getString(link.apiUrl, USER_AGENT, TIMEOUT_MS, false) ?: return@withContext null
                val root = JsonUtils.parseOrNull(text)?.takeIf { it.isJsonObject }?.asJsonObject ?: return@withContext null
                // Fallback order is version_number, then name, then the version taken from the
                // link.
                val version = root.primitiveString("version_number") ?: root.primitiveString("name") ?: link.version
                // With title "Foo" and version "1.2" this gives "Foo 1.2", or just "1.2" when no
                // title is found.
                val title = projectTitle(link)?.let { "$it $version" } ?: version

                // A missing or non-string changelog parses to an empty document whose firstChild
                // is null, so the heading check below is skipped.
                val markdown = root.get("changelog")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
                val doc = Parser.builder().build().parse(markdown)
                doc.firstChild.let { first ->
                    // Drop a leading heading that merely restates the version (or its name)
                    if (
                        first is Heading &&
                        plainText(first).trim().removePrefix("v").let { it == version.removePrefix("v") || it == root.primitiveString("name")?.removePrefix("v") }
                    ) {
                        first.unlink()
                    }
                }
                // Only successful results are cached; a null or failed load is retried on the next
                // call.
                ModrinthChangelog(title, doc).also { cache[link] = it }
            }
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of being logged and turned
            // into a null result.
            throw e
        } catch (e: Exception) {
            logger.error("Failed to load the Modrinth changelog for {}", link.apiUrl, e)
            null
        }
    }

    /** The project's public display title, cached per project once fetched; null if it can't be fetched. */
    private fun projectTitle(link: ModrinthVersionLink): String? {
        projectTitles[link.project]?.let { return it }
        // Runs on the IO context of load. Failed lookups are not cached, so they are retried.
        val text = NetworkUtils.getString(link.projectApiUrl, USER_AGENT, TIMEOUT_MS, false) ?: return null
        val title = JsonUtils.parseOrNull(text)
            ?.takeIf { it.isJsonObject }?.asJsonObject
            ?.get("title")?.takeIf { it.isJsonPrimitive }?.asString?.trim()?.takeIf { it.isNotEmpty() }
            ?: return null
        projectTitles[link.project] = title
        return title
    }

    /** Concatenates the literal and inline-code text beneath [node] (markdown marks excluded) — used to read a leading heading's text. */
    private fun plainText(node: Node): String {
        val sb = StringBuilder()
        fun walk(n: Node) {
            when (n) {
                is Text -> sb.append(n.literal)
                is Code -> sb.append(n.literal)
                else -> {}
            }
            var c = n.firstChild
            while (c != null) {
                walk(c); c = c.next
            }
        }
        walk(node); return sb.toString()
    }

    private fun decode(part: String): String =
        try {
            // Keep '+' as a plus sign rather than letting the form decoder turn it into a space
            URLDecoder.decode(part.replace("+", "%2B"), "UTF-8")
        } catch (t: Throwable) {
            // A malformed escape such as "%zz" leaves the segment undecoded.
            part
        }

    private fun JsonObject.primitiveString(key: String): String? =
        get(key)?.takeIf { it.isJsonPrimitive }?.asString?.trim()?.takeIf { it.isNotEmpty() }
}
