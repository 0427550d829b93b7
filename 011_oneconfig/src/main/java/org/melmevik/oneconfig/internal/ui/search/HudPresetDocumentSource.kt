/*
 * Builds one search document per HUD preset, scoped to HUD search, with the preset itself as
 * payload. Any change to HudManager registrations invalidates this source in SearchCorpus, so its
 * documents are rebuilt.
 */
package org.melmevik.oneconfig.internal.ui.search

import org.melmevik.oneconfig.api.hud.v1.HudGroups
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.api.hud.v1.HudPreset
import org.melmevik.oneconfig.internal.ui.components.localizedLabel
import org.melmevik.oneconfig.internal.ui.hud.getLibraryConfigId
import org.melmevik.oneconfig.internal.ui.hud.modNameFor

internal object HudPresetDocumentSource : SearchDocumentSource {
    override val dependencies: Set<SearchDocumentSource> = setOf(ConfigDocumentSource)

    init {
        HudManager.addRegistrationListener { SearchCorpus.invalidate(HudPresetDocumentSource) }
    }

    /**
     * A blank preset name gives a null title. Members with no provider or a blank label are
     * dropped. The library field uses the mod name when one is found and otherwise the raw config
     * id, and is null when that is blank.
     */
    override fun documents(): List<SearchDocument<HudPreset>> = HudGroups.presets().map { preset ->
        SearchDocument(
            key = "hudpreset::${preset.id}",
            scopes = setOf(SearchScope.Huds),
            metadata = SearchMetadata(
                title = preset.name.takeIf(String::isNotBlank),
                subtitle = preset.id,
                members = preset.members.mapNotNull { memberClass ->
                    HudManager.getProvider(memberClass)?.title?.localizedLabel()?.takeIf(String::isNotBlank)
                },
                library = preset.getLibraryConfigId()?.let { modNameFor(it) ?: it }?.takeIf(String::isNotBlank),
            ),
            payload = preset,
        )
    }
}
