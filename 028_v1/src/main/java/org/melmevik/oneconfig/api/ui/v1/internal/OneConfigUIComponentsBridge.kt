package org.melmevik.oneconfig.api.ui.v1.internal

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.window.PopupPositionProvider
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigUITheme

/**
 * SPI surface constructing the built-in UI runtime's themes and components.
 *
 * @see componentsBridge
 */
@ExperimentalOneConfigUiApi
interface OneConfigUIComponentsBridge {
    // State and theme
    /** The current visual theme, provided during composition. */
    @Composable
    fun currentTheme(): OneConfigUITheme

    /** The current accent color, provided during composition. */
    @Composable
    fun accent(): Color

    /**
     * Provides the OneConfig theme to [content].
     *
     * @param content the content to render within.
     */
    @Composable
    fun ProvideTheme(content: @Composable () -> Unit)

    /** The built-in Polyfrosted Dark theme. */
    fun polyfrostedDark(): OneConfigUITheme

    /** The built-in Polyfrosted Light theme. */
    fun polyfrostedLight(): OneConfigUITheme

    /** The built-in Glass Dark theme. */
    fun glassDark(): OneConfigUITheme

    /** The built-in Glass Light theme. */
    fun glassLight(): OneConfigUITheme

    /** The built-in Minecraft Dark theme. */
    fun minecraftDark(): OneConfigUITheme

    /** The built-in Minecraft Light theme. */
    fun minecraftLight(): OneConfigUITheme

    /** Returns the active theme from the active OneConfig UI engine if one is available. */
    fun activeTheme(): OneConfigUITheme?

    /** Activates [theme] on the active OneConfig UI engine. */
    fun activateTheme(theme: OneConfigUITheme)

    /** Ensures the active OneConfig UI theme has been loaded, loading the default theme if necessary. */
    fun ensureThemeLoaded()

    /**
     * Returns a [Shape] concentric with [outer], inset by [inset] with a corner curve matching [gap].
     *
     * @param outer the outer shape to inset.
     * @param inset the inset.
     * @param gap the corner curve offset.
     */
    @Composable
    fun concentric(outer: Shape, inset: Dp, gap: Dp): Shape

    // Primitives
    /**
     * Renders an icon.
     *
     * @param icon the icon to render.
     * @param color the icon tint.
     * @param modifier the modifier to apply to this layout.
     */
    @Composable
    fun Icon(
        icon: String,
        color: Color,
        modifier: Modifier,
        enabled: Boolean,
    )

    /**
     * Renders a piece of text using the configured theme typefaces and colors.
     *
     * @param text the text to render.
     * @param color the text color.
     * @param lineHeight line height; `null` inherits.
     * @param letterSpacing letter spacing.
     */
    @Composable
    fun Text(
        text: Any,
        modifier: Modifier,
        color: Color,
        fontSize: TextUnit,
        lineHeight: TextUnit?,
        letterSpacing: Float,
        fontWeight: FontWeight,
        maxLines: Int,
        overflow: TextOverflow,
        textAlign: TextAlign,
    )

    /**
     * Renders a reusable [Chip] composable.
     *
     * @param icon optional icon shown on the chip.
     */
    @Composable
    fun Chip(
        text: String,
        selected: Boolean,
        icon: String?,
        onClick: () -> Unit,
    )

    /**
     * Renders a reusable [IconButton] composable.
     *
     * @param contentColor the icon tint.
     */
    @Composable
    fun IconButton(
        icon: String,
        modifier: Modifier,
        contentColor: Color,
        containerColor: Color,
        enabled: Boolean,
        selected: Boolean,
        onClick: () -> Unit,
    )

    /**
     * Renders a [Tooltip] anchored to [content].
     *
     * @param tooltip the tooltip content.
     * @param alignment tooltip alignment relative to the anchor.
     * @param anchorAlignment anchor point on [content].
     * @param offset offset applied to the tooltip position.
     */
    @Composable
    fun Tooltip(
        tooltip: @Composable () -> Unit,
        modifier: Modifier,
        alignment: Alignment,
        anchorAlignment: Alignment,
        offset: DpOffset,
        content: @Composable () -> Unit,
    )

    /**
     * Attaches OneConfig's click semantics to [modifier].
     *
     * @param interactionSource the [MutableInteractionSource] for hover/press tracking.
     * @param enabled whether the click handler is active.
     */
    fun onClick(
        modifier: Modifier,
        interactionSource: MutableInteractionSource,
        enabled: Boolean,
        onClick: () -> Unit,
    ): Modifier

    /** Returns whether OneConfig should disable OneConfig-owned motion effects. */
    fun reducedMotion(): Boolean

    /** Applies OneConfig popup surface chrome to a layout. */
    @Composable
    fun Modifier.popupSurface(shape: Shape): Modifier

    /** Renders a OneConfig popup placed by [popupPositionProvider]. */
    @Composable
    fun Popup(
        popupPositionProvider: PopupPositionProvider,
        onDismissRequest: (() -> Unit)?,
        focusable: Boolean,
        content: @Composable () -> Unit,
    )

    /** Returns a modifier that fades [ScrollState] edges when content can scroll in either direction. */
    @Composable
    fun Modifier.fadingEdges(
        scrollState: ScrollState,
        edgeColor: Color,
        fadeLengthPx: Float,
    ): Modifier

    /** Creates a platform color picker state. */
    fun createColorPicker(initialColor: Color, hasAlpha: Boolean): Any

    /** Renders a [ColorPickerPopup]. */
    @Composable
    fun ColorPickerPopup(
        state: Any,
        onColorChanged: (Color) -> Unit,
        onDismissRequest: () -> Unit,
        visible: Boolean,
    )

    /** Formats [color] as the hexadecimal color text shown by the menu renderer. */
    fun colorToHex(color: Color): String

    /** The selection-option width. */
    @Composable
    fun optionWidth(): Dp

    /** The active search query rendered by the built-in page scaffold title treatment. */
    @Composable
    fun pageSearchQuery(): String
}
