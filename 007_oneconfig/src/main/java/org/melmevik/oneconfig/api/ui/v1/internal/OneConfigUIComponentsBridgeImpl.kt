/*
 * Implements the public UI bridge by forwarding each call to internal theme, text, sound, popup
 * and color-picker code, casting between the public OneConfigUITheme and the internal UITheme
 * where needed. Theme state lives in ThemeRegistry and reaches composables through LocalTheme.
 * ProvideTheme runs ensureThemeLoaded before ThemeWith, so the registry is initialised before any
 * content reads the theme. Click handling and playSound both go through UiSounds. The color-picker
 * methods share the private configure helper, and ColorPickerPanel copies models that are not
 * OptColorModel into an internal one, writing each change back to the caller's model.
 */
package org.melmevik.oneconfig.api.ui.v1.internal

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorProducer
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties

import net.kyori.adventure.text.Component

import org.melmevik.oneconfig.api.ui.v1.components.ControlSize
import org.melmevik.oneconfig.api.ui.v1.components.SurfaceKind
import org.melmevik.oneconfig.api.ui.v1.components.UiSound
import org.melmevik.oneconfig.api.ui.v1.components.ColorPickerModel
import org.melmevik.oneconfig.api.ui.v1.components.surfaceLayers
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigUITheme
import org.melmevik.oneconfig.api.ui.v1.theme.ThemeBuilder
import org.melmevik.oneconfig.internal.ui.components.ReducedMotion
import org.melmevik.oneconfig.internal.ui.components.ShellPopup
import org.melmevik.oneconfig.internal.ui.components.StyledText
import org.melmevik.oneconfig.internal.ui.components.componentText
import org.melmevik.oneconfig.internal.ui.components.fadingEdges
import org.melmevik.oneconfig.internal.ui.components.iconButtonLabel
import org.melmevik.oneconfig.internal.ui.components.legacyText
import org.melmevik.oneconfig.internal.ui.components.liquidGlass
import org.melmevik.oneconfig.internal.ui.components.shellTransition
import org.melmevik.oneconfig.internal.ui.components.settings.ChromaColorAnimation
import org.melmevik.oneconfig.internal.ui.components.settings.ColorPickerPopup
import org.melmevik.oneconfig.internal.ui.components.settings.LocalOptionWidth
import org.melmevik.oneconfig.internal.ui.components.settings.LocalOptionWidthOrNull
import org.melmevik.oneconfig.internal.ui.sound.UiSoundEvent
import org.melmevik.oneconfig.internal.ui.sound.UiSounds
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.ThemeRegistry
import org.melmevik.oneconfig.internal.ui.themes.ThemeWith
import org.melmevik.oneconfig.internal.ui.themes.UITheme
import org.melmevik.oneconfig.internal.ui.themes.minecraftDark
import org.melmevik.oneconfig.internal.ui.themes.minecraftLight
import org.melmevik.oneconfig.internal.ui.themes.modTheme
import org.melmevik.oneconfig.internal.ui.themes.polyGlassDark
import org.melmevik.oneconfig.internal.ui.themes.polyGlassLight
import org.melmevik.oneconfig.internal.ui.themes.polyfrostedDark
import org.melmevik.oneconfig.internal.ui.themes.polyfrostedLight
import org.melmevik.oneconfig.internal.ui.themes.themedShape
import org.melmevik.oneconfig.internal.ui.themes.accent as accentColor
import org.melmevik.oneconfig.internal.ui.themes.concentric as concentricShape
import org.melmevik.oneconfig.internal.ui.components.settings.ColorPickerModel as OptColorModel
import org.melmevik.oneconfig.internal.ui.components.Icon as IconComponent
import org.melmevik.oneconfig.api.ui.v1.components.IconButton as IconButtonComponent
import org.melmevik.oneconfig.internal.ui.components.settings.colorToHex as colorToHexOption
import org.melmevik.oneconfig.internal.ui.shell.pageSearchQuery as shellPageSearchQuery
import org.melmevik.oneconfig.internal.ui.shell.pageSearchQueryOrNull as shellPageSearchQueryOrNull
import org.melmevik.oneconfig.internal.ui.components.keepSearchFocus as keepSearchFocusCommon
import org.melmevik.oneconfig.api.ui.v1.components.Chip as ChipComponent
import org.melmevik.oneconfig.internal.ui.api.Tooltip as TextTooltip

/**
 * Holds no state of its own; every call reads or writes ThemeRegistry, UiSounds, ReducedMotion or
 * composition locals.
 */
