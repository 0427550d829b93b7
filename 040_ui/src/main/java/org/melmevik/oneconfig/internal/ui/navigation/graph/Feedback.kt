/*
 * Adds a nested navigation graph, keyed by FeedbackGraph, to the caller's NavGraphBuilder. Its
 * single destination, FeedbackRoute, fills the screen with a centred "Feedback" label.
 */
package org.melmevik.oneconfig.internal.ui.navigation.graph

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navigation

fun NavGraphBuilder.feedbackGraph() {
    // Navigating to FeedbackGraph opens FeedbackRoute, its start destination.
    navigation<FeedbackGraph>(startDestination = FeedbackRoute) {
        composable<FeedbackRoute> {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Feedback")
            }
        }
    }
}
