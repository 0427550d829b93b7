/*
 * Turns each HUD from libraryHudProviders into a search document scoped to Huds, carrying its
 * localized labels and owning mod name. SearchCorpus is told to invalidate this source whenever
 * HudManager reports a registration.
 */
package org.melmevik.oneconfig.internal.ui.search

import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.internal.ui.components.asRenderText
import org.melmevik.oneconfig.internal.ui.components.localizedLabel
import org.melmevik.oneconfig.internal.ui.hud.configForHud
import org.melmevik.oneconfig.internal.ui.hud.libraryHudProviders
import org.melmevik.oneconfig.internal.ui.hud.modNameFor

object HudDocumentSource : SearchDocumentSource {
    override val dependencies: Set<@JvmSuppressWildcards SearchDocumentSource> =
        setOf(ConfigDocumentSource)

    init {
        // Registered once, on first access to this object.
        HudManager.addRegistrationListener {
            SearchCorpus.invalidate(HudDocumentSource)
        }
    }

    override fun documents(): List<SearchDocument<Hud>> = libraryHudProviders().map { hud ->
        val config = hud.configId?.let { configForHud(it) }
        // The id is built from the class name, the config id (empty when absent) and the HUD id,
        // for example hud::com.x.FpsHud::::fps.
        val sourceId = "hud::${hud.javaClass.name}::${hud.configId ?: ""}::${hud.id}"

        // Blank values become null so they never match. Tags drop null or empty labels. modTitle
        // falls back to the raw config id.
        val metadata = SearchMetadata(
            title = hud.title.localizedLabel().nonBlank(),
            id = hud.id.nonBlank(),
            description = hud.description.localizedLabel().nonBlank(),
            category = hud.category.name.localizedLabel().nonBlank(),
            tags = hud.searchTags.mapNotNull { it.localizedLabel()?.ifEmpty { null } },
            modTitle = hud.configId?.let { (modNameFor(it) ?: it).nonBlank() },
            configDescription = config?.description?.asRenderText()?.nonBlank(),
        )

        SearchDocument(sourceId, setOf(SearchScope.Huds), metadata, payload = hud)
    }

    private fun String?.nonBlank(): String? = this?.ifBlank { null }
}
