package org.melmevik.design.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.layout
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.InternalDesignUiApi
import org.melmevik.design.ui.a11y.Announce
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.a11y.notFocusable
import org.melmevik.design.ui.host.DesignUi
import org.melmevik.design.ui.internal.components.RetainedPopup
import org.melmevik.design.ui.theme.PolyTheme

/**
 * Modal dialog with a scrim and open/close animation. [ModalPanel]-styled window
 * with optional [title] and [buttons] slots and a body between them that
 * scrolls when it overflows. Escape and scrim clicks dismiss by default; the
 * content is composed only while visible or animating out.
 */
@ExperimentalDesignUiApi
@Composable
fun ModalDialog(
    visible: Boolean,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    width: Dp = DialogDefaults.width,
    title: (@Composable () -> Unit)? = null,
    buttons: (@Composable RowScope.() -> Unit)? = null,
    dismissOnScrim: Boolean = true,
    dismissOnEscape: Boolean = true,
    padding: PaddingValues = DialogDefaults.padding,
    spacing: Dp = DialogDefaults.spacing,
    scrimColor: Color = Color.Unspecified,
    buttonLayout: DialogButtonLayout = DialogButtonLayout.End,
    scrollBody: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) {
    val progress = remember { Animatable(0f) }
    // Starts equal to visible, so a dialog that is visible on first composition renders at once
    // and fades in from 0.
    var render by remember { mutableStateOf(visible) }
    LaunchedEffect(visible) {
        if (visible) {
            render = true
            progress.animateTo(1f, Motion.finiteSpec(tween(Motion.standard)))
        } else {
            progress.animateTo(0f, Motion.finiteSpec(tween(Motion.fast)))
            // This line runs only if the fade-out finishes. If visible turns true mid-close, the
            // effect is cancelled before this point and render stays true, so the dialog reopens
            // from its current progress.
            render = false
        }
    }
    // While closing, visible is false but render is still true, so the content stays composed
    // until the exit animation ends.
    if (!visible && !render) return

    DialogLayer(
        progress = progress,
        onDismiss = onDismiss,
        dismissOnScrim = dismissOnScrim,
        dismissOnEscape = dismissOnEscape,
        scrimColor = scrimColor,
        interactive = visible,
    ) {
        // Panel supplies the elevated surface + swallowed clicks; the layer
        // supplies the overlay, scrim and Escape handling.
        // Cap the panel's height so it never overflows the window (the
        // buttons would otherwise run off-screen).
        ModalPanel(
            modifier = modifier.heightIn(max = popupMaxHeight()),
            width = width,
            padding = padding,
            spacing = spacing,
        ) {
            // The title sits above the body and is not part of the scrolling area.
            title?.invoke()
            // The body scrolls between the title and the button row when the
            // content gets taller than the space left for it
            if (scrollBody) ScrollingDialogBody(spacing, content) else content()
            // Buttons come last in the column, so the scrolling body between them never pushes
            // them out of view.
            buttons?.let { DialogButtons(Modifier, buttonLayout, it) }
        }
    }
}

/**
 * [ModalDialog] variant without a visible flag: it fades in when it enters
 * the composition and disappears as soon as it leaves it.
 */
@ExperimentalDesignUiApi
@Composable
fun ModalDialog(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    width: Dp = DialogDefaults.width,
    title: (@Composable () -> Unit)? = null,
    buttons: (@Composable RowScope.() -> Unit)? = null,
    dismissOnScrim: Boolean = true,
    dismissOnEscape: Boolean = true,
    padding: PaddingValues = DialogDefaults.padding,
    spacing: Dp = DialogDefaults.spacing,
    scrimColor: Color = Color.Unspecified,
    buttonLayout: DialogButtonLayout = DialogButtonLayout.End,
    scrollBody: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) {
    // A dialog is a modal: Escape dismisses, and the scrim swallows clicks
    // to the UI beneath.
    DialogLayer(
        onDismiss = onDismiss,
        dismissOnScrim = dismissOnScrim,
        dismissOnEscape = dismissOnEscape,
        scrimColor = scrimColor,
    ) {
        // Cap the panel's height so it never overflows the window (the
        // buttons would otherwise run off-screen).
        ModalPanel(
            modifier = modifier.heightIn(max = popupMaxHeight()),
            width = width,
            padding = padding,
            spacing = spacing,
        ) {
            title?.invoke()
            // The body scrolls between the title and the button row when the
            // content gets taller than the space left for it
            if (scrollBody) ScrollingDialogBody(spacing, content) else content()
            buttons?.let { DialogButtons(Modifier, buttonLayout, it) }
        }
    }
}

