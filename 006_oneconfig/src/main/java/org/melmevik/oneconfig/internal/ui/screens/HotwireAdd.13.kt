package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.ui.v1.a11y.Announce
import org.melmevik.oneconfig.api.ui.v1.components.ControlStyle
import org.melmevik.oneconfig.api.ui.v1.components.ProgressBar
import org.melmevik.oneconfig.api.ui.v1.components.ScrollContainer
import org.melmevik.oneconfig.api.ui.v1.components.TextButton
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.UITheme

// Body of the plan card: the plan's heading, its lines, the install progress and the action buttons.
@Composable
private fun ColumnScope.PlanCardContent(
    reading: Boolean,
    plan: HotwireBridge.JarPlan?,
    bridge: HotwireBridge,
    tag: String,
    onBack: () -> Unit,
    started: Boolean,
    theme: UITheme,
    icon: String?,
    outcomeState: MutableState<HotwireBridge.Result?>,
    workingState: MutableState<Boolean>,
    fractionState: MutableFloatState,
    onStart: () -> Boolean,
) {
    // Everything below needs a non-null plan, so loading is shown and the function returns early.
    if (reading || plan == null) {
        PlanLoading(bridge, tag, onBack)
        return
    }
    val outcome by outcomeState
    val working by workingState
    val fraction by fractionState

    // Speak the whole plan once it is shown.
    Announce((listOf(plan.title, plan.detail) + plan.lines).filter { it.isNotBlank() }.joinToString(" "))

    Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
        if (icon != null) {
            Icon(icon, theme.textColor, Modifier.size(48.dp))
        }
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(plan.title, color = theme.textColor, fontSize = 18.sp)
            if (plan.detail.isNotBlank()) {
                Text(plan.detail, color = theme.textColorSecondary, fontSize = 13.sp)
            }
        }
    }

    // A weight with fill = false lets the lines shrink to their content but never take more than
    // the space left, so the buttons below stay on screen.
    ScrollContainer(modifier = Modifier.weight(1f, fill = false)) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            for (line in plan.lines) {
                Text(line, color = theme.textColor, fontSize = 13.sp)
            }
        }
    }

    if (started) {
        val done = outcome
        // A finished outcome takes precedence over the working and waiting messages.
        Text(
            when {
                done != null -> bridge.describe(done)
                // Fraction is scaled to a whole percent and truncated, so 0.457 shows as 45. The
                // "%%" prints a literal percent sign.
                working -> translated("oneconfig.page.hotwire.add.working", "Hotwire is working on it\u2026 %s%%", (fraction * 100).toInt())
                else -> translated("oneconfig.page.hotwire.add.waiting", "Waiting for Hotwire\u2026")
            },
            color = theme.textColorSecondary,
            fontSize = 13.sp,
        )
        if (working) {
            ProgressBar(fraction, Modifier.fillMaxWidth())
        }
    }

    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        TextButton(translated("oneconfig.page.hotwire.add.back", "Back"), onBack)
        // Once started, the action buttons are gone, so no second action can be triggered from
        // this card.
        if (!started) {
            plan.actions.forEach { action ->
                TextButton(
                    action.label,
                    {
                        // The action is attempted only when onStart() returns true.
                        if (onStart()) {
                            // A null result means the attempt failed, so the outcome falls back to
                            // bridge.failure(e) and the status line always ends with a described
                            // result.
                            action.attempt().whenComplete { result, e ->
                                outcomeState.value = result ?: bridge.failure(e)
                            }
                        }
                    },
                    style = if (action.primary) ControlStyle.Primary else ControlStyle.Secondary,
                    // Only the primary action reads out the plan's lines as well.
                    spoken = spokenWith(action.label, listOf(plan.title) + if (action.primary) plan.lines else emptyList()),
                )
            }
        }
    }
}

/**
 * Wraps the single update in a list and defers planUpdate until the string argument is supplied.
 */
private fun reviewUpdate(bridge: HotwireBridge, update: HotwireBridge.StoreUpdate) =
    { it: String -> bridge.planUpdate(listOf(update), it) }
