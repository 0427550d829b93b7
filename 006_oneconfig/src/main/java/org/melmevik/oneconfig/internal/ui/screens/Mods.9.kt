package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.toggle.v1.ModToggle
import org.melmevik.oneconfig.api.ui.v1.ReadOnlyModToggle
import org.melmevik.oneconfig.api.ui.v1.a11y.A11yRole
import org.melmevik.oneconfig.api.ui.v1.components.InteractionStateSource
import org.melmevik.oneconfig.api.ui.v1.components.TooltipBox
import org.melmevik.oneconfig.api.ui.v1.components.TooltipPlacement
import org.melmevik.oneconfig.api.ui.v1.components.oneConfigClickable
import org.melmevik.oneconfig.internal.ui.api.ConfigData
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.accentSheen
import org.melmevik.oneconfig.internal.ui.components.asRenderText
import org.melmevik.oneconfig.internal.ui.components.canRenderIcon
import org.melmevik.oneconfig.internal.ui.components.glassHover
import org.melmevik.oneconfig.internal.ui.components.liquidGlass
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.shell.LocalShell
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.UITheme
import org.melmevik.oneconfig.internal.ui.themes.accentBrush

/** Content of a mod card: the preview area above the name footer, with the favourite/hide buttons and
 *  the toggle overlaid on top. */
@Composable
private fun BoxScope.ModCardContent(insetFooter: Boolean, theme: UITheme, glowStrength: State<Float>, insetFooterShape: Shape, toggle: ModToggle?, interactive: Boolean, locked: Boolean, mod: ConfigData, flip: () -> Unit, footerInteractions: MutableInteractionSource, footerAccent: State<Float>, enabled: MutableState<Boolean>, footerTextColor: State<Color>, favorite: Boolean, interactionSource: InteractionStateSource, hoverHint: Boolean) {
  Column(Modifier.fillMaxSize()) {
    // Preview, else the icon, else the title.
    Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
      val warming = LocalShell.current.warming
      // While the shell is warming, previews are skipped and the card shows its icon or title
      // instead.
      val preview = if (warming) null else mod.preview
      // An icon that cannot be rendered counts as absent, so the card falls back to the title
      // text. It is re-checked only when mod.icon changes.
      val icon = remember(mod.icon) { mod.icon?.takeIf { it.canRenderIcon() } }
      when {
        preview != null -> preview(Modifier.fillMaxSize().padding(horizontal = 12.dp, vertical = 8.dp))
        icon != null -> Icon(icon, color = theme.textColor, modifier = Modifier.size(48.dp))
        else -> Text(
          remember(mod.title) { mod.title.asRenderText() },
          style = theme.typography.titleSmall,
          color = theme.textColor,
          modifier = Modifier.padding(horizontal = 12.dp),
          fontSize = 18.sp,
        )
      }
    }
    // Footer band; the inset variant is a padded glass pill clipped to [insetFooterShape].
    val insetModifier = if (insetFooter) Modifier
      .padding(start = 5.dp, end = 5.dp, bottom = 5.dp)
      .glassHover(insetFooterShape, 0.75.dp)
      .liquidGlass(insetFooterShape)
      .clip(insetFooterShape)
    else Modifier
    // The neutral tint fades out as the accent fades in. With footerAccent 0 the tint alpha is
    // 0.08 and the accent is invisible; at 0.5 they are 0.04 and 0.5; at 1 only the accent shows.
    val footerModifier = insetModifier
      .fillMaxWidth()
      .heightIn(min = ModCardFooterHeight)
      .background(theme.textColor.copy(alpha = 0.08f * (1f - footerAccent.value)))
      .background(accentBrush, alpha = footerAccent.value)
      .accentSheen(alpha = footerAccent.value)
    // A toggleable card's footer is a button — a click flips the mod. Read-only/locked cards stay a
    // plain label (nothing to press).
    val toggleModifier = if (toggle != null && interactive && !locked) Modifier
      .focusProperties { canFocus = false }
      .oneConfigClickable(
        label = mod.title.asRenderText(),
        role = A11yRole.Switch,
        enabled = enabled.value,
        focusable = false,
        interactionSource = footerInteractions,
        onClick = flip,
      ) else Modifier
    // The clickable comes before the inner padding, so the whole footer band takes clicks, padding
    // included. In the inset variant the band is already clipped to the pill shape.
    Box(footerModifier.then(toggleModifier).padding(horizontal = 8.dp, vertical = 2.dp), contentAlignment = Alignment.Center) {
      Text(
        mod.title,
        color = footerTextColor.value,
        fontSize = ModCardNameSize,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth(),
        lineHeight = 16.sp,
      )
    }
  }
  // Interior vignette, only with shadows enabled and not on the inset footer.
  if (LocalTheme.current.shadowEnabled && !insetFooter) {
    val textColor = theme.textColor
    // Reading glowStrength inside the cache block makes the brush rebuild whenever the glow value
    // or the card size changes.
    Box(Modifier.fillMaxSize().drawWithCache {
      // The radius is the larger side. On a 200×120 card it is 200, which reaches past the
      // corners, about 117 from the centre, so the edges only partly darken.
      val vignette = Brush.radialGradient(
        listOf(Color.Transparent, textColor.copy(alpha = 0.2f * glowStrength.value)),
        radius = maxOf(size.width, size.height),
      )
      onDrawBehind { drawRect(vignette) }
    })
  }
  // Top-left: the favourite star and the hide toggle side by side.
  Row(modifier = Modifier.padding(CardToggleInset), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
    // Both controls receive the same interaction source as the card, so their hover state follows
    // the card's.
    FavoriteStar(mod, favorite, interactionSource, hoverHint, interactive)
    HideToggle(mod, interactionSource, interactive)
  }
  // Top-right: the on/off toggle, with a hover tooltip saying whether and where the mod can be toggled.
  Box(Modifier.align(Alignment.TopEnd).padding(11.dp), contentAlignment = Alignment.TopStart) {
    val help = when {
      // A blank locked reason is treated like a missing one and falls back to the generic locked
      // text.
      toggle is ReadOnlyModToggle -> toggle.lockedReason?.takeIf { it.isNotBlank() }
        ?: "oneconfig.mods.toggle.locked".translated("This mod is switched on and off somewhere else.")
      toggle != null -> "oneconfig.mods.toggle.available".translated("This mod can be toggled on and off.")
      else -> "oneconfig.mods.toggle.unavailable".translated("This mod doesn't support being toggled.")
    }
    // The tooltip wraps the button alone, so it appears only when hovering the toggle.
    TooltipBox(text = help, placement = TooltipPlacement.AboveCenter) {
      CardToggleButton(locked, theme, enabled, toggle)
    }
  }
}
