/*
 * Builds the HUD panel's settings cards and the grid that lays controls out inside them.
 * CardSection drops a card whose title and labels all miss the search query, wraps the rest in an
 * Accordion with an optional toggle and reset button, and hands its content the width left for the
 * first grid column. GridRow takes that width as col1 and adds the two fixed columns, so rows
 * built from it fill the card's inner width. The label, switch, fold and fade helpers are meant to
 * be stacked in the card's column, which spaces rows by CardRowGap.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.ui.v1.a11y.Motion
import org.melmevik.oneconfig.api.ui.v1.components.ControlSize
import org.melmevik.oneconfig.api.ui.v1.components.IconButton
import org.melmevik.oneconfig.api.ui.v1.components.Switch
import org.melmevik.oneconfig.api.ui.v1.components.TooltipPlacement
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.blockInteraction
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.screens.Accordion
import org.melmevik.oneconfig.internal.ui.screens.displayAlpha
import org.melmevik.oneconfig.internal.ui.search.searchMatches
import org.melmevik.oneconfig.internal.ui.themes.localTheme

/**
 * CardSection subtracts this gap twice when it sizes the first column, matching the two gaps
 * GridRow puts between its three columns.
 */
internal val GridGap = 12.dp

internal val GridCol2 = 112.dp

internal val GridCol3 = 96.dp

/**
 * RowWithFold pads folded rows by this same gap, so unfolded rows are spaced like regular card
 * rows.
 */
private val CardRowGap = 12.dp

/**
 * Every key gets the "oneconfig.hud.panel." prefix, and the fallback text is passed on to
 * translated.
 */
internal fun hudPanelText(key: String, fallback: String): String = translated("oneconfig.hud.panel.$key", fallback)

/**
 * An empty query matches everything. Otherwise at least one label must match, so a call with no
 * labels and a non-empty query returns false.
 */
internal fun hudSearchMatches(query: String, vararg labels: String): Boolean = query.isEmpty() || labels.any { label ->
	searchMatches(label, query)
}

@Composable
internal fun CardSection(
	title: String,
	query: String,
	vararg labels: String,
	checked: Boolean? = null,
	onCheckedChange: (Boolean) -> Unit = {},
	mixed: Boolean = false,
	onReset: (() -> Unit)? = null,
	canReset: Boolean = true,
	collapsedByDefault: Boolean? = null,
	content: @Composable (drawW: Dp) -> Unit
) {
	// The return comes before remember, so a card that is filtered out and later matches again
	// starts from its default fold state.
	if (!hudSearchMatches(query, title, *labels)) return
	// A card with no toggle and no collapsedByDefault cannot fold and is always open.
	val foldable = checked != null || collapsedByDefault != null
	var expanded by remember {
		// For example, checked=false with mixed=false starts collapsed. checked=null with
		// collapsedByDefault=true also starts collapsed, while checked=true starts expanded.
		mutableStateOf(checked == true || mixed || (checked == null && collapsedByDefault != true))
	}
	// An active search forces the card open without touching expanded, so clearing the query
	// restores the user's fold.
	val open = !foldable || expanded || query.isNotEmpty()
	// Turning the toggle on expands the card and turning it off collapses it. Disabled content is
	// dimmed to the DISABLED display alpha and stops taking input.
	Accordion(
		title = title,
		open = open,
		onOpenChange = if (foldable) ({ expanded = it }) else null,
		checked = checked,
		onCheckedChange = { enabled ->
			onCheckedChange(enabled)
			expanded = enabled
		},
		mixed = mixed,
		actions = {
			if (onReset != null && canReset) {
				// The button only appears when onReset is given and canReset is true.
				IconButton(
					icon = "refresh",
					contentDescription = translated("oneconfig.hud.panel.reset_card", "Reset %s", title),
					onClick = onReset,
					modifier = Modifier.size(24.dp, 20.dp),
					size = ControlSize.Compact,
					tooltipPlacement = TooltipPlacement.AboveCenter
				)
			}
		}
	) { enabled ->
		BoxWithConstraints(
			Modifier.padding(horizontal = 16.dp)
				.alpha(if (enabled) 1f else displayAlpha(Property.Display.DISABLED))
				.blockInteraction(!enabled, true)
		) {
			// Width left for the first grid column after the two fixed columns and their gaps
			val drawW = maxWidth - GridCol2 - GridCol3 - GridGap * 2
			Column(verticalArrangement = Arrangement.spacedBy(CardRowGap)) {
				// For a 400dp inner width, drawW is 400 - 112 - 96 - 24 = 168dp, and content
				// should pass that on as col1.
				content(drawW)
			}
		}
	}
}