/**
 * Dialog body that takes only the height it needs and turns scrollable once
 * its natural height exceeds the space it is given.
 */
@Composable
private fun ColumnScope.ScrollingDialogBody(
    spacing: Dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    val scroll = rememberScrollState()
    // False on the first pass, so the first frame is laid out without scrolling.
    var overflowing by remember { mutableStateOf(false) }
    Column(
        Modifier
            .weight(1f, fill = false)
            .layout { measurable, constraints ->
                if (constraints.hasBoundedHeight) {
                    // If intrinsic measurement throws, natural is null and the body counts as not
                    // overflowing, so it is not made scrollable.
                    val natural = runCatching { measurable.maxIntrinsicHeight(constraints.maxWidth) }.getOrNull()
                    val over = natural != null && natural > constraints.maxHeight
                    // Writing state during layout triggers a recomposition that adds or drops the
                    // scroll modifiers; the comparison avoids a write when nothing changed. With
                    // unbounded height, the previous value is kept.
                    if (over != overflowing) overflowing = over
                }
                // The body is measured with the same constraints either way; overflow only decides
                // whether the scroll modifiers are attached.
                val placeable = measurable.measure(constraints)
                layout(placeable.width, placeable.height) { placeable.place(0, 0) }
            }
            .then(
                if (overflowing) Modifier.smoothWheelScroll(scroll).verticalScroll(scroll)
                else Modifier
            ),
        verticalArrangement = Arrangement.spacedBy(spacing),
    ) { content() }
}

/**
 * Framed popup surface of [width]/[height] + padding, with [content] laid out
 * in a column. Use this directly when the standard vertical
 * layout doesn't fit.
 */
@ExperimentalDesignUiApi
@Composable
fun ModalPanel(
    modifier: Modifier = Modifier,
    width: Dp = DialogDefaults.width,
    height: Dp = Dp.Unspecified,
    padding: PaddingValues = DialogDefaults.padding,
    spacing: Dp = DialogDefaults.spacing,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Height is applied only when specified; otherwise the panel is as tall as its content.
    val base = modifier
        .width(width)
        .then(if (height != Dp.Unspecified) Modifier.height(height) else Modifier)
    // Titles inside the panel are announced.
    CompositionLocalProvider(LocalAnnounceTitles provides true) {
        // Padding comes after the surface and click swallowing, so the padded area is part of the
        // framed panel. Clicks there do not reach the scrim.
        Column(
            base
                .framedPopupSurface(PolyTheme.current.popupShape)
                .swallowClicks()
                .padding(padding),
            verticalArrangement = Arrangement.spacedBy(spacing),
        ) { content() }
    }
}

/** Heading-sized text suited for a dialog's [ModalDialog.title] slot. */
@ExperimentalDesignUiApi
@Composable
fun DialogTitle(
    text: String,
    modifier: Modifier = Modifier,
) {
    // A heading exists to be read and navigated to: announce it and mark
    // it as a heading for screen readers.
    Announce(text)
    val theme = PolyTheme.current
    Text(
        text,
        modifier = modifier.semantics { heading() },
        color = theme.textColor,
        style = theme.typography.title,
    )
}

/** Right-aligned row for the modal's button slot. */
@ExperimentalDesignUiApi
@Composable
fun DialogButtons(
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    DialogButtons(modifier, DialogButtonLayout.End, content)
}

