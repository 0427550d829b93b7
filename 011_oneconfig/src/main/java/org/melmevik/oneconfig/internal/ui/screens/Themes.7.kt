/*
 * Builds a fixed list of three sound theme choices, each made from an integer, a lowercase key
 * string and an English description. Because the list is a private top-level value, only code in
 * this file can read it, and it is created once when this file's top-level properties are first
 * initialized.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.design.ui.a11y.A11yRole
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.components.control
import org.melmevik.design.ui.internal.components.hoverGlow
import org.melmevik.design.ui.internal.components.Icon
import org.melmevik.design.ui.internal.themes.animateAccentColorAsState
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.design.ui.internal.themes.accent
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.sound.UiSoundTheme
import org.melmevik.oneconfig.internal.ui.themes.previewAsset

/**
 * The integers run 0, 1, 2 in the same order as the entries, so each entry's list index equals its
 * first argument. Inserting or reordering entries without renumbering them breaks that match.
 */
private val SoundThemeOptions = listOf(
    SoundThemeOption(0, "custom", "A custom set of sounds from the theme file."),
    SoundThemeOption(1, "polyfrosted", "The default sounds from OneConfig."),
    SoundThemeOption(2, "minecraft", "Inspired by the feel of old Minecraft menus."),
)
