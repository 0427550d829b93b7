/*
 * Shows a slider, a number field and an inherit chip in one row for a setting that can take its
 * value from elsewhere. Both editors pass each new number to data.set and then bump a revision
 * counter. That counter keys the remembered inherited flag and shown value, so after each change
 * they are re-read from data. The chip calls data.inherit only when the setting is not already
 * inherited.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.design.ui.components.Chip
import org.melmevik.design.ui.components.ControlSize
import org.melmevik.design.ui.components.NumberField
import org.melmevik.design.ui.components.Slider
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.api.settings.InheritableSliderOptionData

@Composable
internal fun InheritableSliderOption(data: InheritableSliderOptionData) {
	// bumped after every change so that the inherited flag and the shown value are re-read
	var revision by remember(data.prop) { mutableStateOf(0) }
	// Recomputed only when prop or revision changes, so a change to isInherited made elsewhere is
	// not picked up until revision moves.
	val inherited = remember(data.prop, revision) { data.isInherited }
	// After set, the bumped revision rebuilds this from data.shownValue.
	var value by remember(data.prop, revision) { mutableStateOf(data.shownValue) }
	Row(
		horizontalArrangement = Arrangement.spacedBy(16.dp),
		verticalAlignment = Alignment.CenterVertically,
	) {
		Slider(
			value = value,
			onValueChange = { value = it; data.set(it); revision++ },
			modifier = Modifier.weight(1f, fill = false).width(LocalOptionWidth.current),
			range = data.min..data.max,
			step = data.step,
			trackColor = LocalTheme.current.chipBackground,
		)
		NumberField(
			value = value,
			onValueChange = { value = it; data.set(it); revision++ },
			range = data.min..data.max,
			step = if (data.step > 0f) data.step else 1f,
			format = data.format,
			width = 80.dp,
			decimals = 2,
			fontSize = 13.sp,
		)
		Chip(
			label = data.inheritLabel,
			selected = inherited,
			onClick = {
				if (!inherited) {
					data.inherit()
					// Re-reads the flag and shown value so the chip turns selected and the value
					// it now takes appears.
					revision++
				}
			},
			size = ControlSize.Compact,
		)
	}
}
