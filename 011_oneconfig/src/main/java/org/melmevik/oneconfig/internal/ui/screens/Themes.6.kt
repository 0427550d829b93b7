package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.shell.pageGutter
import org.melmevik.oneconfig.internal.ui.sound.SoundThemeSelection

@Composable
private fun SoundThemePicker() {
    val theme = LocalTheme.current
    val selected = SoundThemeSelection.value
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            text = translated("oneconfig.themes.sound_theme.title", default = "Sound Theme"),
            color = theme.textColor,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.padding(horizontal = pageGutter),
        )
        // Padding comes after fillMaxWidth, so the constraints seen inside exclude the gutter, and
        // the content lines up with the title above, which uses the same horizontal gutter.
        BoxWithConstraints(modifier = Modifier.fillMaxWidth().padding(horizontal = pageGutter)) {
            // Passing the BoxWithConstraints scope lets the content size itself from the width
            // left after that padding.
            SoundThemePickerContent(selected, this)
        }
    }
}
