/*
 * Builds the settings view for a HUD group: a card of clickable rows, subgroups first and then the
 * group's direct HUDs, followed by the settings shared by the group's HUDs. Each row passes a set
 * of HUDs to onOpen, which is all of a subgroup's HUDs or a one-element set for a single HUD.
 * GroupRow draws each row, and one interaction source feeds both its hover shading and its click
 * handling.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudGroup
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.api.ui.v1.components.oneConfigClickable
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.localizedLabel
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.hud.screens.hudGroupMembers
import org.melmevik.oneconfig.internal.ui.themes.localTheme

/** Settings for a HUD group: a card listing its subgroups and HUDs,
 *  followed by the settings they share. */
@Composable
internal fun GroupSettings(group: HudGroup, query: String, onOpen: (Set<Hud>) -> Unit) {
	// read the revision so this recomposes when HUD instances change
	HudManager.instancesRevision.intValue
	Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
		CardSection("HUDs", query) {
			Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
				for (sub in group.subGroups) {
					// A subgroup with a null name is labelled with the text hudGroupMembers builds
					// from its members.
					val name = sub.name ?: hudGroupMembers(sub)
					// toSet drops any HUD listed twice, so onOpen gets each one once.
					GroupRow(name, "group") { onOpen(sub.huds.toSet()) }
				}
				for (hud in group.directHuds) {
					// When localizedLabel yields null, the raw title is shown as it is.
					val title = hud.title.localizedLabel() ?: hud.title
					GroupRow(title, "right-arrow") { onOpen(setOf(hud)) }
				}
			}
		}
		// The card walks subGroups and directHuds separately, but shared settings take the group's
		// huds collection as a whole.
		SharedSettings(group.huds, query)
	}
}

/** A navigation row in the group card: an icon and a label, whole row clickable,
 *  shading on hover. */
@Composable
fun GroupRow(text: String, icon: String, onClick: () -> Unit) {
	val theme = localTheme.current
	// This source is also handed to oneConfigClickable, so the hover state it records there drives
	// the shading below.
	val interactionSource = rememberInteractionSource()
	val hovered by interactionSource.collectIsHoveredAsState()
	// The fill fades between fully transparent and 10% of the text colour, in the button shape.
	val background by animateColorAsState(
		theme.textColor.copy(alpha = if (hovered) 0.1f else 0f)
	)
	Row(
		modifier = Modifier
			.fillMaxWidth()
			.background(background, theme.buttonShape)
			.oneConfigClickable(
				text, onClick,
				hoverShape = theme.buttonShape,
				hoverHighlight = false,
				interactionSource = interactionSource
			)
			.padding(horizontal = 10.dp, vertical = 6.dp),
		horizontalArrangement = Arrangement.spacedBy(8.dp),
		verticalAlignment = Alignment.CenterVertically
	) {
		Icon(
			assetName = icon,
			color = theme.textColorSecondary,
			modifier = Modifier.size(14.dp)
		)
		// weight(1f) gives the label all the width left after the 14dp icon and the 8dp gap.
		Text(
			text = text,
			modifier = Modifier.weight(1f),
			color = theme.textColor,
			fontSize = 13.sp
		)
	}
}
