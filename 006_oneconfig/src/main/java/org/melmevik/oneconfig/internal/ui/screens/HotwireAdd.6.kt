/*
 * Renders the card for adding a jar-based plan and wires its review flow to a HotwireBridge.
 * PlanCard shows a reading spinner, or the plan's icon, name, source badge, optional project link
 * and description beside an action column whose button depends on the bridge's setup state. While
 * an install is started, a frame-driven loop polls bridge.progress() into local busy and fraction
 * state, which both gates the Install button and feeds the progress bar. hotwireAddReviewUpdate
 * forwards a store update into hotwireAddReview, supplying the update's name and a callback that
 * asks the bridge to review that update with a chosen tag.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

/**
 * Draws one plan card; onStart is the caller's start action, and started is expected to flip true
 * once the caller has begun an install.
 */
@Composable
private fun PlanCard(
    bridge: HotwireBridge,
    reading: Boolean,
    plan: HotwireBridge.JarPlan?,
    icon: String?,
    tag: String,
    started: Boolean,
    onStart: () -> Boolean,
    onBack: () -> Unit,
) {
    val theme = LocalTheme.current
    // Reset whenever a different plan is shown.
    var outcome by remember(plan) { mutableStateOf<HotwireBridge.Result?>(null) }
    // The bridge's progress, polled once a frame.
    var busy by remember { mutableStateOf(false) }
    var fraction by remember { mutableFloatStateOf(0f) }
    // Re-keyed on the outcome too, so the polling stops once a result arrives.
    LaunchedEffect(started, outcome) {
        // Clears busy on every relaunch, so a value left over from an earlier run cannot keep the
        // Install button disabled after started turns false and the loop below no longer runs.
        busy = false
        // One poll per rendered frame while started and no outcome is known yet.
        while (started && outcome == null) {
            withFrameNanos {
                // A null progress means the bridge reports no running work, for example null gives
                // busy false and fraction 0, while 0.4 gives busy true and fraction 0.4.
                val readyFraction = bridge.progress()
                busy = readyFraction != null
                fraction = readyFraction ?: 0f
            }
        }
    }
    AddCard {
        // Branches are checked in order, so reading wins over a plan that is already loaded and
        // shows only the busy row.
        when {
            reading -> {
                Spacer(Modifier.size(14.dp))
                BusyRow("Reading jar.json…")
                Spacer(Modifier.size(14.dp))
            }

            plan != null -> {
                // Header: icon, name and description beside the action buttons.
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                    Column(Modifier.weight(1f)) {
                        if (!icon.isNullOrBlank()) {
                            // Only an http or https prefix selects a network image; any other
                            // non-blank icon string is handed to rememberSvg and drawn locally
                            // with an accent outline.
                            val hasCdn = icon.startsWith("http://") || icon.startsWith("https://")
                            if (hasCdn) {
                                AsyncImage(icon, null, Modifier.size(66.dp).shimmer())
                            } else {
                                val outlineColor = theme.accentPrimary
                                Image(rememberSvg(icon), null, Modifier.size(66.dp).mcOutline(outlineColor))
                            }
                        } else {
                            PackFallbackIcon()
                        }
                        Spacer(Modifier.size(10.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                plan.getName(),
                                fontSize = 14.sp,
                                color = theme.textPrimary,
                                modifier = Modifier.weight(1f),
                            )
                            RemoteBadge(plan.source(), bridge)
                        }
                        // The link row appears only when the plan has a project URL, and the same
                        // URL serves as both the link target and its visible text.
                        plan.projectUrl()?.let { url ->
                            val urlStyle = SpanStyle(color = theme.accentPrimary)
                            val shownUrl = buildAnnotatedString {
                                withLink(LinkAnnotation.Url(url, TextLinkStyles(urlStyle))) { append(url) }
                            }
                            Text(shownUrl, fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                        Spacer(Modifier.size(10.dp))
                        Text(
                            plan.getDescription(),
                            fontSize = 12.sp,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            // Show the full description; the card doesn't clip it.
                            maxLines = 1_000_000,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Text(
                            "Releases are fetched from GitHub.",
                            fontSize = 11.sp,
                            fontStyle = FontStyle.Italic,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    Spacer(Modifier.width(12.dp))
                    Column(
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The first matching branch wins. With no setup problem, Install is shown.
                        // Otherwise a setup job that has not failed shows the running badge, a
                        // failed job offers Try again, and with no job the Dockerfile button
                        // appears unless this plan's name is already installing, in which case
                        // only the back link remains.
                        when {
                            !plan.setUpProblem() -> {
                                // Disabled both after this card started an install and while the
                                // bridge reports progress, so onStart cannot be fired twice for
                                // one run.
                                val enabled = !started && !busy
                                PrimaryButton(
                                    "Install",
                                    enabled,
                                    onStart,
                                    active = started,
                                    timedBuild = { windowed -> bridge.timedBuildProgress(windowed, plan.getName()) },
                                )
                            }

                            bridge.setUpJob() != null && !bridge.setUpJob().getFailed() -> {
                                RunningBadge()
                            }

                            bridge.setUpJob() != null -> PrimaryButton("Try again", !started, onStart)
                            !bridge.installing(plan.getName()) ->
                                DockerfileButton(bridge, plan.getName(), onStart = onStart)
                        }
                        BackLink(onBack)
                    }
                }
                // The bar also shows when the bridge reports work that this card did not start,
                // because busy comes from the shared bridge rather than from started.
                if (started || busy) {
                    Spacer(Modifier.size(14.dp))
                    HotwireProgress(fraction)
                }
                // The setup hint stays visible until the outcome counts as settled; outcome is
                // reset to null whenever a different plan is passed in.
                if (!outcome.isSettled()) {
                    Spacer(Modifier.size(8.dp))
                    Text(
                        "One-time setup, then tooltips appear.",
                        fontSize = 11.sp,
                        fontStyle = FontStyle.Italic,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            else -> {
                // Neither reading nor a plan: nothing to show.
            }
        }
    }
}
/**
 * Adapts a store update to hotwireAddReview, passing every state holder through unchanged so the
 * review shares the caller's reading, plan, request, tag, started, revision and icon state.
 */
private fun hotwireAddReviewUpdate(
    bridge: HotwireBridge,
    scope: CoroutineScope,
    readingDelegate: MutableState<Boolean>,
    planDelegate: MutableState<HotwireBridge.JarPlan?>,
    requestDelegate: MutableIntState,
    tagDelegate: MutableState<String>,
    startedDelegate: MutableState<Boolean>,
    planRevisionDelegate: MutableIntState,
    planIconDelegate: MutableState<String?>,
    update: HotwireBridge.StoreUpdate,
    icon: () -> String?,
) {
    // Note the argument order differs from this function's parameters, with bridge passed after
    // requestDelegate; the trailing lambda runs the review for this exact update with whatever tag
    // the review supplies.
    hotwireAddReview(
        scope,
        readingDelegate,
        planDelegate,
        requestDelegate,
        bridge,
        tagDelegate,
        startedDelegate,
        planRevisionDelegate,
        planIconDelegate,
        update.getName(),
        icon
    ) { tagValue -> bridge.reviewUpdate(update, tagValue) }
}
