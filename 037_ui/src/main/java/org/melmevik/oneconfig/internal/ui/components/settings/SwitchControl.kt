/*
 * Draws a labelled on/off switch: an "On"/"Off" caption beside a pill-shaped track whose thumb
 * slides between two offsets. The component keeps no checked state of its own. A click reports the
 * inverted value through onCheckedChange, and the caller must pass the new value back in as
 * checked.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.api.ui.v1.components.onClick
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.accent

@Composable
fun SwitchControl(checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // The same interaction source feeds the hover state below and the click modifier on the track,
    // so the hover border reacts only while the pointer is over the track.
    val interactionSource = rememberInteractionSource()
    val isHovering by interactionSource.collectIsHoveredAsState()

    val controlTrackColor by animateColorAsState(if (checked) accent else LocalTheme.current.controlTrackColor)
    // The thumb slides between fixed offsets. The track is 42dp wide and the thumb 15dp, so 24 +
    // 15 = 39 leaves a 3dp gap on the right that matches the 3dp gap on the left.
    val controlThumbPosition by animateDpAsState(if (checked) 24.dp else 3.dp, spring())
    val controlBorderColor by animateColorAsState(if (isHovering) LocalTheme.current.textColor.copy(0.15f) else Color.Transparent)

    // Keyed on checked and the callback so the lambda is rebuilt when either changes. A stale
    // lambda would keep sending the old inverse.
    val onClick = remember(checked, onCheckedChange) { { onCheckedChange(!checked) } }

    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = if (checked) "On" else "Off",
            color = LocalTheme.current.textColorSecondary,
            fontSize = 12.sp,
        )
        // The border uses the same circle shape as the clip, so the hover outline follows the
        // rounded track edge.
        Box(
            modifier = Modifier
                .size(42.dp, 21.dp)
                .clip(LocalTheme.current.circleShape)
                .background(controlTrackColor)
                .border(1.dp, controlBorderColor, LocalTheme.current.circleShape)
                .onClick(interactionSource, onClick)
                .pointerHoverIcon(PointerIcon.Hand),
        ) {
            // Centred vertically in the 21dp track, the 15dp thumb leaves 3dp above and below.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .offset(x = controlThumbPosition)
                    .size(15.dp)
                    .background(LocalTheme.current.controlThumbColor, LocalTheme.current.circleShape),
            )
        }
    }
}
