@file:JvmName("ComponentAliases")

package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import org.melmevik.design.ui.host.DesignUi
import org.melmevik.oneconfig.api.ui.v1.page.PageText
import org.melmevik.design.ui.internal.components.Icon as KitIcon
import org.melmevik.design.ui.internal.components.ShellPopup as KitShellPopup
import org.melmevik.design.ui.internal.components.Tooltip as KitTooltip
import org.melmevik.design.ui.internal.components.animatedFrame as kitAnimatedFrame
import org.melmevik.design.ui.internal.components.backdropBlur as kitBackdropBlur
import org.melmevik.design.ui.internal.components.blockInteraction as kitBlockInteraction
import org.melmevik.design.ui.internal.components.canRenderIcon as kitCanRenderIcon
import org.melmevik.design.ui.internal.components.glassHover as kitGlassHover
import org.melmevik.design.ui.internal.components.hoverGlow as kitHoverGlow
import org.melmevik.design.ui.internal.components.iconButtonLabel as kitIconButtonLabel
import org.melmevik.design.ui.internal.components.keepSearchFocus as kitKeepSearchFocus
import org.melmevik.design.ui.internal.components.rememberSvgResourcePainter as kitRememberSvgResourcePainter
import org.melmevik.design.ui.internal.components.shellTransition as kitShellTransition

/*
 * The widget basics under the package name the older UI generation imports them from. They are
 * written once, in the design kit (org.melmevik.design.ui.internal.components); these names stand
 * for them. [translated] is OneConfig's own and lives here.
 */

typealias ReducedMotion = org.melmevik.design.ui.internal.components.ReducedMotion
typealias AnimationsMotionScale = org.melmevik.design.ui.internal.components.AnimationsMotionScale

/**
 * The translation of [key] with [args] filled in, or [fallback] (formatted with [args]) when the
 * language has no entry for it.
 */
fun translated(key: String, fallback: String = key, vararg args: Any?): String {
    val translation = runCatching { DesignUi.host.translate(key, *args.map { it ?: "null" }.toTypedArray()) }.getOrNull()
    if (translation != null) return translation
    return if (args.isEmpty()) fallback else runCatching { fallback.format(*args) }.getOrDefault(fallback)
}

/** The text of a page title or prompt: its key's translation, else its fallback. */
fun resolve(text: PageText): String = text.key?.let { translated(it, text.fallback) } ?: text.fallback

/** [translated] with this string as the key. */
@JvmName("translatedKey")
fun String.translated(fallback: String = this, vararg args: Any?): String = translated(key = this, fallback = fallback, args = args)

@Composable
fun Icon(
    name: String,
    tint: Color = Color.Unspecified,
    modifier: Modifier = Modifier,
    fitAspectRatio: Boolean = false,
    tintProducer: (() -> Color)? = null,
) = KitIcon(name, tint, modifier, fitAspectRatio, tintProducer)

/** Whether an icon named [name] can be read (a resource, a file or a registered icon). */
fun canRenderIcon(name: String): Boolean = kitCanRenderIcon(name)

/** Whether an icon named by this string can be read. */
@JvmName("canRenderIconName")
fun String.canRenderIcon(): Boolean = kitCanRenderIcon(this)

/** The SVG at resource [path] as a painter, or null when it can't be read. */
@Composable
fun rememberSvgResourcePainter(path: String): Painter? = kitRememberSvgResourcePainter(path)

@Composable
fun rememberInteractionSource(): MutableInteractionSource = org.melmevik.design.ui.components.rememberInteractionSource()

fun iconButtonLabel(iconName: String): String = kitIconButtonLabel(iconName)

@Composable
fun Modifier.glassHover(shape: Shape, pull: Dp = 1.dp): Modifier = kitGlassHover(shape, pull)

@Composable
fun Modifier.hoverGlow(shape: Shape, radius: Dp = 90.dp, isolate: Boolean = true): Modifier =
    kitHoverGlow(shape, radius, isolate)

@Composable
fun Modifier.backdropBlur(shape: Shape): Modifier = kitBackdropBlur(shape)

@Composable
fun Modifier.animatedFrame(
    shape: Shape,
    fill: () -> Color,
    accentAlpha: (() -> Float)?,
    border: () -> Color,
    width: Dp = 1.dp,
): Modifier = kitAnimatedFrame(shape, fill, accentAlpha, border, width)

fun Modifier.keepSearchFocus(): Modifier = kitKeepSearchFocus()

/** Lets no pointer input through to the content while [blocked]; [consume] also eats hover. */
fun Modifier.blockInteraction(blocked: Boolean, consume: Boolean = false): Modifier = kitBlockInteraction(blocked, consume)

@Composable
fun Modifier.shellTransition(): Modifier = kitShellTransition()

@Composable
fun ShellPopup(
    positionProvider: PopupPositionProvider,
    onDismiss: (() -> Unit)?,
    properties: PopupProperties = PopupProperties(),
    content: @Composable () -> Unit,
) = KitShellPopup(positionProvider, onDismiss, properties, content)

@Composable
fun Tooltip(
    text: @Composable () -> Unit,
    modifier: Modifier,
    anchor: Alignment,
    alignment: Alignment,
    offset: DpOffset,
    content: @Composable () -> Unit,
) = KitTooltip(text, modifier, anchor, alignment, offset, content)