/**
 * Lays out one row of the three-column grid. wide replaces the first two cells, and the third cell
 * always keeps its slot.
 */
@Composable
internal fun GridRow(
	col1: Dp,
	first: @Composable () -> Unit = {},
	second: @Composable () -> Unit = {},
	third: @Composable () -> Unit = {},
	wide: (@Composable () -> Unit)? = null
) {
	Row(
		horizontalArrangement = Arrangement.spacedBy(GridGap),
		verticalAlignment = Alignment.Top
	) {
		if (wide != null) {
			// A wide cell spans both columns and the gap between them: with col1=168dp it gets 168
			// + 12 + 112 = 292dp.
			Box(Modifier.width(col1 + GridGap + GridCol2)) { wide() }
		} else {
			Box(Modifier.width(col1)) { first() }
			Box(Modifier.width(GridCol2)) { second() }
		}
		// Even when third is empty, this box keeps the first two columns aligned with other rows.
		Box(Modifier.width(GridCol3)) { third() }
	}
}

/**
 * Places a label 10dp above its control and adds a secondary "Mixed" tag when mixed is true.
 */
@Composable
internal fun LabeledControl(
	label: String,
	mixed: Boolean = false,
	content: @Composable () -> Unit
) {
	Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
		Row(
			horizontalArrangement = Arrangement.spacedBy(8.dp),
			verticalAlignment = Alignment.CenterVertically
		) {
			Text(
				text = label,
				color = localTheme.current.textColor,
				fontSize = OneConfigTheme.typography.body.fontSize
			)
			if (mixed) {
				Text(
					text = "Mixed",
					color = localTheme.current.textColorSecondary,
					fontSize = 12.sp
				)
			}
		}
		content()
	}
}

@Composable
internal fun ControlRow(
	label: String,
	content: @Composable RowScope.() -> Unit
) {
	// The label's weight takes all spare width, so the controls sit at the row's end.
	Row(
		modifier = Modifier.fillMaxWidth(),
		horizontalArrangement = Arrangement.spacedBy(12.dp),
		verticalAlignment = Alignment.CenterVertically
	) {
		Text(
			text = label,
			color = localTheme.current.textColor,
			modifier = Modifier.weight(1f),
			fontSize = 14.sp
		)
		content()
	}
}

/**
 * This overload is never mixed and always enabled.
 */
@Composable
internal fun SwitchRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
	SwitchRow(label = label, checked = checked, mixed = false, enabled = true, onCheckedChange = onCheckedChange)
}

@Composable
internal fun SwitchRow(
	label: String,
	checked: Boolean,
	mixed: Boolean,
	enabled: Boolean = true,
	onCheckedChange: (Boolean) -> Unit
) {
	ControlRow(label) {
		Switch(
			checked = checked,
			onCheckedChange = onCheckedChange,
			enabled = enabled,
			mixed = mixed
		)
	}
}

@Composable
internal fun RowWithFold(
	unfolded: Boolean,
	row: @Composable () -> Unit,
	folded: @Composable () -> Unit
) {
	// This column has no spacing, so a hidden fold adds no gap; the top padding below supplies the
	// gap only while the fold is shown.
	Column {
		row()
		AnimatedVisibility(
			visible = unfolded,
			enter = Motion.enter(expandVertically(spring(stiffness = Spring.StiffnessMediumLow)) + fadeIn()),
			exit = Motion.exit(shrinkVertically(spring(stiffness = Spring.StiffnessMediumLow)) + fadeOut())
		) {
			Column(
				modifier = Modifier.padding(top = CardRowGap),
				verticalArrangement = Arrangement.spacedBy(CardRowGap)
			) {
				folded()
			}
		}
	}
}

/**
 * Animates only opacity, not size; inside a fixed-width GridRow box the column keeps its width
 * while the cell fades.
 */
@Composable
internal fun FadingCell(visible: Boolean, content: @Composable () -> Unit) {
	AnimatedVisibility(
		visible = visible,
		enter = Motion.enter(fadeIn()),
		exit = Motion.exit(fadeOut())
	) {
		content()
	}
}
