package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.ui.v1.a11y.Announce
import org.melmevik.oneconfig.api.ui.v1.components.ControlStyle
import org.melmevik.oneconfig.api.ui.v1.components.ModalDialog
import org.melmevik.oneconfig.api.ui.v1.components.TextButton
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.UITheme

// Update review dialog: the back button, the update button, and the list of planned changes with their reasons.
@Composable
private fun UpdateReviewDialog(review: HotwireUpdates.Review) {
    val theme = UITheme.current
    ModalDialog(
        buttons = {
            TextButton(text = translated("oneconfig.page.hotwire.add.back", "Back"), onClick = HotwireUpdates::dismissReview)
            // Only plans without a skip reason are applied.
            val going = review.plans.filter { (_, plan) -> HotwireBridge.skipReason(plan, HotwireBridge.aloneIn(review.plans)) == null }
            if (going.isNotEmpty()) {
                // A single reopening plan names its button after its primary action.
                val label = going.singleOrNull()?.second?.getOrNull()?.takeIf { it.reopens }?.actions?.first { it.primary }?.label
                    ?: translated("oneconfig.page.hotwire.modrinth.update", "Update")
                // The spoken text adds each applied plan's name and lines after the label. A plan
                // with no result adds only its name.
                TextButton(
                    text = label,
                    onClick = HotwireUpdates::applyReview,
                    style = ControlStyle.Primary,
                    a11yText = spokenWith(label, going.flatMap { (name, plan) -> listOf(name) + (plan.getOrNull()?.lines ?: emptyList()) }),
                )
            }
        },
    ) {
        // Built once so the announcement and the visible list carry the same names and lines. A
        // plan with no result has no lines, so only its skip reason can appear under it.
        val shown = review.plans.map { (name, plan) ->
            val lines = plan.getOrNull()?.lines ?: emptyList()
            // The skip reason is shown only when it doesn't just repeat the plan's lines.
            val reason = HotwireBridge.skipReason(plan, HotwireBridge.aloneIn(review.plans))?.takeIf { it != lines.joinToString(" ") }
            // listOfNotNull drops a null reason, so plans that will be applied show just their own
            // lines.
            name to lines + listOfNotNull(reason)
        }
        Announce(shown.flatMap { (name, lines) -> listOf(name) + lines }.joinToString(" "))
        shown.forEach { (name, lines) ->
            Text(name, color = theme.textColorSecondary, fontSize = 13.sp)
            // Each line is bulleted under its plan's name.
            lines.forEach { Text("• $it", color = theme.textColor, fontSize = 13.sp) }
        }
    }
}
