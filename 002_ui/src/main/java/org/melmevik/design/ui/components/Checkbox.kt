/*
 * Draws a checkbox that is either an interactive toggle or a display-only box. Checkbox picks the
 * on/off word, dims everything by the theme's disabled alpha when not enabled, and branches on
 * whether a change callback was given. Both branches draw through CheckboxBox, alone or in a Row
 * after ControlStateLabel. CheckboxBox owns the visuals: it animates the accent fill and the
 * border colour from checked and hovered, and fades the tick in and out.
 */
package org.melmevik.design.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.A11yRole
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.theme.PolyTheme

private val BOX_SIZE = 24.dp
private val TICK_SIZE = 26.dp
private val BOX_BORDER = 1.5.dp

/**
 * A checkbox control: a rounded square with a tick.
 *
 * Pass [onCheckedChange] to make it interactive, or `null` for a display-only box whose semantics
 * are cleared.
 *
 * [stateLabel] places the on/off word ([ControlStateLabel]) beside the box. [label] is the
 * accessible label of the control; without it the on/off word is used.
 */
@ExperimentalDesignUiApi
@Composable
public fun Checkbox(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
    label: String? = null,
    stateLabel: Boolean = false,
) {
    val theme = PolyTheme.current
    // The same word serves as the visible state label and as the fallback accessible label when
    // label is null.
    val state = if (checked) formOnLabel() else formOffLabel()
    // The alpha layer covers the whole control, so a disabled Row dims its label text along with
    // the box.
    val dimmed = modifier.graphicsLayer { alpha = if (enabled) 1f else theme.disabledAlpha }
    if (onCheckedChange == null) {
        // Display-only: no semantics and no click handling.
        val decorative = dimmed.clearAndSetSemantics { }
        if (stateLabel) {
            Row(
                modifier = decorative,
                horizontalArrangement = Arrangement.spacedBy(theme.spacing.m),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ControlStateLabel(state)
                // The inner box gets a bare Modifier because the surrounding Row already carries
                // the dimming and cleared semantics.
                CheckboxBox(checked = checked, hovered = false, modifier = Modifier)
            }
        } else {
            CheckboxBox(checked = checked, hovered = false, modifier = decorative)
        }
        // Returning here skips the interaction source and hover collection, which only the
        // interactive path uses.
        return
    }
    // The remembered fallback keeps the same source across recompositions, so hover tracking
    // persists when the caller supplies none.
    val source = interactionSource ?: remember { MutableInteractionSource() }
    val hovered by source.collectIsHoveredAsState()
    val boxShape = theme.checkBoxShape
    // In `stateLabel` mode the control takes the button shape; otherwise the box's corners.
    val toggleModifier = Modifier.control(
        label = label ?: state,
        onClick = { onCheckedChange(!checked) },
        role = A11yRole.Checkbox,
        enabled = enabled,
        checked = checked,
        shape = if (stateLabel) theme.buttonShape else boxShape,
        interactionSource = source,
    )
    if (stateLabel) {
        Row(
            modifier = dimmed.then(toggleModifier),
            horizontalArrangement = Arrangement.spacedBy(theme.spacing.m),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ControlStateLabel(state)
            // Masking with enabled means a disabled control never shows the hover border colour.
            CheckboxBox(checked = checked, hovered = hovered && enabled, modifier = Modifier)
        }
    } else {
        CheckboxBox(
            checked = checked,
            hovered = hovered && enabled,
            modifier = dimmed.then(toggleModifier),
        )
    }
}

/** The checkbox square: the shared form frame ([formFrame]) with a tick that fades in when checked. */
@Composable
internal fun CheckboxBox(checked: Boolean, hovered: Boolean, modifier: Modifier) {
    val theme = PolyTheme.current
    val accent = PolyTheme.accent  // border colour when checked
    val shape = theme.checkBoxShape
    // Animates from 0 to 1 as the box becomes checked, and is handed to formFrame through a
    // lambda.
    val accentAlpha by animateFloatAsState(
        targetValue = if (checked) 1f else 0f,
        animationSpec = Motion.tweenSpec(Motion.standard),
        label = "checkboxAccent",
    )
    val borderColor by Motion.animateColorAsState(
        target = when {
            checked -> accent
            hovered -> theme.textColorSecondary
            else -> theme.borderColor
        },
        spec = Motion.colorSpec(),
        label = "checkboxBorder",
    )
    // Clipping to the checkbox shape keeps the frame and tick inside the rounded corners.
    val boxModifier = modifier.size(BOX_SIZE).clip(shape)

    Box(
        modifier = boxModifier.formFrame(shape, theme.accentBrush, { theme.componentBackground }, { accentAlpha }, BOX_BORDER, { borderColor }),
        contentAlignment = Alignment.Center,
    ) {
        AnimatedVisibility(
            visible = checked,
            enter = Motion.enter(fadeIn(tween(Motion.standard))),
            exit = Motion.exit(fadeOut(tween(Motion.standard))),
        ) {
            // The content description is null because the control's accessible label comes from
            // the outer semantics.
            Icon("tick", null, Modifier.size(TICK_SIZE), theme.textColor)
        }
    }
}
