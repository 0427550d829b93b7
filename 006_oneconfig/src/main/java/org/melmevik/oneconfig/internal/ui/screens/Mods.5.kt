/*
 * Renders a fixed-height mod card whose body opens the mod and whose footer strip switches it on
 * or off. The toggle is re-read whenever ModToggles.revision changes. Its enabled flag drives the
 * animated footer tint and text colour, and read-only toggles are refreshed by polling.
 * Interactive cards write their flag into a map supplied through LocalModEnabledStates, keyed by
 * mod id, and expose the same flip action through a controller Y shortcut.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import org.melmevik.compose.host.controller.ControllerButton
import org.melmevik.oneconfig.api.ui.v1.ModToggles
import org.melmevik.oneconfig.api.ui.v1.ReadOnlyModToggle
import org.melmevik.oneconfig.api.ui.v1.a11y.Motion
import org.melmevik.oneconfig.api.ui.v1.components.Card
import org.melmevik.oneconfig.api.ui.v1.components.InteractionStateSource
import org.melmevik.oneconfig.api.ui.v1.components.contextMenu
import org.melmevik.oneconfig.api.ui.v1.components.controllerShortcut
import org.melmevik.oneconfig.api.ui.v1.components.keyNavigable
import org.melmevik.oneconfig.internal.ui.api.ConfigData
import org.melmevik.oneconfig.internal.ui.api.ModFavorites
import org.melmevik.oneconfig.internal.ui.components.asRenderText
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.components.rememberModEnabled
import org.melmevik.oneconfig.internal.ui.shell.LocalShell
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.accent
import org.melmevik.oneconfig.internal.ui.themes.concentric
import org.melmevik.oneconfig.internal.ui.themes.contrastRatio

/**
 * Defaults to null, so cards outside a provider skip publishing; with a provider, the last write
 * for each mod id wins.
 */
private val LocalModEnabledStates: ProvidableCompositionLocal<MutableMap<String, Boolean>?> = staticCompositionLocalOf { null }

/**
 * When favorite is not passed, it is read from ModFavorites on each call. With interactive false
 * there is no body click, key navigation, menu, shortcut, footer click or hover outline.
 */
@Composable fun ModCard(mod: org.melmevik.oneconfig.internal.ui.api.ConfigData, modifier: Modifier = Modifier, favorite: Boolean = ModFavorites.isFavorite(mod.id), hoverHint: Boolean = true, interactive: Boolean = true) {
  val interactionSource = remember { InteractionStateSource() }
  val footerInteractionSource = rememberInteractionSource()
  val theme = LocalTheme.current
  val revision = ModToggles.revision
  // Keying on revision makes a bumped ModToggles.revision re-read mod.toggle even when mod is
  // unchanged.
  val toggle = remember(mod, revision) { mod.toggle }
  val enabledState = rememberModEnabled(toggle)
  val enabledStates = LocalModEnabledStates.current
  // Publish this card's enabled state under the mod id.
  if (interactive && enabledStates != null) LaunchedEffect(mod.id, enabledState.value) {
    enabledStates[mod.id] = enabledState.value
  }
  val locked = toggle is ReadOnlyModToggle
  // Read-only toggles are polled every 250 ms.
  if (toggle is ReadOnlyModToggle) LaunchedEffect(toggle) { while (true) { enabledState.value = toggle.isEnabled(); delay(250) } }
  val active = Motion.animateFloatAsState(if (enabledState.value) 1f else 0f)
  val insetFooter = theme.insetModFooter
  val footerShape: Shape = theme.modCardShape.concentric(ModCardInsetFooterInset)
  // When enabled, an inset footer keeps textColor if that colour reaches 3:1 contrast against
  // accent; otherwise, and for any full-width footer, accentTextColor is used.
  val footerText = Motion.animateColorAsState(
    if (enabledState.value)
      if (insetFooter && contrastRatio(theme.textColor, accent) >= 3f) theme.textColor else theme.accentTextColor
    else theme.textColor.copy(alpha = 0.75f),
  )
  // Multiplied with active in the footer background, so fully enabled gives 0.14 × 1 × 0.5 = 0.07
  // accent alpha and disabled gives 0.
  val glowStrength = Motion.animateFloatAsState(if (enabledState.value) 0.5f else 0f)
  val navigation = LocalShell.current.navigation
  val open = remember(mod, navigation) { { openModCard(mod, navigation) } }
  // Writable toggles, or a missing one, flip the local flag first and pass the new value to
  // setEnabled; a null toggle changes only local state. Read-only toggles open the mod instead.
  val flipSide = remember(toggle, enabledState, open) { { if (toggle == null || toggle !is ReadOnlyModToggle) { enabledState.value = !enabledState.value; toggle?.setEnabled(enabledState.value) } else open() } }
  val card: (() -> Unit)? = if (interactive) remember(mod, navigation) { { openModCard(mod, navigation) } } else null
  // The Y shortcut's key and label follow the current flag. The shortcut is disabled when there is
  // no toggle or the toggle is locked.
  Card(onClick = card, title = mod.title.asRenderText(), modifier = modifier.fillMaxWidth().height(140.dp).then(if (interactive) { run { val controllerMenu = remember(mod, navigation) { { modCardMenu(mod, navigation) } }; Modifier
      .keyNavigable()
      .contextMenu(items = controllerMenu)
      .controllerShortcut(ControllerButton.Y, if (enabledState.value) "oneconfig.controller.turn_off" else "oneconfig.controller.turn_on", label = if (enabledState.value) "Turn off" else "Turn on", enabled = toggle != null && !locked, onActivate = flipSide) } } else Modifier), interactionSource = interactionSource) {
    val footerAccent by active
    val hovered by interactionSource.collectIsHoveredAsState()
    Column(modifier = Modifier.fillMaxSize()) {
      // The weighted spacer takes all free height, so the footer sits at the bottom of the 140 dp
      // card.
      Spacer(modifier = Modifier.weight(1f))
      // The footer toggles the mod; inset footers sit inside the card with a concentric shape.
      Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier.fillMaxWidth()
          .then(if (insetFooter) Modifier.padding(ModCardInsetFooterInset).clip(footerShape) else Modifier)
          .background(accent.copy(alpha = 0.14f * footerAccent * glowStrength.value))
          .clickable(interactionSource = footerInteractionSource, indication = null, enabled = interactive && toggle != null && !locked, onClick = flipSide)
          .padding(vertical = 8.dp),
      ) {
        BasicText(mod.title, style = TextStyle(color = footerText.value), maxLines = 1, overflow = TextOverflow.Ellipsis)
      }
    }
    if (favorite) BasicText("\u2605", modifier = Modifier.align(Alignment.TopEnd).padding(8.dp), style = TextStyle(color = theme.textColor))
    // matchParentSize overlays the outline without affecting layout, and it reuses the card's own
    // shape.
    if (interactive && hoverHint && hovered) Box(modifier = Modifier.matchParentSize().border(1.dp, accent.copy(alpha = 0.5f), theme.modCardShape))
  }
}
