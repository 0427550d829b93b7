/*
 * Declares one composable lambda with no parameters and an empty body.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.Composable

val `lambda$844509271`: @Composable () -> Unit = {
}
