/*
 * Renders a centered placeholder column for empty content, whose leading glyph, body text and
 * bottom control all follow a LoadState. The String and UiText overloads take either an icon name
 * or a Painter. The UiText ones resolve their text and delegate to the String ones. Those wrap the
 * icon in a lambda that takes a modifier and a tint, then hand everything to the private
 * EmptyStateFrame. The frame reads the current PolyTheme, announces the title when
 * LocalAnnounceTitles is set, announces any error message, and animates size changes as the state
 * switches.
 */
package org.melmevik.design.ui.components

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.Announce
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.internal.themes.resolvedStatus
import org.melmevik.design.ui.theme.PolyTheme

/** State-aware empty placeholder. */
@ExperimentalDesignUiApi
@Composable
fun EmptyState(
    title: String,
    modifier: Modifier = Modifier,
    icon: String? = null,
    text: String? = null,
    state: LoadState = LoadState.Idle,
    onRetry: (() -> Unit)? = null,
    action: (@Composable () -> Unit)? = null,
) = EmptyStateFrame(title, modifier, icon?.let { i -> @Composable { ico: Modifier, tint: Color ->
    Icon(
        name = i,
        contentDescription = null,
        modifier = ico,
        tint = tint,
    )
} }, text, state, onRetry, action)

/**
 * Painter overload: the image is tinted through ColorFilter.tint, so it takes the same color that
 * the icon-name variant passes to Icon.
 */
@ExperimentalDesignUiApi
@Composable
fun EmptyState(
    title: String,
    icon: Painter,
    modifier: Modifier = Modifier,
    text: String? = null,
    state: LoadState = LoadState.Idle,
    onRetry: (() -> Unit)? = null,
    action: (@Composable () -> Unit)? = null,
) = EmptyStateFrame(
    title,
    modifier,
    { ico: Modifier, tint: Color ->
        Image(
            painter = icon,
            contentDescription = null,
            modifier = ico,
            colorFilter = ColorFilter.tint(tint),
        )
    },
    text,
    state,
    onRetry,
    action,
)

/**
 * Shared body for every overload. The icon lambda receives the size modifier and tint chosen here,
 * so callers never set either. A null icon leaves the Idle glyph slot empty.
 */
@Composable
private fun EmptyStateFrame(
    title: String,
    modifier: Modifier,
    icon: (@Composable (Modifier, Color) -> Unit)?,
    text: String?,
    state: LoadState,
    onRetry: (() -> Unit)?,
    action: (@Composable () -> Unit)?,
) {
    val theme = PolyTheme.current
    val spacing = theme.spacing
    val typography = theme.typography

    // The title is announced only when the surrounding context asks for it.
    if (LocalAnnounceTitles.current) Announce(title)
    // Only an Error state yields a message here. Loading and Idle pass null.
    Announce((state as? LoadState.Error)?.message)

    Column(
        modifier = modifier
            .animateContentSize(Motion.tweenSpec(Motion.standard))
            .padding(spacing.xxl),
        verticalArrangement = Arrangement.spacedBy(spacing.m, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The leading glyph is the loading indicator itself — one slot, no
        // separate spinner above a static placeholder icon.
        when (state) {
            // Loading replaces the glyph with a progress bar that has no progress value. It is
            // capped at PROGRESS_WIDTH, with a small gap before the title.
            LoadState.Loading -> ProgressBar(
                progress = null,
                modifier = Modifier
                    .widthIn(max = PROGRESS_WIDTH)
                    .padding(bottom = spacing.xs),
            )
            is LoadState.Error ->
                Icon(
                    "alert-circle",
                    null,
                    Modifier.size(ICON_SIZE),
                    theme.resolvedStatus?.danger?.text ?: theme.error,
                )
            // Idle is the only state that draws the caller's icon, tinted with the muted text
            // color. Error swaps in the alert glyph, colored with the status danger text when
            // resolvedStatus provides one and theme.error otherwise.
            LoadState.Idle -> icon?.invoke(Modifier.size(ICON_SIZE), theme.mutedText)
        }
        // The title carries the heading role.
        LayoutText(
            title,
            style = typography.heading,
            color = theme.textColor,
            modifier = Modifier
                .widthIn(max = TEXT_MAX_WIDTH)
                .semantics { heading() },
            align = TextAlign.Center,
        )
        // A non-blank error message takes the place of the caller's text.
        val body = (state as? LoadState.Error)?.message?.takeIf { it.isNotBlank() } ?: text
        // For example, Error("Network down") shows that message instead of text. Error("") or
        // Error with a null message falls back to text. If text is null as well, no body line is
        // drawn.
        body?.let {
            LayoutText(
                it,
                style = typography.small,
                color = theme.mutedText,
                modifier = Modifier.widthIn(max = TEXT_MAX_WIDTH),
                align = TextAlign.Center,
            )
        }
        // In Error, retry wins over the caller's action. If onRetry is null, the else branch still
        // shows the action because the state is not Loading. Loading hides both controls.
        if (state is LoadState.Error && onRetry != null) {
            TextButton(
                layoutString("oneconfig.ui.retry", "Try again"),
                icon = "refresh",
                onClick = onRetry,
                modifier = Modifier.padding(top = spacing.xs),
            )
        } else if (state != LoadState.Loading && action != null) {
            // The action content is start-aligned rather than centered like
            // the rest of the column.
            androidx.compose.foundation.layout.Column(
                modifier = Modifier.padding(top = spacing.xs),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                action()
            }
        }
    }
}

/**
 * Resolves the title and the optional text, then delegates to the icon-name String overload.
 */
@ExperimentalDesignUiApi
@Composable
fun EmptyState(
    title: UiText,
    modifier: Modifier = Modifier,
    icon: String? = null,
    text: UiText? = null,
    state: LoadState = LoadState.Idle,
    onRetry: (() -> Unit)? = null,
    action: (@Composable () -> Unit)? = null,
) = EmptyState(title.resolve(), modifier, icon, text?.resolve(), state, onRetry, action)

/**
 * Resolves the title and the optional text, then delegates to the Painter String overload.
 */
@ExperimentalDesignUiApi
@Composable
fun EmptyState(
    title: UiText,
    icon: Painter,
    modifier: Modifier = Modifier,
    text: UiText? = null,
    state: LoadState = LoadState.Idle,
    onRetry: (() -> Unit)? = null,
    action: (@Composable () -> Unit)? = null,
) = EmptyState(title.resolve(), icon, modifier, text?.resolve(), state, onRetry, action)

/**
 * Shared by the caller's icon and the error alert, so the glyph keeps one size across Idle and
 * Error.
 */
private val ICON_SIZE = 32.dp

private val PROGRESS_WIDTH = 160.dp

/**
 * Caps the width of both title and body, so long strings wrap within 420dp while staying centered.
 */
private val TEXT_MAX_WIDTH = 420.dp
