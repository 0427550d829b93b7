package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import org.melmevik.design.ui.components.ColorSwatchButton
import org.melmevik.oneconfig.internal.ui.api.settings.ColorListOptionData

/**
 * A list of colours: one swatch per row, each opening the colour picker; a new row starts as the default list's
 * colour at that place (white when there is none).
 */
@Composable
fun ColorListOption(data: ColorListOptionData) {
    val state = rememberListEntries(data.prop, { data.argb() }, { values -> data.setArgb(values) })
    ListOptionContainer(
        state = state,
        reorderable = data.reorderable,
        maxEntries = data.maxEntries,
        addText = data.addText,
        onAdd = { state.add(data.defaultArgbAt(state.size) ?: Color.White.toArgb()) },
    ) { entry, _ ->
        Box(Modifier.weight(1f)) {
            ColorSwatchButton(
                color = Color(entry.value),
                onColorChanged = ColorEntryUpdater(state, entry),
                modifier = Modifier.fillMaxWidth(),
                hasAlpha = data.alpha,
            )
        }
    }
}
