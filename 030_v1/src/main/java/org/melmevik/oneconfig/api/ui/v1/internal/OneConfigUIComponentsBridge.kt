/*
 * Declares the contract that a build-specific implementation fulfils so the public ui-compose
 * facade can hand off theming, text and icon drawing, popups, click handling, sounds and colour
 * picking. The interface holds no state of its own. Members marked composable must be called
 * during composition. The others return plain values, modifiers or models and can be called from
 * anywhere. Several members come as pairs or overloads that differ only in one parameter, so a
 * signature change to one usually has to be mirrored in its sibling.
 */
package org.melmevik.oneconfig.api.ui.v1.internal

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorProducer
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.window.PopupPositionProvider
import net.kyori.adventure.text.Component
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.InternalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.components.ColorPickerModel
import org.melmevik.oneconfig.api.ui.v1.components.UiSound
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigUITheme
import org.melmevik.oneconfig.api.ui.v1.theme.ThemeBuilder

/**
 * SPI for the build-specific implementation of the public ui-compose facade.
 */
@InternalOneConfigUiApi
@ExperimentalOneConfigUiApi
public interface OneConfigUIComponentsBridge {
    /**
     * This is a composable that always yields a theme, unlike activeTheme, which is callable
     * outside composition and may return null.
     */
    @Composable
    public fun currentTheme(): OneConfigUITheme
    @Composable
    public fun accent(): Color
    /**
     * The theme is nullable and the dark flag is passed separately, and content is composed inside
     * this call.
     */
    @Composable
    public fun ProvideTheme(theme: OneConfigUITheme?, dark: Boolean, content: @Composable () -> Unit)
    @Composable
    public fun themeShape(radius: Dp): Shape
    /**
     * Icons travel as String values here, the same type that Icon, IconButton and Chip accept for
     * their icon parameters.
     */
    @Composable
    public fun themeIcon(id: String): String
    /**
     * Not composable, so a theme can be built from a base theme, id, name and builder before any
     * UI exists.
     */
    public fun customTheme(base: OneConfigUITheme, id: String, name: String, builder: ThemeBuilder): OneConfigUITheme
    public fun playSound(sound: UiSound)
    public fun keepSearchFocus(modifier: Modifier): Modifier
    /**
     * The six presets come in dark and light pairs and are plain functions usable outside
     * composition.
     */
    public fun polyfrostedDark(): OneConfigUITheme
    public fun polyfrostedLight(): OneConfigUITheme
    public fun glassDark(): OneConfigUITheme
    public fun glassLight(): OneConfigUITheme
    public fun minecraftDark(): OneConfigUITheme
    public fun minecraftLight(): OneConfigUITheme
    /**
     * Nullable, whereas activateTheme below requires a non-null theme.
     */
    public fun activeTheme(): OneConfigUITheme?
    public fun activateTheme(theme: OneConfigUITheme)
    public fun ensureThemeLoaded()
    @Composable
    public fun concentric(outer: Shape, innerDp: Dp, minRadius: Dp): Shape
    /**
     * tintProvider is nullable and is supplied alongside a fixed tint.
     */
    @Composable
    public fun Icon(
        icon: String,
        tint: Color,
        modifier: Modifier,
        enabled: Boolean,
        tintProvider: (() -> Color)?,
    )

    /**
     * The three Text overloads differ only in the text type: String, AnnotatedString and Adventure
     * Component. Their other nine parameters are identical.
     */
    @Composable
    public fun Text(
        text: String,
        modifier: Modifier,
        color: Color,
        style: TextStyle,
        maxLines: Int,
        minLines: Int,
        softWrap: Boolean,
        textAlign: TextAlign?,
        colorProducer: ColorProducer?,
        onTextLayout: ((TextLayoutResult) -> Unit)?,
    )

    @Composable
    public fun Text(
        text: AnnotatedString,
        modifier: Modifier,
        color: Color,
        style: TextStyle,
        maxLines: Int,
        minLines: Int,
        softWrap: Boolean,
        textAlign: TextAlign?,
        colorProducer: ColorProducer?,
        onTextLayout: ((TextLayoutResult) -> Unit)?,
    )

    @Composable
    public fun Text(
        text: Component,
        modifier: Modifier,
        color: Color,
        style: TextStyle,
        maxLines: Int,
        minLines: Int,
        softWrap: Boolean,
        textAlign: TextAlign?,
        colorProducer: ColorProducer?,
        onTextLayout: ((TextLayoutResult) -> Unit)?,
    )
    @Composable
    public fun Chip(label: String, selected: Boolean, icon: String?, onClick: () -> Unit)
    @Composable
    public fun IconButton(
        icon: String,
        modifier: Modifier,
        background: Color,
        tint: Color,
        enabled: Boolean,
        selected: Boolean,
        onClick: () -> Unit,
    )
    /**
     * The alignment and popupAlignment parameters are passed separately, and offset is a DpOffset.
     */
    @Composable
    public fun Tooltip(
        tooltip: @Composable () -> Unit,
        modifier: Modifier,
        alignment: Alignment,
        popupAlignment: Alignment,
        offset: DpOffset,
        content: @Composable () -> Unit,
    )
    /**
     * Not composable, so it receives the interaction source from the caller and returns a Modifier
     * built on the one passed in.
     */
    public fun onClick(
        modifier: Modifier,
        interactionSource: MutableInteractionSource,
        enabled: Boolean,
        onClick: () -> Unit,
    ): Modifier
    public fun reducedMotion(): Boolean
    /**
     * This overload omits the border and shadow flags that the next one takes.
     */
    @Composable
    public fun popupSurface(modifier: Modifier, shape: Shape): Modifier
    @Composable
    public fun popupSurface(modifier: Modifier, shape: Shape, border: Boolean, shadow: Boolean): Modifier
    /**
     * Takes any PopupPositionProvider, for example WindowAlignedPosition from the components
     * package. A null onDismissRequest is allowed.
     */
    @Composable
    public fun Popup(
        positionProvider: PopupPositionProvider,
        onDismissRequest: (() -> Unit)?,
        focusable: Boolean,
        content: @Composable () -> Unit,
    )
    @Composable
    public fun fadingEdges(modifier: Modifier, scrollState: ScrollState, color: Color, size: Dp): Modifier
    /**
     * Not composable, and returns a ColorPickerModel that later goes to updateColorPicker and
     * ColorPickerPanel.
     */
    public fun createColorPicker(
        initialColor: Color,
        hasAlpha: Boolean,
        chroma: Boolean,
        chromaSpeed: Float,
        gradient: Color?,
    ): ColorPickerModel
    /**
     * Repeats every creation argument except hasAlpha, so alpha support can be chosen only in
     * createColorPicker.
     */
    public fun updateColorPicker(model: ColorPickerModel, color: Color, chroma: Boolean, chromaSpeed: Float, gradient: Color?)
    @Composable
    public fun ColorPickerPanel(
        model: ColorPickerModel,
        onColorChange: (Color) -> Unit,
        onDismiss: () -> Unit,
        modifier: Modifier,
        alpha: Boolean,
        chroma: Boolean,
    )
    public fun colorToHex(color: Color): String
    /**
     * optionWidth and pageSearchQuery each have an OrNull twin below with a nullable return type.
     */
    @Composable
    public fun optionWidth(): Dp
    @Composable
    public fun pageSearchQuery(): String
    @Composable
    public fun optionWidthOrNull(): Dp?
    @Composable
    public fun pageSearchQueryOrNull(): String?
}