internal class OneConfigUIComponentsBridgeImpl : OneConfigUIComponentsBridge {
    /**
     * Hard cast: if the theme held in LocalTheme does not implement OneConfigUITheme, this throws
     * ClassCastException instead of returning null.
     */
    @Composable
    override fun currentTheme(): OneConfigUITheme = LocalTheme.current as OneConfigUITheme

    /**
     * Read during composition, so the value follows whichever theme the nearest ThemeWith
     * provides.
     */
    @Composable
    override fun accent(): Color = accentColor

    /**
     * A theme that is not a UITheme becomes null through the safe cast, so ThemeWith receives null
     * instead of the call failing.
     */
    @Composable
    override fun ProvideTheme(theme: OneConfigUITheme?, scaleToUi: Boolean, content: @Composable () -> Unit) {
        ensureThemeLoaded()
        ThemeWith(theme as? UITheme, scaleToUi, content = content)
    }

    @Composable
    override fun themeShape(radius: Dp): Shape = themedShape(radius)

    /**
     * Looks the name up in the current theme's iconOverrides and falls back to the name itself,
     * e.g. "close" with no override returns "close".
     */
    @Composable
    override fun themeIcon(name: String): String {
        val theme = LocalTheme.current as UITheme
        return theme.iconOverrides[name] ?: name
    }

    override fun customTheme(
        base: OneConfigUITheme,
        id: String,
        name: String,
        builder: ThemeBuilder,
    ): OneConfigUITheme = base.modTheme(id, name, builder)

    /**
     * The when is used as an expression with no else branch, so it must cover every UiSound; a new
     * constant will not compile until it is mapped to a UiSoundEvent here.
     */
    override fun playSound(sound: UiSound) {
        val event = when (sound) {
            UiSound.Click -> UiSoundEvent.CLICK
            UiSound.Open -> UiSoundEvent.OPEN
            UiSound.Close -> UiSoundEvent.CLOSE
            UiSound.SliderTick -> UiSoundEvent.SLIDER_TICK
            UiSound.HudSelect -> UiSoundEvent.HUD_SELECT
            UiSound.HudDragStart -> UiSoundEvent.HUD_DRAG_START
            UiSound.HudDragEnd -> UiSoundEvent.HUD_DRAG_END
            UiSound.HudResizeStart -> UiSoundEvent.HUD_RESIZE_START
            UiSound.HudResizeEnd -> UiSoundEvent.HUD_RESIZE_END
        }
        UiSounds.play(event)
    }

    override fun keepSearchFocus(modifier: Modifier): Modifier = modifier.keepSearchFocusCommon()

    /**
     * These six getters return the shared theme instances from the themes package, not new copies
     * per call.
     */
    override fun polyfrostedDark(): OneConfigUITheme = polyfrostedDark

    override fun polyfrostedLight(): OneConfigUITheme = polyfrostedLight

    override fun glassDark(): OneConfigUITheme = polyGlassDark

    override fun glassLight(): OneConfigUITheme = polyGlassLight

    override fun minecraftDark(): OneConfigUITheme = minecraftDark

    override fun minecraftLight(): OneConfigUITheme = minecraftLight

    /**
     * Returns null until the registry has activated or loaded a theme.
     */
    override fun activeTheme(): OneConfigUITheme? = ThemeRegistry.activeTheme

    /**
     * Only internal UITheme instances pass; any other OneConfigUITheme implementation makes
     * require throw IllegalArgumentException before the registry is touched.
     */
    override fun activateTheme(theme: OneConfigUITheme) {
        require(theme is UITheme) { "Only themes from OneConfigTheme can be activated" }
        ThemeRegistry.activate(theme)
    }

    /**
     * init runs on every call, but loadFromConfig runs only while no theme is active, so a theme
     * set through activateTheme is not replaced by the saved config on later calls.
     */
    override fun ensureThemeLoaded() {
        ThemeRegistry.init()
        if (ThemeRegistry.activeTheme == null) ThemeRegistry.loadFromConfig()
    }

    @Composable
    override fun concentric(shape: Shape, inset: Dp, minRadius: Dp): Shape =
        concentricShape(shape, inset, minRadius)

    @Composable
    override fun Icon(iconName: String, color: Color, modifier: Modifier, fitAspectRatio: Boolean, tint: (() -> Color?)?) =
        IconComponent(iconName, color, modifier, fitAspectRatio, tint)