/** Row for the modal's button slot, arranged according to [layout]. */
@ExperimentalDesignUiApi
@Composable
fun DialogButtons(
    modifier: Modifier,
    layout: DialogButtonLayout,
    content: @Composable RowScope.() -> Unit,
) {
    // A 4dp breath above the row so it doesn't glue itself to the body above.
    Row(
        modifier.fillMaxWidth().padding(top = 4.dp),
        horizontalArrangement = when (layout) {
            // Buttons are packed against the end edge with fixed gaps between them.
            DialogButtonLayout.End -> Arrangement.spacedBy(DialogDefaults.buttonSpacing, Alignment.End)
            // No alignment is given, so buttons pack from the start. They fill the row only if the
            // buttons use weights.
            DialogButtonLayout.Fill -> Arrangement.spacedBy(DialogDefaults.buttonSpacing)
        },
        verticalAlignment = Alignment.CenterVertically,
    ) { content() }
}

/** Confirm/cancel dialog; the confirm button is left out when [confirmLabel] is null. */
@ExperimentalDesignUiApi
@Composable
fun ConfirmDialog(
    title: String,
    text: String,
    confirmLabel: String?,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    dismissLabel: String = DialogDefaults.cancelLabel,
    style: ControlStyle = ControlStyle.Primary,
    danger: Boolean = false,
    icon: String? = null,
    confirmEnabled: Boolean = true,
) {
    // danger overrides style: the confirm button then uses ControlStyle.Danger whatever style was
    // passed.
    ModalDialog(
        onDismiss = onDismiss,
        modifier = modifier,
        title = { DialogTitle(title) },
        buttons = {
            ConfirmButtons(
                confirmLabel,
                dismissLabel,
                onConfirm,
                onDismiss,
                if (danger) ControlStyle.Danger else style,
                icon,
                confirmEnabled,
            )
        },
    ) {
        DialogBody(text)
    }
}

/** Confirm/cancel dialog; the confirm button is left out when [confirmLabel] is null. */
@ExperimentalDesignUiApi
@Composable
fun ConfirmDialog(
    visible: Boolean,
    title: String,
    text: String,
    confirmLabel: String?,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    dismissLabel: String = DialogDefaults.cancelLabel,
    style: ControlStyle = ControlStyle.Primary,
    danger: Boolean = false,
    icon: String? = null,
    confirmEnabled: Boolean = true,
) {
    // Same as the flag-less variant, but closing animates out through ModalDialog's visible
    // handling.
    ModalDialog(
        visible = visible,
        onDismiss = onDismiss,
        modifier = modifier,
        title = { DialogTitle(title) },
        buttons = {
            ConfirmButtons(
                confirmLabel,
                dismissLabel,
                onConfirm,
                onDismiss,
                if (danger) ControlStyle.Danger else style,
                icon,
                confirmEnabled,
            )
        },
    ) {
        DialogBody(text)
    }
}

@Composable
private fun ConfirmButtons(
    confirmLabel: String?,
    dismissLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    confirmStyle: ControlStyle,
    icon: String?,
    confirmEnabled: Boolean,
) {
    // The dismiss button always comes first, so the confirm button, when present, sits after it.
    TextButton(text = dismissLabel, onClick = onDismiss)
    if (confirmLabel != null) {
        // Two calls so TextButton's own icon default applies when icon is null.
        if (icon != null) {
            TextButton(
                text = confirmLabel,
                icon = icon,
                onClick = onConfirm,
                style = confirmStyle,
                enabled = confirmEnabled,
            )
        } else {
            TextButton(
                text = confirmLabel,
                onClick = onConfirm,
                style = confirmStyle,
                enabled = confirmEnabled,
            )
        }
    }
}

/** Body-text paragraph sized for inside the ModalDialog content slot. */
@Composable
fun DialogBody(text: String) {
    val theme = PolyTheme.current
    Text(
        text = text,
        color = theme.textColorSecondary,
        style = theme.typography.body,
    )
}

/**
 * Falls back when the host's translate throws or returns null.
 */
@InternalDesignUiApi
fun localized(key: String, fallback: String, vararg args: Any): String =
    runCatching { DesignUi.host.translate(key, *args) }.getOrNull() ?: fallback

