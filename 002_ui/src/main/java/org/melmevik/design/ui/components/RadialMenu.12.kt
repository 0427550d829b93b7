package org.melmevik.design.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import org.melmevik.design.ui.theme.PolyThemeData

@Composable
private fun BoxWithConstraintsScope.RadialMenuBoxContent(
	items: List<RadialMenuItem>,
	minDiameter: Dp,
	maxDiameter: Dp,
	state: RadialMenuState,
	square: Boolean,
	visibility: Animatable<Float, AnimationVector1D>,
	below: (@Composable () -> Unit)?,
	theme: PolyThemeData,
	active: Int,
	glass: Boolean,
	pixelRatio: Float,
	shape: Shape,
	colors: WheelColors,
	activeItem: RadialMenuItem?,
	title: String,
	subtitle: String,
	eyebrow: String,
	hint: String,
	text: WheelText,
	center: (@Composable RadialMenuCenterScope.() -> Unit)?,
	showCursor: Boolean,
	showNumbers: Boolean,
	slot: (@Composable (RadialMenuItem, Int, Boolean, Dp) -> Unit)?,
) {
	val segmentCount = items.size
	// Zero items would divide by zero, so an empty wheel gets a zero sector angle. Six items give
	// 60 degrees each.
	val sectorAngle = if (segmentCount == 0) 0f else 360f / segmentCount

	// The wheel scales with the window, clamped between the minimum and maximum diameter.
	val wheelDiameter = (minOf(maxWidth, maxHeight) * RadialMenuDefaults.windowShare)
		.coerceIn(minDiameter, maxDiameter)
	val hubDiameter = wheelDiameter * HUB_SHARE
	val outerRadius = wheelDiameter / 2f
	val innerRadius = hubDiameter / 2f + HUB_GAP
	// Plain float in dp units, unlike the Dp radii, because the state receives raw numbers.
	val hubRadius = hubDiameter.value / 2f
	val flags = items.map { it.enabled }
	// Keyed on the enabled flags as a list, so the lambda is rebuilt only when the geometry or
	// some item's enabled state changes. The fourth argument is the ring's mid radius: outer 150
	// and inner 40 give 95.
	val configure = remember(state, outerRadius, square, hubRadius, innerRadius, flags) {
		{ state.configure(outerRadius, square, hubRadius * DEAD_ZONE_SHARE, (outerRadius.value + innerRadius.value) / 2f, flags) }
	}
	// Runs after every successful composition, keeping the state's hit-testing geometry in step
	// with what is drawn.
	SideEffect(configure)

	Box(
		modifier = Modifier.size(wheelDiameter).graphicsLayer { alpha = visibility.value },
		contentAlignment = Alignment.Center,
	) {
		val pops = hoverPops(segmentCount, active)
		val fitsWheel = glass && outerRadius.fitsGlass(pixelRatio)
		// Drawn first so the glass sits beneath the ring.
		if (fitsWheel) Box(Modifier.size(wheelDiameter).polyGlassSurface(shape, true))

		// The ring is drawn beneath the slots, the hub and the cursor.
		WheelRing(
			items = items,
			pops = pops,
			sector = sectorAngle,
			outer = outerRadius,
			inner = innerRadius,
			colors = colors,
			glass = glass,
			square = square,
		)
		val iconSize = square.wheelIconSize(pixelRatio)
		items.forEachIndexed { index, item ->
			WheelSlot(
				item = item,
				index = index,
				isActive = index == active,
				sector = sectorAngle,
				pop = pops[index],
				outer = outerRadius,
				inner = innerRadius,
				square = square,
				iconSize = iconSize,
				showNumbers = showNumbers,
				text = text,
				slot = slot,
			)
		}
		// Checked against the hub radius on its own, so the hub can use glass even when the wheel
		// is too large for it.
		val fitsHub = glass && (hubDiameter / 2f).fitsGlass(pixelRatio)
		WheelHub(
			activeItem = activeItem,
			title = title,
			subtitle = subtitle,
			eyebrow = eyebrow,
			hint = hint,
			hub = hubDiameter,
			shape = shape,
			hubColor = colors.hub,
			glass = fitsHub,
			text = text,
			center = center,
		)
		if (showCursor) WheelCursor(state, square, hubDiameter / 2f, outerRadius, Modifier.matchParentSize())
	}

	// Below-content under the wheel's bottom rim.
	below?.let { content ->
		Box(
			modifier = Modifier
				.offset(y = wheelDiameter / 2f + theme.spacing.l + theme.spacing.xxs)
				.graphicsLayer { alpha = visibility.value },
			contentAlignment = Alignment.TopStart,
		) {
			content()
		}
	}
}