    /**
     * The plain string goes through legacyText to become styled text before StyledText lays it
     * out; the AnnotatedString overload below skips this step.
     */
    @Composable
    override fun Text(
        text: String,
        modifier: Modifier,
        color: Color,
        style: TextStyle,
        maxLines: Int,
        overflow: TextOverflow,
        softWrap: Boolean,
        textAlign: TextAlign?,
        colorProducer: ColorProducer?,
        onTextLayout: ((TextLayoutResult) -> Unit)?,
    ) = StyledText(
        text = legacyText(text),
        modifier = modifier,
        color = color,
        style = style,
        maxLines = maxLines,
        overflow = overflow,
        softWrap = softWrap,
        textAlign = textAlign,
        colorProducer = colorProducer,
        onTextLayout = onTextLayout,
    )

    @Composable
    override fun Text(
        text: AnnotatedString,
        modifier: Modifier,
        color: Color,
        style: TextStyle,
        maxLines: Int,
        overflow: TextOverflow,
        softWrap: Boolean,
        textAlign: TextAlign?,
        colorProducer: ColorProducer?,
        onTextLayout: ((TextLayoutResult) -> Unit)?,
    ) = StyledText(
        text = text,
        modifier = modifier,
        color = color,
        style = style,
        maxLines = maxLines,
        overflow = overflow,
        softWrap = softWrap,
        textAlign = textAlign,
        colorProducer = colorProducer,
        onTextLayout = onTextLayout,
    )

    /**
     * remember(text) caches the converted result, so componentText runs again only when a
     * Component unequal to the previous one is passed.
     */
    @Composable
    override fun Text(text: Component, modifier: Modifier, color: Color, style: TextStyle, maxLines: Int, overflow: TextOverflow, softWrap: Boolean, textAlign: TextAlign?, colorProducer: ColorProducer?, onTextLayout: ((TextLayoutResult) -> Unit)?) {
        val rendered = remember(text) { componentText(text) }
        StyledText(
            text = rendered,
            modifier = modifier,
            color = color,
            style = style,
            maxLines = maxLines,
            overflow = overflow,
            softWrap = softWrap,
            textAlign = textAlign,
            colorProducer = colorProducer,
            onTextLayout = onTextLayout,
        )
    }

    /**
     * Argument order differs from the bridge signature: onClick goes third and icon is passed by
     * name.
     */
    @Composable
    override fun Chip(label: String, selected: Boolean, icon: String?, onClick: () -> Unit) =
        ChipComponent(label, selected, onClick, icon = icon)

    /**
     * hoverBorder picks both size and tooltip: true gives ControlSize.Regular with the label as
     * tooltip, false gives ControlSize.Compact with no tooltip; the label is passed in both cases.
     */
    @Composable
    override fun IconButton(
        iconName: String,
        modifier: Modifier,
        foreground: Color,
        hoveredForeground: Color,
        enabled: Boolean,
        hoverBorder: Boolean,
        onClick: () -> Unit,
    ) {
        val label = iconButtonLabel(iconName)
        IconButtonComponent(
            icon = iconName,
            label = label,
            onClick = onClick,
            modifier = modifier,
            enabled = enabled,
            size = if (hoverBorder) ControlSize.Regular else ControlSize.Compact,
            tooltip = if (hoverBorder) label else null,
            foreground = foreground,
            hoveredForeground = hoveredForeground,
        )
    }

    @Composable
    override fun Tooltip(text: @Composable () -> Unit, modifier: Modifier, anchor: Alignment, alignment: Alignment, offset: DpOffset, content: @Composable () -> Unit) =
        TextTooltip(text, modifier, anchor, alignment, offset, content)

    /**
     * The search-focus modifier is attached only when enabled. indication is null, so no visual
     * press effect is drawn, and the CLICK sound plays before the caller's callback runs.
     */
    override fun onClick(modifier: Modifier, interactionSource: MutableInteractionSource, enabled: Boolean, onClick: () -> Unit): Modifier {
        val m = if (enabled) modifier.keepSearchFocusCommon() else modifier
        return m.clickable(
            interactionSource = interactionSource,
            indication = null,
            enabled = enabled,
            onClick = {
                UiSounds.play(UiSoundEvent.CLICK)
                onClick()
            }
        )
    }

    /**
     * Plain read of the flag at call time; this method is not composable.
     */
    override fun reducedMotion(): Boolean = ReducedMotion.enabled

    /**
     * Modifier order matters: the transition wraps everything, glass, background and the 1 dp
     * border are drawn in the shape, and clip comes last so content is cut to the shape.
     */
    @Composable
    override fun popupSurface(modifier: Modifier, shape: Shape): Modifier {
        val theme = LocalTheme.current as UITheme
        return modifier
            .shellTransition()
            .liquidGlass(shape, true)
            .background(theme.popupBackground, shape)
            .border(1.dp, theme.borderColor, shape)
            .clip(shape)
    }

