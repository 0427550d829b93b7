/*
 * Shows the themes screen: a horizontal row of preview cards, one for each theme in ThemeRegistry,
 * above the settings form for the themes config file. Themes reads ConfigRegistry on each
 * recomposition and sets the shell title once when the screen enters composition. ThemeCard
 * compares its theme with LocalTheme.current to highlight the active one, and a click activates
 * that theme through ThemeRegistry.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.internal.ui.api.ConfigRegistry
import org.melmevik.oneconfig.internal.ui.components.onClick
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.shell.ShellState
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.ThemeRegistry
import org.melmevik.oneconfig.internal.ui.themes.UITheme
import org.melmevik.oneconfig.internal.ui.themes.accent

/**
 * Used both as the key for the registry tree lookup and as the file name handed to ConfigScreen,
 * so the two stay in step.
 */
const val THEMES_ID = "themes.json"

@Composable
fun Themes() {
    val revision = ConfigRegistry.revision // read this to force recompositions on registry changes
    val settings = ConfigRegistry.findTree(THEMES_ID)
    // Keyed on Unit, so the title is set once when the screen enters composition, and nothing is
    // restored on dispose.
    DisposableEffect(Unit) {
        ShellState.setTitle("Themes")
        onDispose { }
    }
    Column(verticalArrangement = Arrangement.spacedBy(20.dp)) {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(26.dp)) {
            val themeList = ThemeRegistry.registry
            items(themeList) { theme ->
                ThemeCard(theme)
            }
        }
        // The lookup gives null when no tree is registered under THEMES_ID, and a centred
        // placeholder is shown instead of the form.
        if (settings == null) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "No preferences available.",
                    color = LocalTheme.current.textColorSecondary
                )
            }
        } else {
            // Keying on revision throws away ConfigScreen's remembered state and rebuilds it
            // whenever the registry changes or a different tree comes back.
            key(revision, settings) {
                ConfigScreen(settings, file = THEMES_ID)
            }
        }
    }
}

@Composable
private fun ThemeCard(theme: UITheme) {
    val interactionSource = rememberInteractionSource()
    // Only the card whose theme equals the current theme gets the 3.dp accent border. All other
    // cards get the theme's 1.dp border colour, and both values animate when the active theme
    // changes.
    val themeIsActive = theme == LocalTheme.current
    val borderColor by animateColorAsState(if (themeIsActive) accent else LocalTheme.current.borderColor)
    val borderWidth by animateDpAsState(if (themeIsActive) 3.dp else 1.dp)
    // remember(theme) keeps the same click lambda across recompositions and makes a new one only
    // when the card's theme changes.
    val cardModifier = Modifier
        .background(LocalTheme.current.modCardBackground, LocalTheme.current.backgroundShape)
        .border(borderWidth, borderColor, LocalTheme.current.backgroundShape)
        .onClick(interactionSource, remember(theme) { { ThemeRegistry.activate(theme) } })
        .pointerHoverIcon(PointerIcon.Hand)
    // Padding comes after background and border in the chain, so the 14.dp space sits inside the
    // drawn card.
    Column(
        modifier = cardModifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The path is built from previewImage, so a value of "x" loads
        // /assets/oneconfig/images/x.svg.
        Image(
            painter = painterResource("/assets/oneconfig/images/${theme.previewImage}.svg"),
            contentDescription = null,
            modifier = Modifier.size(168.dp, 108.dp)
        )
        Text(text = theme.name, color = LocalTheme.current.textColor)
    }
}
