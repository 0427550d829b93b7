package org.melmevik.oneconfig.internal.ui.search

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import org.apache.logging.log4j.LogManager
import org.melmevik.oneconfig.internal.ui.api.ConfigRegistry
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

private val LOGGER = LogManager.getLogger("OneConfig/Search")

/** Where a search looks: the mod list, every option, keybinds, HUDs, or the options of one config. */
sealed class SearchScope {
    object Mods : SearchScope()
    object Options : SearchScope()
    object Keybinds : SearchScope()
    object Huds : SearchScope()
    data class Config(val id: String) : SearchScope()
}

/** The searchable text of a document; absent fields are null and never match. */
class SearchMetadata(
    val title: String? = null,
    val id: String? = null,
    val description: String? = null,
    val section: String? = null,
    val category: String? = null,
    val subcategory: String? = null,
    val tags: List<String> = emptyList(),
    val modTitle: String? = null,
    val modDescription: String? = null,
    val path: String? = null,
    val configDescription: String? = null,
    val subtitle: String? = null,
    val members: List<String> = emptyList(),
    val library: String? = null,
)

/** One searchable thing: its unique [id] (the [key] it was made with), the [scopes] it is found in, its text and what it stands for. */
class SearchDocument<T>(
    key: String,
    val scopes: Set<SearchScope>,
    val metadata: SearchMetadata,
    val payload: T,
) {
    val id: String = key
}

/** Ranks the corpus for a query; the available provider with the highest priority is used. */
interface SearchProvider {
    val priority: Int
    val isAvailable: Boolean

    fun search(query: String, scopes: Set<SearchScope>): List<SearchDocument<*>>

    fun <T : Any> searchGrouped(
        query: String,
        scopes: Set<SearchScope>,
        grouper: (SearchDocument<*>) -> T,
    ): Map<T, List<SearchDocument<*>>> = search(query, scopes).groupBy(grouper)
}

/** Hands documents to the corpus; it is asked again after [SearchCorpus.invalidate]. */
interface SearchDocumentSource {
    /** Sources whose documents this one must be indexed after (and re-indexed with). */
    val dependencies: Set<SearchDocumentSource> get() = emptySet()

    fun documents(): List<SearchDocument<*>>
}

/**
 * All searchable documents, by id, gathered from the registered sources. A source is re-read lazily after it
 * was invalidated; [revision] changes whenever the documents do, so composables can re-run their search.
 */
object SearchCorpus {
    private val sources = CopyOnWriteArrayList<SearchDocumentSource>()
    private val bySource = ConcurrentHashMap<SearchDocumentSource, List<SearchDocument<*>>>()
    private val stale: MutableSet<SearchDocumentSource> = ConcurrentHashMap.newKeySet()

    var revision by mutableIntStateOf(0)
        private set

    @Volatile
    private var indexedRegistry = -1

    init {
        register(ConfigDocumentSource)
        register(HudDocumentSource)
        register(HudPresetDocumentSource)
    }

    /** Adds [source] (and the sources it depends on) to the corpus. */
    fun register(source: SearchDocumentSource) {
        source.dependencies.forEach(::register)
        if (sources.addIfAbsent(source)) invalidate(source)
    }

    /** Drops the documents of [source] and of every source depending on it; they are read again on the next use. */
    fun invalidate(source: SearchDocumentSource) {
        if (!stale.add(source)) return
        sources.filter { source in it.dependencies }.forEach(::invalidate)
        revision++
    }

    /** The current documents by id. */
    val corpus: Map<String, SearchDocument<*>>
        get() {
            refresh()
            val out = LinkedHashMap<String, SearchDocument<*>>()
            for (source in sources) bySource[source]?.forEach { out.putIfAbsent(it.id, it) }
            return out
        }

    /** Makes sure the documents are indexed before [provider] is first asked. */
    fun seed(provider: SearchProvider) {
        refresh()
        LOGGER.debug("Search provider {} sees {} documents", provider.javaClass.name, bySource.values.sumOf { it.size })
    }

    fun search(query: String, scopes: Set<SearchScope>): List<SearchDocument<*>> =
        SearchProviderRegistry.get().search(query, scopes)

    fun <T : Any> searchGrouped(
        query: String,
        scopes: Set<SearchScope>,
        grouper: (SearchDocument<*>) -> T?,
    ): Map<T, List<SearchDocument<*>>> {
        val out = LinkedHashMap<T, MutableList<SearchDocument<*>>>()
        for (document in search(query, scopes)) {
            val group = grouper(document) ?: continue
            out.getOrPut(group) { mutableListOf() }.add(document)
        }
        return out
    }

    private fun refresh() {
        // The configs' documents follow the registry.
        val registry = ConfigRegistry.revision
        if (registry != indexedRegistry) {
            indexedRegistry = registry
            stale.add(ConfigDocumentSource)
        }
        if (stale.isEmpty()) return
        for (source in sources) {
            if (!stale.remove(source)) continue
            bySource[source] = try {
                source.documents()
            } catch (t: Throwable) {
                LOGGER.warn("Search source {} failed to index", source.javaClass.name, t)
                emptyList()
            }
        }
    }
}
