/*
 * Routes the members of the public v1 UI bridge to the internal OneConfig theme and component
 * implementations. Most members pass their arguments through unchanged. A few add behaviour of
 * their own: theme activation rejects foreign theme objects, and theme loading runs registry setup
 * before config reading. The popup surface stacks transition, glass, background and border
 * modifiers in a fixed order. The colour picker model crosses the bridge typed as Any and is cast
 * back when it is used, and the composable members read composition locals, so they only work
 * during composition.
 */
package org.melmevik.oneconfig.api.ui.v1.internal

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigUITheme
import org.melmevik.oneconfig.internal.ui.components.ReducedMotion
import org.melmevik.oneconfig.internal.ui.components.ShellPopup
import org.melmevik.oneconfig.internal.ui.components.liquidGlass
import org.melmevik.oneconfig.internal.ui.components.settings.ColorPickerModel
import org.melmevik.oneconfig.internal.ui.components.shellTransition
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.Theme
import org.melmevik.oneconfig.internal.ui.themes.ThemeRegistry

/**
 * Implements [OneConfigUIComponentsBridge] by delegating to the internal OneConfig UI components
 * and themes.
 */
class OneConfigUIComponentsBridgeImpl : OneConfigUIComponentsBridge {

    /**
     * Reads the LocalTheme composition local, so the result reflects the theme supplied by the
     * surrounding composition rather than by querying ThemeRegistry.
     */
    @Composable
    override fun currentTheme(): OneConfigUITheme = LocalTheme.current

    @Composable
    override fun accent(): Color = org.melmevik.oneconfig.internal.ui.themes.accent

    @Composable
    override fun ProvideTheme(content: @Composable () -> Unit) = Theme(content)

    /**
     * The preset getters return the internal theme objects as they are; glassDark and glassLight
     * map to the polyGlass themes.
     */
    override fun polyfrostedDark(): OneConfigUITheme = org.melmevik.oneconfig.internal.ui.themes.polyfrostedDark
    override fun polyfrostedLight(): OneConfigUITheme = org.melmevik.oneconfig.internal.ui.themes.polyfrostedLight
    override fun glassDark(): OneConfigUITheme = org.melmevik.oneconfig.internal.ui.themes.polyGlassDark
    override fun glassLight(): OneConfigUITheme = org.melmevik.oneconfig.internal.ui.themes.polyGlassLight
    override fun minecraftDark(): OneConfigUITheme = org.melmevik.oneconfig.internal.ui.themes.minecraftDark
    override fun minecraftLight(): OneConfigUITheme = org.melmevik.oneconfig.internal.ui.themes.minecraftLight
    /**
     * Nullable; whatever ThemeRegistry currently holds is passed through without a fallback.
     */
    override fun activeTheme(): OneConfigUITheme? = ThemeRegistry.activeTheme
    override fun activateTheme(theme: OneConfigUITheme) {
        // Only instances of the internal UITheme type are accepted; any other OneConfigUITheme
        // implementation throws IllegalArgumentException before ThemeRegistry is touched, so a
        // failed call leaves the registry as it was.
        if (theme !is org.melmevik.oneconfig.internal.ui.themes.UITheme) {
            throw IllegalArgumentException("Only themes from OneConfigTheme can be activated")
        }
        ThemeRegistry.activate(theme)
    }
    override fun ensureThemeLoaded() {
        // Runs init and then loadFromConfig on every call, in that order; this method adds no
        // guard against repeated calls.
        ThemeRegistry.init()
        ThemeRegistry.loadFromConfig()
    }
    @Composable
    override fun concentric(shape: Shape, inset: Dp, minRadius: Dp): Shape = org.melmevik.oneconfig.internal.ui.themes.concentric(shape, inset, minRadius)
    @Composable
    override fun Icon(iconName: String, color: Color, modifier: Modifier, fitAspectRatio: Boolean) = org.melmevik.oneconfig.internal.ui.components.Icon(iconName, color, modifier, fitAspectRatio)
    @Composable
    override fun Text(
        text: Any,
        modifier: Modifier,
        color: Color,
        fontSize: TextUnit,
        lineHeight: TextUnit?,
        shift: BaselineShift,
        fontWeight: FontWeight,
        textAlign: TextAlign,
        maxLines: Int,
        overflow: TextOverflow
    ) = org.melmevik.oneconfig.internal.ui.components.Text(text, modifier, color, fontSize, lineHeight, shift, fontWeight, textAlign, maxLines, overflow)

