/*
 * Builds Mods-scope search documents from the HUD mod-card configs. The card supplies the key, the
 * title and the owner description, while its wrapped HUD supplies the identifier, description,
 * category, tags and authors. The card itself is the payload. Every HudManager registration
 * invalidates this source in SearchCorpus.
 */
package org.melmevik.oneconfig.internal.ui.search

import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.internal.ui.api.ConfigData
import org.melmevik.oneconfig.internal.ui.components.asRenderText
import org.melmevik.oneconfig.internal.ui.components.localizedLabel
import org.melmevik.oneconfig.internal.ui.hud.HudModCardData
import org.melmevik.oneconfig.internal.ui.hud.hudModCardConfigs
import org.melmevik.oneconfig.internal.ui.hud.modNameFor

internal object HudModCardDocumentSource : SearchDocumentSource {
    override val dependencies: Set<SearchDocumentSource> = setOf(ConfigDocumentSource)

    init {
        HudManager.addRegistrationListener { SearchCorpus.invalidate(HudModCardDocumentSource) }
    }

    override fun documents(): List<SearchDocument<ConfigData>> =
        hudModCardConfigs().mapNotNull { data ->
            val card = data as? HudModCardData ?: return@mapNotNull null
            val hud = card.hud ?: return@mapNotNull null
            SearchDocument(
                key = "mod::${card.id}",
                scopes = setOf(SearchScope.Mods),
                metadata = SearchMetadata(
                    title = card.title.asRenderText().takeIf(String::isNotBlank),
                    identifier = hud.id.takeIf(String::isNotBlank),
                    description = hud.description.localizedLabel()?.takeIf(String::isNotBlank),
                    category = hud.category.name.localizedLabel()?.takeIf(String::isNotBlank),
                    tags = hud.searchTags.mapNotNull { it.localizedLabel()?.takeIf(String::isNotBlank) },
                    authors = hud.configId?.let { configId -> modNameFor(configId) ?: configId }?.takeIf(String::isNotBlank),
                    structureName = card.owner?.description?.asRenderText()?.takeIf(String::isNotBlank),
                ),
                payload = card,
            )
        }
}
