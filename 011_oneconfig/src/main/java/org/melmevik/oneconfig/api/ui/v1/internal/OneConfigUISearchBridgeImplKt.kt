/*
 * Holds the shared helpers for the search bridge: the logger for provider messages, a log-name
 * helper, and conversions from internal search types to public ones. Converting a document maps
 * each of its scopes to a public scope and rebuilds the metadata field by field through
 * SearchInterop. The JvmName annotation fixes the JVM class name that holds these top-level
 * functions.
 */
@file:JvmName("OneConfigUISearchBridgeImplKt")

package org.melmevik.oneconfig.api.ui.v1.internal

import java.util.LinkedHashSet
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger
import org.melmevik.oneconfig.api.ui.v1.search.SearchDocument
import org.melmevik.oneconfig.api.ui.v1.search.SearchScope
import org.melmevik.oneconfig.internal.ui.search.SearchDocument as InternalSearchDocument
import org.melmevik.oneconfig.internal.ui.search.SearchProvider as InternalSearchProvider
import org.melmevik.oneconfig.internal.ui.search.SearchScope as InternalSearchScope

/**
 * Shared by the bridge for its provider log messages, all under one logger name.
 */
internal val SEARCH_LOGGER: Logger = LogManager.getLogger("OneConfig/SearchProviders")

/** Best-effort name for an internal provider in logs: the public class it adapts, or the adapter itself. */
internal fun InternalSearchProvider.displayName(): String =
    ((this as? PublicSearchProviderAdapter)?.provider ?: this).javaClass.name

/**
 * This when is used as an expression with no else branch, so it must cover every internal scope
 * kind; Config is the only kind that carries an id, passed on to SearchScope.config.
 */
private fun InternalSearchScope.toPublic(): SearchScope = when (this) {
    InternalSearchScope.Mods -> SearchScope.MODS
    InternalSearchScope.Options -> SearchScope.OPTIONS
    InternalSearchScope.Keybinds -> SearchScope.KEYBINDS
    InternalSearchScope.Huds -> SearchScope.HUDS
    is InternalSearchScope.Config -> SearchScope.config(id)
}

internal fun InternalSearchDocument<*>.toPublic(): SearchDocument {
    // Reads metadata once, so every field below comes from the same object.
    val metadata = metadata
    // The LinkedHashSet keeps the internal scope order and drops any scopes that map to equal
    // public values.
    return SearchInterop.document(
        id = id,
        scopes = scopes.mapTo(LinkedHashSet()) { it.toPublic() },
        metadata = SearchInterop.metadata(
            title = metadata.title,
            id = metadata.id,
            description = metadata.description,
            section = metadata.section,
            category = metadata.category,
            subcategory = metadata.subcategory,
            tags = metadata.tags,
            modTitle = metadata.modTitle,
            modDescription = metadata.modDescription,
            path = metadata.path,
        ),
    )
}
