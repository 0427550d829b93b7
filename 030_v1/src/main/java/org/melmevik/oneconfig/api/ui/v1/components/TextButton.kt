/*
 * Keeps old v1 text button calls working by forwarding them to the design-ui TextButton, aliased
 * here as KitTextButton. Four deprecated overloads cover String or AnnotatedString text, each with
 * or without an icon. They pass every argument through unchanged except style, size and sound,
 * which are converted with toKit. Three hidden overloads serve code compiled against older
 * signatures and route into those four, mapping the older ButtonStyle through toControlStyle.
 * Nothing is stored between calls, and every path ends in a single KitTextButton call.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import org.melmevik.design.ui.components.TextButton as KitTextButton
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit

/**
 * ReplaceWith lets an IDE rewrite a call site to the design-ui TextButton with the same named
 * arguments and add that function's import.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.TextButton. This will be removed in a later release.",
    replaceWith = ReplaceWith("TextButton(text = text, onClick = onClick, modifier = modifier, style = style, size = size, enabled = enabled, fillWidth = fillWidth, leading = leading, trailing = trailing, interactionSource = interactionSource, contentDescription = contentDescription, labelStyle = labelStyle, glass = glass, sound = sound, active = active, shape = shape, contentSpacing = contentSpacing, pinSlots = pinSlots, dangerColor = dangerColor)", "org.melmevik.design.ui.components.TextButton"),
)
/**
 * This overload takes plain String text with optional leading and trailing slots. Its defaults are
 * Secondary style, Regular size, enabled, glass on and the Click sound. Sound is converted with a
 * safe call, so an explicit null reaches the kit as null and not as the Click default. Other
 * nullable arguments, such as shape, contentSpacing and labelStyle, are passed as they are, so
 * their null handling is left to the kit.
 */
@ExperimentalOneConfigUiApi
@Composable
fun TextButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: ControlStyle = ControlStyle.Secondary,
    size: ControlSize = ControlSize.Regular,
    enabled: Boolean = true,
    fillWidth: Boolean = false,
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    interactionSource: MutableInteractionSource? = null,
    contentDescription: String? = null,
    labelStyle: TextStyle? = null,
    glass: Boolean = true,
    sound: UiSound? = UiSound.Click,
    active: Boolean = false,
    shape: Shape? = null,
    contentSpacing: Dp? = null,
    pinSlots: Boolean = false,
    dangerColor: Color = Color.Unspecified,
) = KitTextButton(
    text = text, onClick = onClick, modifier = modifier, style = style.toKit(),
    size = size.toKit(), enabled = enabled, fillWidth = fillWidth, leading = leading, trailing = trailing, interactionSource = interactionSource,
    contentDescription = contentDescription, labelStyle = labelStyle, glass = glass, sound = sound?.toKit(), active = active, shape = shape, contentSpacing = contentSpacing, pinSlots = pinSlots, dangerColor = dangerColor,
)

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.TextButton. This will be removed in a later release.",
    replaceWith = ReplaceWith("TextButton(text = text, onClick = onClick, modifier = modifier, style = style, size = size, enabled = enabled, fillWidth = fillWidth, leading = leading, trailing = trailing, interactionSource = interactionSource, contentDescription = contentDescription, labelStyle = labelStyle, glass = glass, sound = sound, active = active, shape = shape, contentSpacing = contentSpacing, pinSlots = pinSlots, dangerColor = dangerColor)", "org.melmevik.design.ui.components.TextButton"),
)
/**
 * This overload forwards exactly like the String version but takes styled AnnotatedString text.
 * The compiler chooses between the two by the static type of the text argument.
 */
@ExperimentalOneConfigUiApi
@Composable
fun TextButton(
    text: AnnotatedString,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: ControlStyle = ControlStyle.Secondary,
    size: ControlSize = ControlSize.Regular,
    enabled: Boolean = true,
    fillWidth: Boolean = false,
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    interactionSource: MutableInteractionSource? = null,
    contentDescription: String? = null,
    labelStyle: TextStyle? = null,
    glass: Boolean = true,
    sound: UiSound? = UiSound.Click,
    active: Boolean = false,
    shape: Shape? = null,
    contentSpacing: Dp? = null,
    pinSlots: Boolean = false,
    dangerColor: Color = Color.Unspecified,
) = KitTextButton(
    text = text, onClick = onClick, modifier = modifier, style = style.toKit(),
    size = size.toKit(), enabled = enabled, fillWidth = fillWidth, leading = leading, trailing = trailing, interactionSource = interactionSource,
    contentDescription = contentDescription, labelStyle = labelStyle, glass = glass, sound = sound?.toKit(), active = active, shape = shape, contentSpacing = contentSpacing, pinSlots = pinSlots, dangerColor = dangerColor,
)

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.TextButton. This will be removed in a later release.",
    replaceWith = ReplaceWith("TextButton(text = text, icon = icon, onClick = onClick, modifier = modifier, style = style, size = size, enabled = enabled, fillWidth = fillWidth, trailing = trailing, interactionSource = interactionSource, contentDescription = contentDescription, labelStyle = labelStyle, glass = glass, sound = sound, active = active, shape = shape, contentSpacing = contentSpacing, pinSlots = pinSlots, dangerColor = dangerColor)", "org.melmevik.design.ui.components.TextButton"),
)
/**
 * The icon overloads take the icon as a non-null String and have no leading parameter, so a caller
 * cannot pass both an icon and leading content. The icon is forwarded to the kit unchanged,
 * alongside the same converted style, size and sound.
 */