    /**
     * This overload leaves the layering to surfaceLayers with SurfaceKind.Popup, passing false as
     * its third argument and forwarding the blur and glass flags.
     */
    @Composable
    override fun popupSurface(modifier: Modifier, shape: Shape, blur: Boolean, glass: Boolean): Modifier =
        modifier.shellTransition().surfaceLayers(SurfaceKind.Popup, shape, false, blur = blur, glass = glass)

    /**
     * clippingEnabled = false lets the popup be placed partly outside the window bounds; only
     * focusable comes from the caller.
     */
    @Composable
    override fun Popup(positionProvider: PopupPositionProvider, onDismissRequest: (() -> Unit)?, focusable: Boolean, content: @Composable () -> Unit) =
        ShellPopup(positionProvider, onDismissRequest, PopupProperties(focusable = focusable, clippingEnabled = false), content)

    @Composable
    override fun fadingEdges(modifier: Modifier, scrollState: ScrollState, color: Color, length: Dp): Modifier =
        modifier.fadingEdges(scrollState, color, length)

    /**
     * The model is built with the initial color and then configured with the same color, so chroma
     * and gradient settings start in a consistent state.
     */
    override fun createColorPicker(initialColor: Color, hasAlpha: Boolean, chroma: Boolean, chromaSpeed: Float, gradient: Color?): ColorPickerModel =
        OptColorModel(initialColor, hasAlpha).also { it.configure(initialColor, chroma, chromaSpeed, gradient) }

    /**
     * Internal models get a full reconfiguration. Any other implementation only has its color set,
     * and the chroma, chromaSpeed and gradient arguments are ignored for it.
     */
    override fun updateColorPicker(model: ColorPickerModel, color: Color, chroma: Boolean, chromaSpeed: Float, gradient: Color?) {
        val m = model.implementation
        if (m is OptColorModel) m.configure(color, chroma, chromaSpeed, gradient)
        else model.set(color)
    }

    /**
     * chromaEnabled is switched off before set(color) and switched back on only afterwards, so the
     * color is applied while chroma is off, and chroma ends up matching the argument. A null
     * gradient disables the gradient but leaves the old gradientColor in place.
     */
    private fun OptColorModel.configure(color: Color, chroma: Boolean, chromaSpeed: Float, gradient: Color?) {
        chromaEnabled = false
        set(color)
        // The this@configure label is needed because the chromaSpeed parameter shadows the model
        // property of the same name.
        this@configure.chromaSpeed = chromaSpeed
        chromaEnabled = chroma
        gradientEnabled = gradient != null
        if (gradient != null) gradientColor = gradient
    }

    @Composable
    override fun ColorPickerPanel(model: ColorPickerModel, onColorChanged: (Color) -> Unit, onDismiss: () -> Unit, modifier: Modifier, chromaCapable: Boolean, gradientCapable: Boolean) {
        // implementation exposes the object behind the public model; only when it is an
        // OptColorModel can the popup drive it directly.
        val real = model.implementation
        // Foreign models are mirrored into an internal picker model
        val optModel = real as? OptColorModel ?: remember(real) {
            OptColorModel(real.color, true).also { it.configure(real.color, real.chroma, real.chromaSpeed, real.gradient) }
        }
        // For a mirrored model each change is first written back with real.set and then passed to
        // onColorChanged, so the caller's model tracks the popup; an internal model already
        // updates itself.
        val changed = if (optModel === real) onColorChanged
        else remember(real, onColorChanged) { { color: Color -> real.set(color); onColorChanged(color) } }
        // Runs the chroma animation for the model the popup edits, with an empty content lambda.
        ChromaColorAnimation(optModel) {}
        ColorPickerPopup(optModel, changed, onDismiss, chromaCapable, gradientCapable, modifier)
    }

    /**
     * Formatting is left to the option code's colorToHex; the remaining members read the
     * option-width composition locals and the shell's page search query.
     */
    override fun colorToHex(color: Color): String = colorToHexOption(color)
    @Composable override fun optionWidth(): Dp = LocalOptionWidth.current
    @Composable override fun pageSearchQuery(): String = shellPageSearchQuery()
    @Composable override fun optionWidthOrNull(): Dp? = LocalOptionWidthOrNull.current
    @Composable override fun pageSearchQueryOrNull(): String? = shellPageSearchQueryOrNull()
}
