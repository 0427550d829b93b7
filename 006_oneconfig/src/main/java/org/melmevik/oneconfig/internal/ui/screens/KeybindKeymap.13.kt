package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.components.IconButton
import org.melmevik.oneconfig.api.ui.v1.components.Text
import org.melmevik.oneconfig.api.ui.v1.components.oneConfigClickable
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigUITheme
import org.melmevik.oneconfig.internal.ui.components.settings.writeKeybind
import org.melmevik.oneconfig.internal.ui.components.translated

@Composable
private fun keyTooltipCardContent(target: KeyTarget, state: KeyState) {
    KeyTooltipCard(target, state)
}

// Draws the outer rim, then the face inset by 1dp with a thicker bottom edge.
private fun DrawScope.drawMouseBodyCanvas(pixel: Boolean, rim: Color, face: Color) {
    // Pixel mode draws square corners; otherwise the radius is half the width, making fully round
    // ends (width 20 gives radius 10).
    val r = if (pixel) 0f else size.width / 2f
    drawRoundRect(color = rim, size = size, cornerRadius = CornerRadius(r))
    val inset = 1.dp.toPx()
    drawRoundRect(
        color = face,
        topLeft = Offset(inset, inset),
        size = Size(size.width - inset * 2, size.height - inset * 3),
        cornerRadius = CornerRadius((r - inset).coerceAtLeast(0f)),
    )
}

/**
 * A single mouse button block. Unavailable buttons are dimmed; the others toggle the
 * selection in [KeymapStore] when clicked.
 */
@Composable
private fun mouseButtonContent(
    width: Dp,
    height: Dp,
    face: Color,
    shape: Shape,
    selected: Boolean,
    rim: Color,
    state: KeyState,
    target: KeyTarget,
    interaction: MutableInteractionSource,
) {
    Box(
        modifier = Modifier
            .size(width, height)
            .background(face, shape)
            .border(if (selected) 1.5.dp else 1.dp, if (selected) OneConfigTheme.accent else rim, shape)
            .then(if (state == KeyState.Unavailable) {
                Modifier.alpha(0.35f)
            } else {
                Modifier.oneConfigClickable(target.label, click = {
                    KeymapStore.setSelected(if (selected) null else target.id)
                }, shape = shape, interactionSource = interaction)
            }),
    )
}

private fun bindPopoverQueryChanged(
    query: MutableState<String>,
    it: String,
) {
    query.value = it
}

/**
 * Boolean is Comparable, with false ordered before true.
 */
private fun bindPopoverBoundKey(it: KeyBinding): Comparable<*> = it.bind.isBound()

private fun bindPopoverModTitleKey(it: KeyBinding): Comparable<*> = it.modTitle

private fun bindPopoverTitleKey(it: KeyBinding): Comparable<*> = it.title

@Composable
private fun bindPopoverUnbindButton(binding: KeyBinding) {
    val unbindDescription = translated("oneconfig.keymap.unbind", "Unbind")

    IconButton("trash", unbindDescription, click = {
        writeKeybind(binding.entry.prop, null, null, 0)
    })
}

/**
 * Shown in the popover list when no keybind matches the search.
 */
@Composable
private fun LazyItemScope.bindPopoverEmptyItem(theme: OneConfigUITheme) {
    val empty = translated("oneconfig.keymap.no_results", "No keybinds match")

    Text(
        text = empty,
        color = theme.textColorSecondary,
        style = theme.typography.caption,
        modifier = Modifier.padding(vertical = 8.dp)
    )
}

/**
 * Keys the item by the identity of its prop object rather than by equality, so two bindings
 * holding the same prop object get the same key.
 */
private fun bindPopoverItemKey(it: KeyBinding): Any = System.identityHashCode(it.entry.prop)
