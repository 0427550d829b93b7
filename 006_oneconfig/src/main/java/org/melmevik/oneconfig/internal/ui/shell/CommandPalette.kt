package org.melmevik.oneconfig.internal.ui.shell

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.currentBackStackEntryAsState
import org.melmevik.oneconfig.api.ui.v1.a11y.Motion

private val PaletteWidth = 760.dp
private val PaletteTop = 70.dp
private val PaletteResultsHeight = 400.dp
private val PaletteRowHeight = 40.dp
private const val HOVER_AFTER_KEYS_NANOS = 400_000_000L
/**
 * ARGB color; the 0x8C alpha byte makes the scrim about 55% opaque.
 */
private val ScrimColor = Color(0x8C06090C)

/**
 * The palette overlay: a scrim, the command input, the results list, and the footer hint row.
 */
@Suppress("AssignedValueIsNeverRead")
@Composable
fun BoxScope.CommandPaletteOverlay() {
  val shell = LocalShell.current
  val palette = shell.palette
  // Closing-by-navigation: if the app navigates away, the palette dismisses itself.
  val navController = LocalShellNavController.current
  val entry = navController.currentBackStackEntryAsState().value
  // Keyed on the back-stack entry id, so this runs on first composition and again on every
  // navigation, hiding the palette each time.
  LaunchedEffect(entry?.id) { palette.hide() }

  DisposableEffect(Unit) {
    // Ends any drag still in progress when the overlay leaves composition, so a removal mid-drag
    // does not leave the drag open.
    onDispose { palette.endDrag() }
  }

  // ── Scrim ──
  AnimatedVisibility(
    visible = palette.open,
    modifier = Modifier.matchParentSize(),
    enter = Motion.enter(fadeIn()),
    exit = Motion.exit(fadeOut()),
  ) {
    // Covers the whole parent and takes taps only while visible or animating, so a tap outside the
    // card closes the palette.
    Box(
      Modifier.fillMaxSize().background(ScrimColor)
        .pointerInput(Unit) { detectTapGestures { palette.hide() } },
    )
  }

  // — Palette card —
  AnimatedVisibility(
    visible = palette.open,
    modifier = Modifier.align(Alignment.TopCenter).padding(top = PaletteTop),
    enter = Motion.enter(fadeIn() + scaleIn(initialScale = 0.97f)),
    exit = Motion.exit(fadeOut() + scaleOut(targetScale = 0.97f)),
  ) {
    val shape = RoundedCornerShape(t.radiusModalDp)
    Column(
      Modifier
        .width(PaletteWidth)
        .shadow(if (t.reducedShadows) 0.dp else 48.dp, shape, ambientColor = t.accentDark, spotColor = t.accentDark)
        .clip(shape)
        .background(t.panel)
        .border(1.dp, t.lineStrong, shape)
        .clipToBounds(),
    ) {
      CommandPaletteInput(palette, onMove = palette::moveSelection)
      HorizontalDivider(color = t.line, thickness = 1.dp)
      // An empty result list shows the empty state with the trimmed query, so stray spaces do not
      // show up in it.
      if (palette.resultRows.isEmpty()) {
        EmptyResults(palette.query.trim(), palette = palette)
      } else {
        PaletteResults(palette = palette)
      }
      Footer()
    }
  }
}