    @Composable
    override fun Chip(label: String, selected: Boolean, icon: String?, onClick: () -> Unit) = org.melmevik.oneconfig.internal.ui.components.Chip(label, selected, icon, onClick)
    @Composable
    override fun IconButton(iconName: String, modifier: Modifier, foreground: Color, hoveredForeground: Color, enabled: Boolean, hoverBorder: Boolean, onClick: () -> Unit) = org.melmevik.oneconfig.internal.ui.components.IconButton(iconName, modifier, foreground, hoveredForeground, enabled, hoverBorder, onClick)

    @Composable
    override fun Tooltip(text: @Composable () -> Unit, modifier: Modifier, anchor: Alignment, alignment: Alignment, offset: DpOffset, content: @Composable () -> Unit) = org.melmevik.oneconfig.internal.ui.api.Tooltip(text, modifier, anchor, alignment, offset, content)

    /**
     * Not composable: it wraps the given modifier and returns a new one, using the caller-supplied
     * interaction source for press and hover tracking.
     */
    override fun onClick(
        modifier: Modifier,
        interactionSource: MutableInteractionSource,
        enabled: Boolean,
        onClick: () -> Unit
    ): Modifier = org.melmevik.oneconfig.internal.ui.components.onClick(modifier, interactionSource, enabled, onClick)

    /**
     * Reads ReducedMotion.enabled at call time; no composition is needed.
     */
    override fun reducedMotion(): Boolean = ReducedMotion.enabled

    @Composable
    override fun popupSurface(modifier: Modifier, shape: Shape): Modifier {
        val colors = LocalTheme.current
        // Order matters here: shellTransition wraps everything, liquidGlass uses the shape with
        // its flag set to true, and then the background and the 1 dp border share the same shape.
        // Because the border comes later in the chain, it draws over the background.
        return modifier
            .shellTransition()
            .liquidGlass(shape, true)
            .background(colors.popupBackground, shape)
            .border(1.dp, colors.borderColor, shape)
    }

    /**
     * Only focusable is exposed to callers; clippingEnabled is always false, which lets the popup
     * extend past the window bounds instead of being pushed back inside them.
     */
    @Composable
    override fun Popup(
        positionProvider: PopupPositionProvider,
        onDismissRequest: (() -> Unit)?,
        focusable: Boolean,
        content: @Composable () -> Unit
    ) = ShellPopup(positionProvider, onDismissRequest, PopupProperties(focusable = focusable, clippingEnabled = false), content)

    @Composable
    override fun fadingEdges(modifier: Modifier, scrollState: ScrollState, color: Color, length: Dp): Modifier =
        org.melmevik.oneconfig.internal.ui.components.fadingEdges(modifier, scrollState, color, length)

    /**
     * The ColorPickerModel is returned as Any, so callers hold an opaque handle that must later be
     * passed to ColorPickerPopup on this bridge.
     */
    override fun createColorPicker(initialColor: Color, hasAlpha: Boolean): Any =
        ColorPickerModel(initialColor, hasAlpha)

    /**
     * The cast back to ColorPickerModel throws ClassCastException for any object that did not come
     * from createColorPicker.
     */
    @Composable
    override fun ColorPickerPopup(model: Any, onColorChanged: (Color) -> Unit, onClose: () -> Unit, chromaCapable: Boolean) =
        org.melmevik.oneconfig.internal.ui.components.settings.ColorPickerPopup(model as ColorPickerModel, onColorChanged, onClose, chromaCapable)

    override fun colorToHex(color: Color): String = org.melmevik.oneconfig.internal.ui.components.settings.colorToHex(color)

    /**
     * Reads the LocalOptionWidth composition local, so the value depends on where in the
     * composition this is called.
     */
    @Composable
    override fun optionWidth(): Dp = org.melmevik.oneconfig.internal.ui.components.settings.LocalOptionWidth.current

    @Composable
    override fun pageSearchQuery(): String = org.melmevik.oneconfig.internal.ui.shell.pageSearchQuery()

}