/** Dialog layer that fades in once when it enters the composition. */
@Composable
private fun DialogLayer(
    onDismiss: () -> Unit,
    dismissOnScrim: Boolean,
    dismissOnEscape: Boolean,
    scrimColor: Color = Color.Unspecified,
    panel: @Composable () -> Unit,
) {
    // A new Animatable at 0 on every entry, so each appearance starts fully hidden.
    val progress = remember { Animatable(0f) }
    // Keyed on Unit, so the fade-in plays once per entry into the composition. No exit animation
    // exists; leaving the composition removes the layer immediately.
    LaunchedEffect(Unit) { progress.animateTo(1f, Motion.finiteSpec(tween(Motion.standard))) }
    DialogLayer(
        progress = progress,
        onDismiss = onDismiss,
        dismissOnScrim = dismissOnScrim,
        dismissOnEscape = dismissOnEscape,
        scrimColor = scrimColor,
        interactive = true,
        panel = panel,
    )
}

@Composable
private fun DialogLayer(
    progress: Animatable<Float, AnimationVector1D>,
    interactive: Boolean,
    onDismiss: () -> Unit,
    dismissOnScrim: Boolean,
    dismissOnEscape: Boolean,
    scrimColor: Color,
    panel: @Composable () -> Unit,
) {
    // Only an interactive layer reacts to Escape and plays the popup sounds.
    if (interactive) {
        // Escape is wired only while interactive, so a dialog that is already closing cannot
        // dismiss twice this way.
        if (dismissOnEscape) EscapeCloses(onDismiss)
        PopupSounds()
    }

    // The scrim's click lambda calls the latest onDismiss even if the caller passes a new lambda
    // on recomposition.
    val currentOnDismiss by rememberUpdatedState(onDismiss)
    // An unspecified scrimColor falls back to the theme's scrim colour.
    val resolvedScrim = if (scrimColor.isSpecified) scrimColor else PolyTheme.current.scrimColor

    // A closing layer is still drawn but is not marked as consuming the mouse.
    RetainedPopup(WindowOrigin, null, canConsumeMouse = interactive) {
        Box(
            Modifier
                .fillMaxSize()
                .drawBehind { drawRect(resolvedScrim, alpha = progress.value) }
                .then(
                    when {
                        // A closing layer still blocks pointer input to the UI beneath.
                        !interactive -> Modifier.pointerInput(Unit) {
                            awaitPointerEventScope {
                                // While closing, every pointer change is consumed for as long as
                                // the layer exists, so clicks never reach the UI beneath or the
                                // panel's buttons.
                                while (true) awaitPointerEvent(PointerEventPass.Initial).changes.forEach { it.consume() }
                            }
                        }
                        // A scrim click dismisses; the scrim itself takes no focus.
                        dismissOnScrim -> Modifier.notFocusable().clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                        ) { currentOnDismiss() }
                        else -> Modifier.swallowClicks()
                    }
                ),
            contentAlignment = Alignment.Center,
        ) {
            Box(
                Modifier.graphicsLayer {
                    // Read inside graphicsLayer so progress changes update only the draw layer,
                    // without recomposing the panel.
                    val p = progress.value
                    // Scale goes linearly from PANEL_HIDDEN_SCALE to 1: p = 0 gives 0.96, p = 0.5
                    // gives 0.98, p = 1 gives 1.0.
                    val s = PANEL_HIDDEN_SCALE + (1f - PANEL_HIDDEN_SCALE) * p
                    alpha = p
                    scaleX = s
                    scaleY = s
                },
                contentAlignment = Alignment.TopStart,
            ) {
                panel()
            }
        }
    }
}

/**
 * The popup is placed at offset zero, and the full-size Box covers the whole window from there.
 */
private val WindowOrigin = PointPosition(IntOffset.Zero, false)

/** Whether titles announce themselves; [ModalPanel] provides `true`. */
@ExperimentalDesignUiApi
val LocalAnnounceTitles = staticCompositionLocalOf { false }

/** Panel scale at zero open progress. */
private const val PANEL_HIDDEN_SCALE = 0.96f
