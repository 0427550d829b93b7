package org.melmevik.design.ui.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.A11yRole
import org.melmevik.design.ui.a11y.focusRing
import org.melmevik.design.ui.theme.PolyTheme

/**
 * A tappable, selectable, or plain surface. Its content is drawn by the caller inside; the card only owns
 * the chrome:
 *
 *  - **box** — the [shape] wash + hover glow (via [cardSurface]).
 *  - **interaction** — a clickable card without a selection axis delegates to [control].
 *  - **selection** — [selected] drives the selection treatment from [selectionStyle]; when `selected` is null
 *    the card is plain-clickable.
 *
 * @param modifier Modifier applied to the card.
 * @param onClick Click callback; null is decorative.
 * @param label Name passed to the control / selection semantics.
 * @param selected Null = plain; otherwise selected/unselected drives the selection treatment.
 * @param enabled False disables interaction.
 * @param shape Wash + clip outline; defaults to the theme's large shape.
 * @param hoverGlow Cursor-reactive wash.
 * @param border Resting border style.
 * @param borderColor Border override; null = theme default.
 * @param role Semantics role; defaults to [A11yRole.Option] when [selected] is non-null else [A11yRole.Button].
 * @param sound Press tone; defaults to [UiSound.Click].
 * @param recipe Optional press indication applied to a clickable card.
 * @param selectionStyle Selection style when [selected] is non-null.
 * @param interactionSource Hover/press state; null makes a local one.
 * @param contentPadding Padding applied inside the clipped card.
 * @param content The card's content.
 */
@ExperimentalDesignUiApi
@Composable
fun Card(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    label: String? = null,
    selected: Boolean? = null,
    enabled: Boolean = true,
    shape: Shape? = null,
    hoverGlow: Boolean = true,
    border: CardBorder? = CardBorder.Gradient,
    borderColor: Color? = null,
    role: A11yRole? = if (selected == null) A11yRole.Button else A11yRole.Option,
    sound: UiSound? = UiSound.Click,
    recipe: ControlIndication? = null,
    selectionStyle: CardSelectionStyle = SelectionDefaults.Card,
    interactionSource: MutableInteractionSource? = null,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    content: @Composable BoxScope.() -> Unit,
) {
    // The resolved shape is used for the focus ring, wash, selection, press indication and final
    // clip, so all outlines line up. A null shape falls back to the theme's large shape.
    val resolvedShape = shape ?: PolyTheme.current.shapes.large
    // One source is shared by the indication, the control and the selectable card, so they all see
    // the same hover and press state. The local one is remembered so it survives recomposition.
    val source = interactionSource ?: remember { MutableInteractionSource() }
    // The focus ring is applied here on the chrome, which is why the control below is passed
    // focusRing = false.
    val chrome =
        // Only clickable cards get the focus ring.
        (if (onClick != null) modifier.focusRing(resolvedShape) else modifier).cardSurface(
            shape = resolvedShape,
            hoverGlow = hoverGlow,
            border = border ?: CardBorder.None,
            borderColor = borderColor,
        )
    // With a selection axis the clickable card becomes a selectable card; without one the click is routed
    // through `control`.
    val body =
        when {
            // This case must come before the plain onClick branch, because that branch would also
            // match a selectable card.
            onClick != null && selected != null ->
                chrome.selectableCard(
                    selected = selected,
                    onClick = onClick,
                    label = label.orEmpty(),
                    shape = resolvedShape,
                    enabled = enabled,
                    style = selectionStyle,
                    role = role ?: A11yRole.Option,
                    sound = sound,
                    recipe = recipe,
                    interactionSource = source,
                )
            // The press indication is only added when a recipe is given.
            onClick != null ->
                chrome.then(
                    if (recipe != null) {
                        // Built on an empty Modifier so it can be appended to the chrome with
                        // then.
                        Modifier.controlInteraction(
                            interactionSource = source,
                            shape = resolvedShape,
                            recipe = recipe,
                            enabled = enabled,
                            focusRing = false,
                            pointerIcon = null,
                        )
                    } else {
                        // The empty Modifier adds nothing to the chain.
                        Modifier
                    },
                ).control(
                    label = label,
                    onClick = onClick,
                    role = role ?: A11yRole.Button,
                    enabled = enabled,
                    shape = resolvedShape,
                    focusRing = false,
                    sound = sound,
                    interactionSource = source,
                )
            // A selected card without onClick gets only the visual selection treatment. Label,
            // role, sound and enabled are not applied.
            selected != null -> chrome.cardSelection(selected = selected, shape = resolvedShape, style = selectionStyle)
            else -> chrome
        }

    // The clip comes after every chrome modifier and before the padding, so content is clipped to
    // the shape and the padding sits inside it.
    Box(
        modifier = body.clip(resolvedShape).padding(contentPadding),
        content = content,
    )
}
