package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.components.ColorPickerPopup
import org.melmevik.design.ui.components.control
import org.melmevik.design.ui.components.rememberColorPickerModel
import org.melmevik.design.ui.internal.components.glassHover
import org.melmevik.design.ui.internal.components.polyGlassSurface
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.design.ui.internal.themes.accent
import org.melmevik.oneconfig.internal.ui.components.Text

@Composable
private fun ColorField(label: String?, color: Color, selected: Boolean, onChange: (Color) -> Unit) {
    val theme = LocalTheme.current
    // Clicking the row toggles this, and the popup's onClose clears it. The picker exists only
    // while it is true.
    val expanded = remember { mutableStateOf(false) }

    val shape = theme.buttonShape
    val circle = theme.shapes.circle
    val hexLabel = opaqueHex(color)
    Box {
        // A selected field gets a 2dp accent border instead of the 1dp theme border. The control's
        // label is "label hex", or just the hex when label is null.
        Row(
            modifier = Modifier
                .height(EditorControlHeight)
                .polyGlassSurface(shape)
                .background(theme.componentBackground, shape)
                .border(if (selected) 2.dp else 1.dp, if (selected) accent else theme.borderColor, shape)
                .glassHover(shape, 0.75.dp)
                .control(if (label != null) "$label $hexLabel" else hexLabel, onClick = { expanded.value = !expanded.value }, shape = shape, indication = false)
                .padding(horizontal = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The swatch is painted fully opaque so a translucent color still shows its hue.
            Box(modifier = Modifier.size(14.dp).background(color.copy(alpha = 1f), circle).border(1.dp, theme.borderColor, circle))
            if (label != null) {
                Text(text = label, color = theme.textColor, fontSize = theme.typography.label.fontSize, maxLines = 1)
            }
            Text(text = hexLabel, color = theme.textColorSecondary, fontSize = theme.typography.label.fontSize, maxLines = 1)
        }

        if (expanded.value) {
            // Created only while expanded, so each opening starts from the field's color at that
            // moment. includeAlpha is off because the alpha is put back on every pick.
            val model = rememberColorPickerModel(color.copy(alpha = 1f), includeAlpha = false)
            // The picker works on the opaque color; the field's own alpha is kept.
            val onPicked = remember(color, onChange) { { picked: Color -> onChange(picked.copy(alpha = color.alpha)) } }
            ColorPickerPopup(model, onPicked, onClose = { expanded.value = false })
        }
    }
}
