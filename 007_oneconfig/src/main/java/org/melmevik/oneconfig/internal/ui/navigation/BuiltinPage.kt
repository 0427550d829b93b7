/*
 * Wraps a key, an English title and a composable into a OneConfigPage whose id and translation
 * keys all come from the key. For example, key "mods" gives the id "oneconfig:mods" and the title
 * key "oneconfig.page.mods.title".
 */
package org.melmevik.oneconfig.internal.ui.navigation

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.ui.v1.page.OneConfigPage
import org.melmevik.oneconfig.api.ui.v1.page.PageGroup
import org.melmevik.oneconfig.api.ui.v1.page.PageText

internal class BuiltinPage(
    key: String,
    englishTitle: String,
    icon: String,
    group: PageGroup,
    override val order: Int,
    val route: Any,
    private val content: @Composable () -> Unit,
) : OneConfigPage(
    id = "oneconfig:$key",
    title = PageText.translatable("oneconfig.page.$key.title", englishTitle),
    icon = icon,
    group = group,
) {
    /**
     * The second argument is built from the English title, so "Mods" yields "Search Mods...".
     */
    override val searchPlaceholder: PageText =
        PageText.translatable("oneconfig.page.$key.search", "Search $englishTitle...")

    @Composable
    override fun Content() = content()
}
