/*
 * Adapts a fixed composable lambda into a OneConfigPage; the key yields the id "oneconfig:<key>"
 * and the title and search translation keys, with English text as fallback.
 */
package org.melmevik.oneconfig.internal.ui.navigation

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.ui.v1.page.OneConfigPage
import org.melmevik.oneconfig.api.ui.v1.page.PageGroup
import org.melmevik.oneconfig.api.ui.v1.page.PageText
import java.util.Locale

class BuiltinPage(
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
     * For key "themes" and title "Themes" the fallback reads "Filter themes"; Locale.ROOT stops
     * the lowercasing from varying with the default locale.
     */
    override val searchPlaceholder: PageText = PageText.translatable(
        "oneconfig.page.$key.search",
        "Filter ${englishTitle.lowercase(Locale.ROOT)}",
    )

    @Composable
    override fun Content() {
        content()
    }
}
