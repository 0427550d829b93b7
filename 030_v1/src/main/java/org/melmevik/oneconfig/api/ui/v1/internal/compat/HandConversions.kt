/*
 * Converts between the old v1 UI types and their design-ui kit counterparts in both directions.
 * The notification and tone pair is a plain enum mapping. Most other conversions run inside
 * KitCompat.kit or KitCompat.old, so converting the same object twice yields the same result and
 * converting back returns the original. The theme conversions first unwrap an existing adapter.
 * MenuAction and TabItem rebuild the other side field by field, converting text, style and size on
 * the way.
 */
package org.melmevik.oneconfig.api.ui.v1.internal.compat

import org.melmevik.design.ui.components.ColorPickerModel
import org.melmevik.design.ui.components.MenuAction
import org.melmevik.design.ui.components.StatusTone
import org.melmevik.design.ui.components.TabItem
import org.melmevik.design.ui.components.UiText
import org.melmevik.design.ui.theme.PolyThemeData
import org.melmevik.oneconfig.api.notifications.v1.NotificationType
import org.melmevik.oneconfig.api.ui.v1.page.PageText
import org.melmevik.oneconfig.api.ui.v1.page.toPageText
import org.melmevik.oneconfig.api.ui.v1.page.toUiText
import org.melmevik.oneconfig.api.ui.v1.theme.KitThemeAdapter
import org.melmevik.oneconfig.api.ui.v1.theme.OldThemeAdapter
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigUITheme

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun NotificationType.toKit(): StatusTone = when (this) {
        NotificationType.INFO -> StatusTone.Info
        NotificationType.SUCCESS -> StatusTone.Success
        NotificationType.ERROR -> StatusTone.Danger
        NotificationType.WARNING -> StatusTone.Warning
        NotificationType.PROGRESS -> StatusTone.Neutral
    }

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun StatusTone.toOld(): NotificationType = when (this) {
        StatusTone.Info -> NotificationType.INFO
        StatusTone.Success -> NotificationType.SUCCESS
        StatusTone.Danger -> NotificationType.ERROR
        StatusTone.Warning -> NotificationType.WARNING
        StatusTone.Neutral -> NotificationType.PROGRESS
    }

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun PageText.toKit(): UiText = KitCompat.kit(this) { toUiText() }

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun UiText.toOld(): PageText = KitCompat.old(this) { toPageText() }

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun OneConfigUITheme.toKit(): PolyThemeData = (this as? KitThemeAdapter)?.kit ?: KitCompat.kit(this) { OldThemeAdapter(this) }

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun PolyThemeData.toOld(): OneConfigUITheme = (this as? OldThemeAdapter)?.old ?: KitCompat.old(this) { KitThemeAdapter(this) }

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.oneconfig.api.ui.v1.components.ColorPickerModel.toKit(): ColorPickerModel = kitModel()

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun ColorPickerModel.toOld(): org.melmevik.oneconfig.api.ui.v1.components.ColorPickerModel =
    KitCompat.old(this) { org.melmevik.oneconfig.api.ui.v1.components.ColorPickerModel(this) }

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.oneconfig.api.ui.v1.components.MenuAction.toKit(): MenuAction = KitCompat.kit(this) {
    MenuAction(
        labelText.toUiText(),
        onClick,
        icon,
        painter,
        detail,
        style.toKit(),
        enabled,
        disabledReason,
        checked,
        shortcutHint,
        badge,
        size.toKit(),
        leading,
        MappedList(children) { it.toKit() },
        dismissOnClick = dismissOnClick,
        dangerColor = dangerColor,
    )
}

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun MenuAction.toOld(): org.melmevik.oneconfig.api.ui.v1.components.MenuAction = KitCompat.old(this) {
    org.melmevik.oneconfig.api.ui.v1.components.MenuAction(
        labelUiText.toPageText(),
        onClick,
        icon,
        painter,
        detail,
        style.toOld(),
        enabled,
        disabledReason,
        checked,
        shortcutHint,
        badge,
        size.toOld(),
        leading,
        MappedList(children) { it.toOld() },
        dismissOnClick = dismissOnClick,
        dangerColor = dangerColor,
    )
}

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun <T> org.melmevik.oneconfig.api.ui.v1.components.TabItem<T>.toKit(): TabItem<T> = KitCompat.kit(this) {
    TabItem(
        value,
        labelText.toUiText(),
        icon,
        enabled,
        badge,
        iconPainter,
        size?.toKit(),
        interactionSource,
        tooltip,
        modifier,
        badgeDescription,
    )
}

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun <T> TabItem<T>.toOld(): org.melmevik.oneconfig.api.ui.v1.components.TabItem<T> = KitCompat.old(this) {
    org.melmevik.oneconfig.api.ui.v1.components.TabItem(
        value,
        labelUiText.toPageText(),
        icon,
        enabled,
        badge,
        iconPainter,
        size?.toOld(),
        interactionSource,
        tooltip,
        modifier,
        badgeDescription,
    )
}
