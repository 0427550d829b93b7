package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.api.ui.v1.ModsPageDecorator
import org.melmevik.oneconfig.api.ui.v1.ModsPageDecorators
import org.melmevik.oneconfig.internal.ui.api.ConfigRegistry
import org.melmevik.oneconfig.internal.ui.api.ModFavorites
import org.melmevik.oneconfig.internal.ui.api.ModHidden
import org.melmevik.oneconfig.internal.ui.api.ThirdPartyModCategories
import org.melmevik.oneconfig.internal.ui.components.StripTab
import org.melmevik.oneconfig.internal.ui.components.TabStrip
import org.melmevik.oneconfig.internal.ui.shell.pageGutter

private val LocalModEnabledStates = staticCompositionLocalOf<Map<String, Boolean>?> { null }

private const val HEADER_CONTENT_TYPE = "header"
private const val CARD_CONTENT_TYPE = "card"

private val ModCardFooterHeight = 36.dp
private val ModCardNameSize = 14.sp
private val ModCardGlowHeight = 50.dp
private val ModCardInsetFooterInset = 6.dp
private val ModCardToggleDot = 6.dp
private val ModCardToggleRing = 12.dp
private val ModCardToggleGlow = 5.dp
private val ModCardToggleUnavailable = Color(0xFF4F505B)
private const val ModCardToggleRingDarken = 0.42f
private val ModCardToggleRingShade = Color(0xFF181600)
private const val ReadOnlyTogglePollMs = 250L
private const val STATE_SORT_POLL_MS = 250L
private const val FavoriteGlowCore = 0.6f
private val CardToggleInset = 4.dp
private val CardToggleSize = 24.dp
private val CardToggleIconSize = 18.dp
private const val CardToggleHintAlpha = 0.6f

@Composable
fun Mods() {
    // Starting at index 0 makes the first decorator the outermost wrapper.
    DecoratedModsPage(ModsPageDecorators.all(), 0)
}

// Each decorator wraps the rest of the chain; the plain page sits at the end
@Composable
private fun DecoratedModsPage(decorators: List<ModsPageDecorator>, index: Int) {
    // Past the last decorator, the plain page is drawn and recursion stops. With no decorators at
    // all, only the plain page appears.
    val decorator = decorators.getOrNull(index) ?: run {
        ModsPage()
        return
    }
    decorator.Decorate {
        DecoratedModsPage(decorators, index + 1)
    }
}

@Composable
private fun ModsPage() {
    // The selected category survives recomposition and starts at All.
    var activeCategory by remember { mutableStateOf(ModCategory.All) }

    Column(verticalArrangement = Arrangement.spacedBy(19.dp)) {
        val configs = ConfigRegistry.modCardConfigs

        val revision = ConfigRegistry.revision // don't delete this. counts different from old counts -> recreate
        val hudRevision = HudManager.revision // don't delete this. counts different from old counts -> recreate
        val categoryRevision = ThirdPartyModCategories.revision // don't delete this. counts different from old counts -> recreate
        val favRevision = ModFavorites.revision // don't delete this. counts different from old counts -> recreate
        val hiddenRevision = ModHidden.revision // don't delete this. counts different from old counts -> recreate

        // The revision keys force a recount when favorites, hidden mods, HUDs or third-party
        // categories change, even if the configs list itself is unchanged.
        val counts = remember(configs, revision, hudRevision, categoryRevision, favRevision, hiddenRevision) {
            // Every category gets an entry, including ones whose tab is hidden, so the getValue
            // calls below never throw.
            ModCategory.entries.associateWith { category -> configs.count { category.holds(it) } }
        }

        // Hide a category tab only when it's empty AND not the active page
        val tabs = ModCategory.entries
            .filter { it == ModCategory.All || it.favoritesOnly || activeCategory == it || counts.getValue(it) > 0 }
            .map { StripTab(it, it.label, counts.getValue(it)) }
        // Because the filter above always keeps activeCategory, the selected tab is always present
        // in tabs.
        TabStrip(
            tabs = tabs,
            selected = activeCategory,
            onSelect = { activeCategory = it },
            modifier = Modifier.padding(horizontal = pageGutter)
        )

        // The grid receives only the category and does its own filtering.
        ModsGrid(category = activeCategory)
    }
}
