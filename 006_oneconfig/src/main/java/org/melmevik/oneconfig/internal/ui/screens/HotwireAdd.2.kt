package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.components.Card
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.shell.pageGutter
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
private fun RowIcon(key: Any, load: () -> String?) {
    // Loads the icon path off the main thread; restarts whenever the key changes.
    val path by produceState<String?>(null, key) {
        // Clears the previous key's path first, so a stale icon is never shown while the new one
        // loads.
        value = null
        value = withContext(Dispatchers.IO) { load() }
    }
    // The fixed 36dp box keeps the row's layout stable while the path is still null or loading
    // fails to return one.
    Box(Modifier.size(36.dp)) {
        path?.let { IconOrPlaceholder(it) }
    }
}

@Composable
private fun AddCard(content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier
            .padding(horizontal = pageGutter)
            .fillMaxWidth(),
        padding = PaddingValues(24.dp)
    ) {
        Column {
            content()
        }
    }
}

@Composable
private fun FileSource(onPicked: (() -> Path?) -> Unit) {
    val theme = LocalTheme.current
    AddCard {
        FileSourceContent(theme, onPicked)
    }
}

private fun categoryLabel(tag: String, section: Boolean = false): String {
    // A blank tag maps to "all", e.g. "" gives "hotwire.store.category.all".
    val key = tag.ifBlank { "all" }
    // For example, tag "mod-pack" with section true gives key "hotwire.store.section.mod-pack" and
    // fallback "Mod pack".
    val base = if (section) "hotwire.store.section.$key" else "hotwire.store.category.$key"
    // Fallback label: dashes become spaces and the first letter is capitalised.
    val fallback = key.replace('-', ' ').replaceFirstChar { it.uppercase() }
    return translated(base, fallback)
}
