/*
 * Draws one colour field for the theme editor: a rounded row holding a round swatch, an optional
 * label and a hex string for the colour. Clicking the row flips a local expanded flag, and while
 * that flag is set a popup opens below the field. The popup is given onChange, the current colour
 * and a callback that closes it. The selected flag changes only the border width and colour.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.PopupProperties
import org.melmevik.oneconfig.internal.ui.components.ShellPopup
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.glassHover
import org.melmevik.oneconfig.internal.ui.components.keepSearchFocus
import org.melmevik.oneconfig.internal.ui.components.liquidGlass
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.accent

// A colour swatch with a hex label; clicking it toggles a popup below the field.
@Composable
private fun ColorField(label: String?, color: Color, selected: Boolean, onChange: (Color) -> Unit) {
    val theme = LocalTheme.current
    // Each field keeps its own flag, so opening one field's popup leaves every other field's popup
    // alone.
    var expanded by remember { mutableStateOf(false) }
    // The clickable below uses this source with indication set to null, so a click draws no
    // default ripple.
    val interactionSource = rememberInteractionSource()
    val shape = theme.buttonShape

    // This outer Box is the anchor, so the popup is placed relative to the field.
    Box {
        Row(
            modifier = Modifier.height(EditorControlHeight)
                .liquidGlass(shape)
                .background(theme.componentBackground, shape)
                .border(
                    if (selected) 2.dp else 1.dp,
                    if (selected) accent else theme.borderColor,
                    shape
                )
                .glassHover(shape, 0.75.dp)
                .keepSearchFocus()
                .clickable(interactionSource = interactionSource, indication = null) { expanded = !expanded }
                .pointerHoverIcon(PointerIcon.Hand)
                .padding(horizontal = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The swatch forces alpha to 1, so a see-through colour still shows its full hue.
            Box(
                Modifier
                    .size(14.dp)
                    .background(color.copy(alpha = 1f), CircleShape)
                    .border(1.dp, theme.borderColor, CircleShape)
            )
            // With a null label the row shows only the swatch and the hex text.
            if (label != null) Text(label, color = theme.textColor, fontSize = 13.sp, maxLines = 1)
            Text(opaqueHex(color), color = theme.textColorSecondary, fontSize = 13.sp, maxLines = 1)
        }
        // The popup is composed only while expanded is set; both the dismiss request and the close
        // callback clear it.
        if (expanded) {
            // Top-start alignment with a y offset of 38 puts the popup just under the
            // 'EditorControlHeight' row, and focusable lets it take input focus.
            ShellPopup(
                alignment = Alignment.TopStart,
                offset = IntOffset(0, 38),
                onDismissRequest = { expanded = false },
                properties = PopupProperties(focusable = true)
            ) {
                // The trailing lambda is the popup's close callback and sets expanded back to
                // false.
                colorFieldPopupContent(onChange, color) { expanded = false }
            }
        }
    }
}