@ExperimentalOneConfigUiApi
@Composable
fun TextButton(
    text: String,
    icon: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: ControlStyle = ControlStyle.Secondary,
    size: ControlSize = ControlSize.Regular,
    enabled: Boolean = true,
    fillWidth: Boolean = false,
    trailing: (@Composable () -> Unit)? = null,
    interactionSource: MutableInteractionSource? = null,
    contentDescription: String? = null,
    labelStyle: TextStyle? = null,
    glass: Boolean = true,
    sound: UiSound? = UiSound.Click,
    active: Boolean = false,
    shape: Shape? = null,
    contentSpacing: Dp? = null,
    pinSlots: Boolean = false,
    dangerColor: Color = Color.Unspecified,
) = KitTextButton(
    text = text, icon = icon, onClick = onClick, modifier = modifier, style = style.toKit(),
    size = size.toKit(), enabled = enabled, fillWidth = fillWidth, trailing = trailing, interactionSource = interactionSource,
    contentDescription = contentDescription, labelStyle = labelStyle, glass = glass, sound = sound?.toKit(), active = active, shape = shape, contentSpacing = contentSpacing, pinSlots = pinSlots, dangerColor = dangerColor,
)

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.TextButton. This will be removed in a later release.",
    replaceWith = ReplaceWith("TextButton(text = text, icon = icon, onClick = onClick, modifier = modifier, style = style, size = size, enabled = enabled, fillWidth = fillWidth, trailing = trailing, interactionSource = interactionSource, contentDescription = contentDescription, labelStyle = labelStyle, glass = glass, sound = sound, active = active, shape = shape, contentSpacing = contentSpacing, pinSlots = pinSlots, dangerColor = dangerColor)", "org.melmevik.design.ui.components.TextButton"),
)
/**
 * This overload combines AnnotatedString text with an icon and forwards the same way as the String
 * icon overload.
 */
@ExperimentalOneConfigUiApi
@Composable
fun TextButton(
    text: AnnotatedString,
    icon: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: ControlStyle = ControlStyle.Secondary,
    size: ControlSize = ControlSize.Regular,
    enabled: Boolean = true,
    fillWidth: Boolean = false,
    trailing: (@Composable () -> Unit)? = null,
    interactionSource: MutableInteractionSource? = null,
    contentDescription: String? = null,
    labelStyle: TextStyle? = null,
    glass: Boolean = true,
    sound: UiSound? = UiSound.Click,
    active: Boolean = false,
    shape: Shape? = null,
    contentSpacing: Dp? = null,
    pinSlots: Boolean = false,
    dangerColor: Color = Color.Unspecified,
) = KitTextButton(
    text = text, icon = icon, onClick = onClick, modifier = modifier, style = style.toKit(),
    size = size.toKit(), enabled = enabled, fillWidth = fillWidth, trailing = trailing, interactionSource = interactionSource,
    contentDescription = contentDescription, labelStyle = labelStyle, glass = glass, sound = sound?.toKit(), active = active, shape = shape, contentSpacing = contentSpacing, pinSlots = pinSlots, dangerColor = dangerColor,
)

/**
 * With DeprecationLevel.HIDDEN this signature cannot be called from source, but the compiled
 * function remains. Binaries built against the older label, modifier and onClick signature
 * therefore still link.
 */
@Deprecated(message = "Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@ExperimentalOneConfigUiApi
@Composable
fun TextButton(label: String, modifier: Modifier, onClick: () -> Unit) {
    // The named text argument makes this call resolve to the public String overload without an
    // icon. Every parameter not given takes that overload's default, for example
    // ControlStyle.Secondary and UiSound.Click.
    TextButton(text = label, onClick = onClick, modifier = modifier)
}

@Deprecated(message = "Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@ExperimentalOneConfigUiApi
@Composable
fun TextButton(label: String, modifier: Modifier, style: ButtonStyle, onClick: () -> Unit) {
    // The old ButtonStyle is mapped before forwarding, so ButtonStyle.DangerFilled becomes
    // ControlStyle.DangerFilled. All other options apart from modifier and onClick fall back to
    // the String overload's defaults.
    TextButton(text = label, onClick = onClick, modifier = modifier, style = style.toControlStyle())
}

@Deprecated(message = "Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@ExperimentalOneConfigUiApi
@Composable
fun TextButton(label: String, icon: String?, modifier: Modifier, style: ButtonStyle, enabled: Boolean, onClick: () -> Unit) {
    // The icon overloads need a non-null String, so a null icon has to go to the overload without
    // one. For example, icon = null, style = ButtonStyle.Danger and enabled = false produce a call
    // with ControlStyle.Danger, enabled false and no icon.
    if (icon != null) {
        // The null check above smart-casts icon to String, which is what lets this call resolve to
        // the String icon overload.
        TextButton(
            text = label, icon = icon, onClick = onClick, modifier = modifier, style = style.toControlStyle(), enabled = enabled,
        )
    } else {
        // The call is the same as the icon branch without the icon argument, so the button's
        // leading and trailing slots stay at their null defaults.
        TextButton(
            text = label, onClick = onClick, modifier = modifier, style = style.toControlStyle(), enabled = enabled,
        )
    }
}

/**
 * This maps each ButtonStyle to the ControlStyle of the same name, one to one. Since there is no
 * else branch, the when expression must stay exhaustive, so adding a ButtonStyle value breaks
 * compilation until it is mapped here. The function is public and not deprecated, so code outside
 * the hidden overloads can use it as well.
 */
fun ButtonStyle.toControlStyle(): ControlStyle = when (this) {
    ButtonStyle.Primary -> ControlStyle.Primary
    ButtonStyle.Secondary -> ControlStyle.Secondary
    ButtonStyle.Danger -> ControlStyle.Danger
    // DangerFilled keeps its own ControlStyle and is not folded into Danger, so the older filled
    // danger look survives the mapping.
    ButtonStyle.DangerFilled -> ControlStyle.DangerFilled
}
