/*
 * Compose pieces for the Hotwire screen: a wrapper that shortens the viewport used when scrolling
 * focused content into view, and a dialog that renders a HotwireUpdates.Review. The dialog reads
 * the review's sections and their entries, and its buttons pass control back to HotwireUpdates to
 * install or dismiss. A small joiner builds a single labelled string from detail parts.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.components.ModalDialog
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

// Height of the floating switch bar.
private val SwitchBarHeight = (38f + 6f).dp

// Scopes a bring-into-view spec that treats the viewport as shorter by the
// switch bar's height plus a margin, so content scrolled into view is not
// left underneath the bar.
@Composable
private fun ClearOfSwitchBar(content: @Composable () -> Unit) {
    // Reserve in pixels for the current density: 44dp + 19dp = 63dp, which is 126px at density 2.
    val reserve = with(LocalDensity.current) { (SwitchBarHeight + 19.dp).toPx() }
    // Keyed on reserve, so the same spec is reused across recompositions and rebuilt only when the
    // pixel value changes.
    val spec = remember(reserve) {
        object : BringIntoViewSpec {
            /**
             * With an 800px container and a 126px reserve, the default logic works with 674px. A
             * container smaller than the reserve gives 0 rather than a negative size.
             */
            override fun calculateScrollDistance(offset: Float, size: Float, containerSize: Float): Float =
                super.calculateScrollDistance(offset, size, (containerSize - reserve).coerceAtLeast(0f))
        }
    }
    // Only composables inside content see this spec.
    CompositionLocalProvider(LocalBringIntoViewSpec provides spec, content = content)
}

// Modal dialog listing the changes of an update before it is installed.
@Composable
private fun UpdateReviewDialog(review: HotwireUpdates.Review) {
    val theme = LocalTheme.current
    // Dismissing from outside and pressing "Later" both call dismissReview. Only the confirm
    // button installs, and it passes this same review.
    ModalDialog(
        onDismiss = HotwireUpdates::dismissReview,
        confirm = { OutlinedButton(onClick = { HotwireUpdates.install(review) }) {
            Text("Install ${HotwireUpdates.targetLabel(review)}")
        } },
        dismiss = { TextButton(onClick = HotwireUpdates::dismissReview) {
            Text("Later")
        } },
    ) {
        // Scrolls so that a long change list still fits inside the dialog.
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(InnerPadding),
        ) {
            Text(
                text = "Hotwire ${HotwireUpdates.targetLabel(review)} is ready to install.",
                color = theme.textPrimary,
                style = MaterialTheme.typography.h2,
            )
            // The prefix is stripped only when present: "Minecraft Loader" going from 1.0 to 1.1
            // shows as "Loader (1.0 → 1.1):".
            review.sections.forEach { section ->
                Text(
                    text = section.component.removePrefix("Minecraft ").let {
                        "$it (${section.from} → ${section.to}):"
                    },
                    color = theme.textPrimary,
                    style = MaterialTheme.typography.h3,
                )
                // Each entry becomes a bullet line in the secondary colour, placed under its
                // section heading.
                section.entries.forEach { entry ->
                    Text(text = "• $entry", color = theme.textSecondary)
                }
            }
        }
    }
}

// Joins "label:" with the non-blank details, separated by spaces.
fun spokenWith(label: String, details: List<String>): String =
    (listOf("$label:") + details.filter { it.isNotBlank() }).joinToString(" ")
