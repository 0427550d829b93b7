/*
 * Turns each HUD registered in HudManager into a Huds-scope search document, filling its metadata
 * from the HUD and from the config found through its configId, with blank strings turned into
 * null. A HudManager registration marks this source stale in SearchCorpus so that documents() is
 * rebuilt, and ConfigDocumentSource is declared as a dependency.
 */
package org.melmevik.oneconfig.internal.ui.search

import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.internal.ui.components.asRenderText
import org.melmevik.oneconfig.internal.ui.components.localizedLabel
import org.melmevik.oneconfig.internal.ui.hud.configForHud
import org.melmevik.oneconfig.internal.ui.hud.modNameFor

internal object HudDocumentSource : SearchDocumentSource {
    override val dependencies: Set<SearchDocumentSource> = setOf(ConfigDocumentSource)

    init {
        // The listener is registered when this object is first initialized, and each HUD
        // registration invalidates only this source.
        HudManager.addRegistrationListener { SearchCorpus.invalidate(HudDocumentSource) }
    }

    override fun documents(): List<SearchDocument<Hud>> =
        HudManager.providers().toList().map { hud ->
            val configData = hud.configId?.let(::configForHud)
            SearchDocument(
                key = "hud::${hud.javaClass.name}::${hud.id}",
                scopes = setOf(SearchScope.Huds),
                metadata = SearchMetadata(
                    title = hud.title.localizedLabel()?.takeIf(String::isNotBlank),
                    identifier = hud.id.takeIf(String::isNotBlank),
                    description = hud.description.localizedLabel()?.takeIf(String::isNotBlank),
                    category = hud.category.name.localizedLabel()?.takeIf(String::isNotBlank),
                    tags = hud.searchTags.mapNotNull { it.localizedLabel()?.takeIf(String::isNotEmpty) },
                    authors = hud.configId?.let { configId -> modNameFor(configId) ?: configId }?.takeIf(String::isNotBlank),
                    structureName = configData?.description?.asRenderText()?.takeIf(String::isNotBlank),
                ),
                payload = hud,
            )
        }
}
